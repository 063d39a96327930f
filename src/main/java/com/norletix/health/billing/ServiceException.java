/*
 * Checked exception for service failures, with or without a message.
 */
package com.norletix.health.billing;

public class ServiceException extends Exception {
  public ServiceException() { super(); }
  public ServiceException(String message) { super(message); }
}
