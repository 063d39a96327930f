/*
 * Applies an inventory query result to the shared StageManager. For each of three product IDs it
 * sets the matching ownership flag and enables or disables stage 2, 3 or 4 to match. After all
 * three are set, it syncs the stage preference and returns to the host.
 */
package com.norletix.health.billing;

import android.util.Log;

class InventoryQueryListener implements InventoryCallback
{
    final StageManager manager;

    InventoryQueryListener(StageManager stageManager)
    {
        manager = stageManager;
    }

    @Override
    public void onInventory(BillingResult billingResult, Inventory inventory)
    {
        // With no helper on the manager, the result is dropped and nothing changes.
        if(manager.billingHelper == null)
        {
            return;
        }
        if(billingResult.isFailure())
        {
            Log.e("PlayStoreStageManager", "Error querying inventory: " + billingResult);
            return;
        }
        Purchase obj;
        boolean flag;
        obj = inventory.getPurchase("health.beginner_plus");
        // Owned requires a present purchase that the manager verifies and whose state is 0; any
        // other case stores false, so a stage can be turned off here.
        if(obj != null && manager.verifyPurchase(obj) && obj.getPurchaseState() == 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        manager.beginnerPlusOwned = flag;
        manager.setStageEnabled(2L, manager.beginnerPlusOwned);
        obj = inventory.getPurchase("health.experienced");
        if(obj != null && manager.verifyPurchase(obj) && obj.getPurchaseState() == 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        manager.experiencedOwned = flag;
        manager.setStageEnabled(3L, manager.experiencedOwned);
        obj = inventory.getPurchase("health.advanced");
        if(obj != null && manager.verifyPurchase(obj) && obj.getPurchaseState() == 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        manager.advancedOwned = flag;
        manager.setStageEnabled(4L, manager.advancedOwned);
        manager.syncStagePreference();
        manager.returnToHost();
    }
}
