/*
 * Applies one purchase result to the shared StageManager. When a helper exists, the result
 * succeeded and the manager verifies the purchase, a state-0 purchase of one of three product IDs
 * sets its ownership flag and enables stage 2, 3 or 4.
 */
package com.norletix.health.billing;

import android.util.Log;

class PurchaseFinishedListener implements PurchaseCallback
{
    final StageManager manager;

    PurchaseFinishedListener(StageManager stageManager)
    {
        manager = stageManager;
    }

    @Override
    public void onPurchase(BillingResult billingResult, Purchase purchase)
    {
        if(manager.billingHelper == null)
        {
            return;
        }
        if(billingResult.isFailure())
        {
            Log.e("PlayStoreStageManager", "Error purchasing: " + billingResult);
            return;
        }
        // Sync and return run for every verified purchase, even one matching no product ID or not
        // in state 0; flags are only set to true here, never cleared.
        if(manager.verifyPurchase(purchase))
        {
            if(purchase.getSku().equals("health.beginner_plus") && purchase.getPurchaseState() == 0)
            {
                manager.beginnerPlusOwned = true;
                manager.setStageEnabled(2L, manager.beginnerPlusOwned);
            } else
            if(purchase.getSku().equals("health.experienced") && purchase.getPurchaseState() == 0)
            {
                manager.experiencedOwned = true;
                manager.setStageEnabled(3L, manager.experiencedOwned);
            } else
            if(purchase.getSku().equals("health.advanced") && purchase.getPurchaseState() == 0)
            {
                manager.advancedOwned = true;
                manager.setStageEnabled(4L, manager.advancedOwned);
            }
            manager.syncStagePreference();
            manager.returnToHost();
        } else
        {
            Log.e("PlayStoreStageManager", "Error purchasing. Authenticity verification failed.");
        }
    }
}
