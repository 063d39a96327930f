// Plain stand-in for the store's billing service, which is not rebuilt. It owns nothing, knows
// no product details and never pays by itself: its buy intent opens a screen that returns
// nothing unless a test plays it. The start's launcher and the tests bind it as a device with
// the store would; the app's code names only IInAppBillingService.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class StoreStandIn extends IInAppBillingService.Stub {
  public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

  private final Context context;

  public StoreStandIn(Context context) {
    this.context = context;
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) {
    // Always 0, the billing API's OK code, whatever version or type is asked; the store can
    // refuse.
    return 0;
  }

  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    // Carries no RESPONSE_CODE, unlike the store's reply; Bundle.getInt reads the missing key as
    // 0.
    Bundle result = new Bundle();
    result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
    return result;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
      String developerPayload) {
    Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
    Bundle result = new Bundle();
    result.putParcelable("BUY_INTENT",
        PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
    return result;
  }

  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
    Bundle result = new Bundle();
    result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
    return result;
  }
}
