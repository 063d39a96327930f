/*
 * After successful billing setup, if the manager still holds a helper, starts an asynchronous
 * inventory query whose result goes to the manager's inventory callback.
 */
package com.norletix.health.billing;

class SetupFinishedListener
    implements ResultCallback
{

    final StageManager manager;

    SetupFinishedListener(StageManager stageManager)
    {
        manager = stageManager;
    }

    @Override
    public void onResult(BillingResult billingResult)
    {
        if(billingResult.isSuccess() && manager.billingHelper != null)
        {
            manager.billingHelper.queryInventoryAsync(manager.inventoryCallback);
        }
    }
}
