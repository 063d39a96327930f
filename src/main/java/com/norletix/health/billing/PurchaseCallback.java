/*
 * Receives a purchase flow's result and the purchase it produced.
 */
package com.norletix.health.billing;

public interface PurchaseCallback {
  public void onPurchase(BillingResult result, Purchase purchase);
}
