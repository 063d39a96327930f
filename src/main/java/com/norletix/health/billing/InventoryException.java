/*
 * Carries the BillingResult that stopped the query; the exception message is that result's
 * toString, code included.
 */
package com.norletix.health.billing;

/**
 * Thrown when the inventory can't be queried; carries the store's result.
 */
public class InventoryException extends Exception {
  private final BillingResult result;

  public InventoryException(BillingResult result) {
    super(result.toString());
    this.result = result;
  }

  public BillingResult getResult() {
    return result;
  }
}
