/*
 * Receives an inventory query's result and the inventory it produced.
 */
package com.norletix.health.billing;

public interface InventoryCallback {
  public void onInventory(BillingResult result, Inventory inv);
}
