/*
 * Wraps the in-app billing service in three steps. startSetup binds the service and checks version
 * 3 support. queryInventoryAsync lists owned items and store details off the main thread.
 * launchPurchaseFlow opens the store's buy screen, whose result must come back through
 * handleActivityResult. All queries go through call, which needs a finished setup and turns errors
 * into IabResult codes. dispose unbinds and drops the context, so setup callbacks that still
 * arrive are ignored.
 */
package com.obbeto.tnguide.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3, item type "inapp").
 * Every listener is called on the main thread, on failure as well. Purchase signatures are not
 * checked: a purchase counts only when the store's own purchase list holds it.
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getName();

    /**
     * Non-negative codes come from the store's RESPONSE_CODE; the negative codes are produced by
     * this helper itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Main-looper handler through which results are posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The application context, so the helper holds no activity; null after dispose.
     */
    private Context context;
    /**
     * Set when the service connects and cleared on disconnect or dispose; call checks it before
     * each request.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;
    /**
     * True only after the service confirmed version 3 support for "inapp".
     */
    private boolean setupDone = false;

    /**
     * State of the one running purchase flow, set when the buy screen opens and matched in
     * handleActivityResult; a new launch overwrites it.
     */
    private int requestCode;
    private String purchasingSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * @param base64PublicKey the store key of the app; not used, as no signature is checked
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose finds a null context and is ignored, so
                // no listener runs on a disposed helper.
                if (context == null) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // 3 is the billing API version, the same one every call here asks for.
                    response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any other answer, including a remote failure (-1001), leaves setup undone, so
                // later queries fail with IABHELPER_NOT_SET_UP.
                setupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        setupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Dropping the service makes later queries fail with IABHELPER_NOT_SET_UP, even
                // though setupDone stays true.
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, aimed only at the service of that package.
        serviceIntent.setPackage("com.android.vending");
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            // Nothing is bound, so dispose skips unbindService.
            serviceConn = null;
            // Posted so the listener runs after startSetup returns, just as on the success path.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
                }
            });
        }
    }

    public void dispose() {
        setupDone = false;
        // unbindService is only called for a bind that succeeded.
        if (serviceConn != null && context != null) {
            context.unbindService(serviceConn);
        }
        serviceConn = null;
        service = null;
        context = null;
        purchaseListener = null;
    }

    /**
     * Queries the owned items and, if querySkuDetails, the store listings of moreSkus on a
     * background thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Binder calls block, so each query runs on a new plain thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    queryPurchases(inventory);
                    if (querySkuDetails) {
                        querySkuDetails(inventory, moreSkus);
                    }
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (IabException e) {
                    result = e.result;
                }
                final IabResult finalResult = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The inventory is passed on only on success; on failure the listener gets
                        // null.
                        listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * @throws IllegalStateException if setup is not done
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Unlike the other operations, this throws instead of reporting through the listener.
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        }
        IabResult failure;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before the buy screen starts, because its result can only be matched
                // against these fields.
                this.requestCode = requestCode;
                purchasingSku = sku;
                purchaseListener = listener;
                // The result arrives in the activity's onActivityResult, which must hand it to
                // handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                // the store holds the item already: the flow ends with the purchase it lists
                this.requestCode = requestCode;
                purchasingSku = sku;
                purchaseListener = listener;
                // RESULT_OK with an empty intent passes the response check, since a missing
                // RESPONSE_CODE counts as OK, so the owned purchase is looked up and reported at
                // once.
                handleActivityResult(requestCode, Activity.RESULT_OK, new Intent());
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent.");
        }
        Log.d(TAG, "Purchase of " + sku + " not started: " + failure);
        // Reported synchronously on the calling thread, before launchPurchaseFlow returns.
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Hands the result of the store's purchase screen to the purchase listener.
     *
     * @return true if the result belonged to the running purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no flow is running, are left to the
        // caller.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared first so that a repeated result for the same flow returns false.
        purchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        // A cancel, a missing intent and any store error code all end as USER_CANCELED.
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed.");
        } else {
            Inventory inventory = new Inventory();
            try {
                // Success is judged by the store's own purchase list, fetched on the calling
                // thread.
                queryPurchases(inventory);
                // Null when the store does not list the SKU, which gives an error result.
                purchase = inventory.getPurchase(purchasingSku);
                result = purchase != null
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                        : new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not listed by the store.");
            } catch (IabException e) {
                result = e.result;
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    private void queryPurchases(Inventory inventory) throws IabException {
        Bundle owned = call(new ServiceCall() {
            @Override
            public Bundle run() throws RemoteException {
                return service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
            }
        });
        // Each string is the JSON of one purchase; a malformed one fails the whole query with
        // IABHELPER_BAD_RESPONSE.
        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        try {
            for (String purchaseData : dataList) {
                inventory.addPurchase(new Purchase(purchaseData));
            }
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
        }
    }

    private void querySkuDetails(Inventory inventory, List<String> skus) throws IabException {
        final Bundle querySkus = new Bundle();
        // Copied into a new ArrayList because the Bundle needs that type.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle skuDetails = call(new ServiceCall() {
            @Override
            public Bundle run() throws RemoteException {
                return service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, querySkus);
            }
        });
        try {
            for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad sku details.");
        }
    }

    private interface ServiceCall {
        Bundle run() throws RemoteException;
    }

    /** Runs a service call and checks its RESPONSE_CODE. */
    private Bundle call(ServiceCall serviceCall) throws IabException {
        // setupDone is false before setup completes, and service is null after a disconnect.
        if (!setupDone || service == null) {
            throw new IabException(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        }
        Bundle answer;
        try {
            answer = serviceCall.run();
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying the store.");
        }
        // A missing code reads as 0, which counts as OK.
        int response = answer.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Store answered with an error.");
        }
        return answer;
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Carries an IabResult out of the query helpers, so async callers can hand it straight to
     * their listener.
     */
    private static class IabException extends Exception {
        final IabResult result;

        IabException(int response, String message) {
            super(message);
            result = new IabResult(response, message);
        }
    }
}
