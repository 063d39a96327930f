/*
 * Runs an inventory query, calls the helper's endAsync, then posts the outcome through a handler
 * so the callback runs on that handler's thread.
 */
package com.norletix.health.billing;

import android.os.Handler;

import java.util.List;

class InventoryRefreshTask implements Runnable {
  final BillingHelper helper;

  private final boolean forceRefresh;
  private final List<String> skus;
  private final InventoryCallback callback;
  private final Handler handler;

  InventoryRefreshTask(BillingHelper h, boolean forceRefresh, List<String> skus,
      InventoryCallback callback, Handler handler) {
    helper = h;
    this.forceRefresh = forceRefresh;
    this.skus = skus;
    this.callback = callback;
    this.handler = handler;
  }

  @Override
  public void run() {
    BillingResult result = new BillingResult(0, "Inventory refresh successful.");
    // Stays null when the query throws; the callback then gets the exception's result with no
    // inventory.
    Inventory inventory = null;
    try {
      inventory = helper.queryInventory(forceRefresh, skus);
    }
    catch (InventoryException ex) {
      result = ex.getResult();
    }

    helper.endAsync();

    // Delivery is skipped when the helper is disposed or no callback was given, though endAsync
    // has already run.
    if (!helper.disposed && callback != null) {
      handler.post(new InventoryResultPoster(this, callback, result, inventory));
    }
  }
}
