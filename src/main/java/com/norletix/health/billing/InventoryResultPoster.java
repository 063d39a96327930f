/*
 * Carries a finished inventory query's result and inventory to the handler's thread, where run
 * passes both to the callback unchanged.
 */
package com.norletix.health.billing;

class InventoryResultPoster implements Runnable {
  final InventoryRefreshTask task;
  private final InventoryCallback callback;
  private final BillingResult result;
  private final Inventory inventory;

  InventoryResultPoster(InventoryRefreshTask task, InventoryCallback c,
      BillingResult r, Inventory inv) {
    this.task = task;
    callback = c;
    result = r;
    inventory = inv;
  }

  @Override
  public void run() {
    callback.onInventory(result, inventory);
  }
}
