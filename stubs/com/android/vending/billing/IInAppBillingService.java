// Plain stand-in for the interface of the store's billing service, which is not rebuilt: only
// the calls BillingHelper makes. Stub serves it from a Binder in this process, as the start's
// launcher and the tests bind it.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
  int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

  Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
      throws RemoteException;

  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
      String developerPayload) throws RemoteException;

  Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
      throws RemoteException;

  abstract class Stub extends Binder implements IInAppBillingService {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    protected Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /** The service behind the binder, or null where no store answered. */
    public static IInAppBillingService asInterface(IBinder binder) {
      // Only a binder in this process answers: a remote one yields null, where the generated stub
      // would wrap it in a proxy.
      return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
