// Stand-in for the Play Store's in-app billing service interface (AIDL com.android.vending.billing.IInAppBillingService,
// API version 3), with only the calls the app's IabHelper makes. Stub.asInterface hands out the local stand-in store
// StoreBillingService, whatever binder arrived.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    /** @return 0 if the given API version and item type are supported */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skusBundle holds "ITEM_ID_LIST"; the answer holds RESPONSE_CODE and DETAILS_LIST (JSON strings). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** The answer holds RESPONSE_CODE and, on 0, the PendingIntent BUY_INTENT. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** The answer holds RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST and INAPP_PURCHASE_DATA_LIST (JSON strings). */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    class Stub {
        public static IInAppBillingService asInterface(IBinder binder) {
            // Each call makes a new StoreBillingService and never uses the binder, unlike the real
            // Stub, which returns a proxy to the Play Store.
            return new StoreBillingService();
        }
    }
}
