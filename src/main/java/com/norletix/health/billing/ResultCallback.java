/*
 * Receives only the result of a billing operation, with no payload.
 */
package com.norletix.health.billing;

public interface ResultCallback {
  public void onResult(BillingResult result);
}
