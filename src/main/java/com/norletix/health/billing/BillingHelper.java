/*
 * startSetup binds to the store's billing service and keeps the interface in service once the
 * connection arrives; every later call checks service and reports code 3 while it is null, so
 * setup must have connected first. queryInventory pages through the owned purchases, checks each
 * signature and can add product details, and queryInventoryAsync runs the same work off the main
 * thread. A purchase has two halves: launchPurchaseFlow records the request code and callback, and
 * the activity's result must be passed to handleActivityResult, which matches, clears and reports
 * them. dispose unbinds and sets disposed, so a late connection does nothing.
 */
package com.norletix.health.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service (API 3) for in-app products: setup, the owned purchases
 * with their signatures checked against the app's public key, and the purchase flow.
 */
public class BillingHelper {
  static final String ITEM_TYPE_INAPP = "inapp";
  static final int RESULT_UNAVAILABLE = 3;
  /**
   * Negative codes come only from this helper, which keeps its own failures apart from the store's
   * response codes; those are passed through unchanged.
   */
  static final int RESULT_REMOTE_ERROR = -1001;
  static final int RESULT_BAD_RESPONSE = -1002;
  static final int RESULT_VERIFICATION_FAILED = -1003;
  static final int RESULT_USER_CANCELLED = -1005;
  static final int RESULT_UNKNOWN_PURCHASE_RESPONSE = -1006;

  private static final String TAG = "BillingHelper";

  private final Context context;
  private final String publicKey;
  private boolean debugLogging;
  /**
   * Set once by dispose and never cleared; the connection callback checks it because binding
   * completes asynchronously and may arrive after dispose.
   */
  boolean disposed;
  /**
   * Null until onServiceConnected runs, and null again after a disconnect or dispose; each entry
   * point tests it before calling the store.
   */
  private IInAppBillingService service;
  private ServiceConnection connection;
  private String asyncOperation;
  private int purchaseRequestCode;
  /**
   * Non-null exactly while a purchase flow is pending; handleActivityResult ignores every result
   * while it is null.
   */
  private PurchaseCallback purchaseCallback;

  public BillingHelper(Context context, String base64PublicKey) {
    // The binding is made on the application context rather than the caller's, so it is not tied
    // to one activity.
    this.context = context.getApplicationContext();
    publicKey = base64PublicKey;
  }

  public void setDebugLogging(boolean enable) {
    debugLogging = enable;
  }

  private void log(String message) {
    if (debugLogging) {
      Log.d(TAG, message);
    }
  }

  /** Binds to the store's billing service; reports failure where no store answers. */
  public void startSetup(final ResultCallback callback) {
    // Kept in a field so dispose can unbind exactly this connection.
    connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        // If dispose ran before the asynchronous bind completed, the callback is dropped and
        // service stays null.
        if (disposed) {
          return;
        }
        service = IInAppBillingService.Stub.asInterface(binder);
        if (service == null) {
          callback.onResult(unavailable());
          return;
        }
        try {
          // Asks for billing API version 3 for in-app items; 0 means supported, and any other
          // store code becomes the result's code.
          int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
          callback.onResult(new BillingResult(response, response == 0 ? "Setup successful." : "Billing not supported."));
        } catch (Exception e) {
          callback.onResult(new BillingResult(RESULT_REMOTE_ERROR, "Error while setting up billing: " + e));
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        // Only the interface is dropped and the connection stays bound; calls made now report
        // unavailable, and a reconnection runs onServiceConnected again, which calls the setup
        // callback a second time.
        service = null;
      }
    };
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    intent.setPackage("com.android.vending");
    // bindService returns false when nothing answers the intent; the connection is cleared so
    // dispose won't unbind something never bound, and the failure is reported at once.
    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
      connection = null;
      callback.onResult(unavailable());
    }
  }

  public void queryInventoryAsync(InventoryCallback callback) {
    asyncOperation = "refresh inventory";
    // Each call starts a fresh thread; the Handler is tied to the main looper, so whatever is
    // posted through it runs on the main thread.
    new Thread(new InventoryRefreshTask(this, true, null, callback, new Handler(Looper.getMainLooper()))).start();
  }

  void endAsync() {
    log("Ending async operation: " + asyncOperation);
    asyncOperation = null;
  }

  /**
   * The owned in-app purchases, each signature verified; with querySkuDetails also the product
   * details of the owned SKUs and of moreSkus.
   */
  Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws InventoryException {
    if (service == null) {
      throw new InventoryException(unavailable());
    }
    Inventory inventory = new Inventory();
    try {
      String token = null;
      // The store returns owned items in pages: the first request sends a null token, each reply
      // may carry a continuation token, and the loop repeats until the token is null or empty, so
      // the second call of a two-page query passes the first page's token.
      do {
        Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, token);
        checkResponse(owned, "Error refreshing inventory (querying owned items).");
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The data and signature lists are parallel, index for index; one failed signature throws
        // and discards everything gathered so far, so no partial inventory is ever returned.
        for (int i = 0; i < data.size(); i++) {
          if (!verify(data.get(i), signatures.get(i))) {
            throw new InventoryException(new BillingResult(RESULT_VERIFICATION_FAILED,
                "Signature verification failed for an owned item."));
          }
          inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
        }
        token = owned.getString("INAPP_CONTINUATION_TOKEN");
      } while (!TextUtils.isEmpty(token));

      if (querySkuDetails) {
        // Starts from the owned SKUs and appends only the entries of moreSkus not yet present:
        // owned [a] with moreSkus [a, b] asks for [a, b].
        ArrayList<String> skus = new ArrayList<String>(inventory.findSkusByType(ITEM_TYPE_INAPP));
        if (moreSkus != null) {
          for (String sku : moreSkus) {
            if (!skus.contains(sku)) {
              skus.add(sku);
            }
          }
        }
        if (!skus.isEmpty()) {
          Bundle query = new Bundle();
          query.putStringArrayList("ITEM_ID_LIST", skus);
          Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
          checkResponse(details, "Error refreshing inventory (querying product details).");
          for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inventory.addSkuDetails(new ProductDetails(ITEM_TYPE_INAPP, json));
          }
        }
      }
    } catch (JSONException e) {
      throw new InventoryException(new BillingResult(RESULT_BAD_RESPONSE, "Error parsing the inventory: " + e));
    } catch (RemoteException e) {
      throw new InventoryException(new BillingResult(RESULT_REMOTE_ERROR, "Error refreshing inventory: " + e));
    }
    return inventory;
  }

  private static BillingResult unavailable() {
    return new BillingResult(RESULT_UNAVAILABLE, "Billing service unavailable on device.");
  }

  /**
   * A null bundle and a missing RESPONSE_CODE both count as 0, success; reading the value as a
   * Number accepts either an Integer or a Long.
   */
  private static int responseCode(Bundle bundle) {
    Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
    return code == null ? 0 : ((Number) code).intValue();
  }

  private static void checkResponse(Bundle bundle, String message) throws InventoryException {
    int response = responseCode(bundle);
    if (response != 0) {
      throw new InventoryException(new BillingResult(response, message));
    }
  }

  /** Whether the signature is the store's, made with the key that belongs to publicKey. */
  boolean verify(String data, String signature) {
    try {
      Signature check = Signature.getInstance("SHA1withRSA");
      check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
          new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
      check.update(data.getBytes("UTF-8"));
      return check.verify(Base64.decode(signature, Base64.DEFAULT));
    } catch (Exception e) {
      Log.e(TAG, "Signature verification failed: " + e);
      return false;
    }
  }

  /** Asks the store for a buy intent and starts it for requestCode. */
  public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
      PurchaseCallback callback, String payload) {
    if (service == null) {
      callback.onPurchase(unavailable(), null);
      return;
    }
    try {
      // The payload goes to the store with the request, and the purchase data that comes back
      // carries it as developerPayload.
      Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
      int response = responseCode(buy);
      if (response != 0) {
        callback.onPurchase(new BillingResult(response, "Unable to buy " + sku), null);
        return;
      }
      PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
      // The pending state is recorded before the intent starts, so the result that later reaches
      // the activity can be matched to requestCode.
      asyncOperation = "purchase " + sku;
      purchaseRequestCode = requestCode;
      purchaseCallback = callback;
      // The result arrives in the activity's onActivityResult, which has to forward it to
      // handleActivityResult before the callback fires.
      activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (Exception e) {
      // On any failure the pending callback is dropped, so a stray result with this request code
      // is not reported a second time.
      purchaseCallback = null;
      callback.onPurchase(new BillingResult(RESULT_REMOTE_ERROR, "Failed to start the purchase: " + e), null);
    }
  }

  /**
   * Takes the result of the purchase flow's request code: parses the purchase and its signature,
   * verifies it and reports to the purchase callback. Returns false for other request codes.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // A missing callback also returns false, so only the first result after a launch is taken and
    // any repeat is left to the caller.
    if (requestCode != purchaseRequestCode || purchaseCallback == null) {
      return false;
    }
    // The callback is taken and cleared before it runs, so it can start a new purchase flow
    // without that flow's callback being wiped afterwards.
    PurchaseCallback callback = purchaseCallback;
    purchaseCallback = null;
    endAsync();

    int response = responseCode(data == null ? null : data.getExtras());
    // The checks go in order: a user cancel, then any other non-OK code or missing data, then a
    // store error code, and only then parsing and the signature check.
    if (resultCode == Activity.RESULT_CANCELED) {
      callback.onPurchase(new BillingResult(RESULT_USER_CANCELLED, "Purchase cancelled."), null);
    } else if (resultCode != Activity.RESULT_OK || data == null) {
      callback.onPurchase(new BillingResult(RESULT_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
    } else if (response != 0) {
      callback.onPurchase(new BillingResult(response, "Problem purchasing item."), null);
    } else {
      String json = data.getStringExtra("INAPP_PURCHASE_DATA");
      String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
      try {
        // Missing data or a missing signature counts as a failed verification, and the Purchase is
        // built only after verify succeeds.
        if (json == null || signature == null || !verify(json, signature)) {
          callback.onPurchase(new BillingResult(RESULT_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
          callback.onPurchase(new BillingResult(0, "Purchase successful."), new Purchase(ITEM_TYPE_INAPP, json, signature));
        }
      } catch (JSONException e) {
        callback.onPurchase(new BillingResult(RESULT_BAD_RESPONSE, "Failed to parse purchase data."), null);
      }
    }
    return true;
  }

  public void dispose() {
    // The flag is never reset, so a later startSetup's connection is ignored; a second dispose
    // finds connection null and unbinds nothing.
    disposed = true;
    if (connection != null) {
      context.unbindService(connection);
      connection = null;
    }
    service = null;
    purchaseCallback = null;
  }
}
