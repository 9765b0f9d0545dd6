/*
 * Wraps the store's billing service, bound into mService, behind setup, purchase, inventory,
 * consume and details calls. startSetup must succeed first: the purchase, inventory, consume and
 * details calls check mSetupDone, and only a positive isBillingSupported answer sets it. A
 * purchase starts in launchPurchaseFlow and finishes when the activity passes its result to
 * handleActivityResult. Inventory and consume run on their own threads and post their results back
 * through a Handler. The mAsyncInProgress flag, set by flagStartAsync and cleared by flagEndAsync,
 * is shared between the calling thread and those worker threads.
 */
package com.ixraro.cyisdk.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ixraro.cyisdk.core.listener.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3): binds it, starts a purchase
 * through its buy intent, reads owned purchases, consumes them and reads item details. No public key
 * is given, so purchase signatures are not checked here; the billing server checks the receipt.
 * Only one asynchronous operation (purchase, inventory query, consume) runs at a time.
 */
public class IabHelper {
    /**
     * Response codes the service returns; every check below treats only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own result codes are negative, which keeps them apart from the service codes 0
     * and 3 above.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Every service call passes version 3, and only the item type inapp is used.
     */
    private static final int API_VERSION = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Holding the application context means the helper keeps no Activity; it is used for binding
     * and for the package name sent with each call.
     */
    private final Context mContext;
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    /**
     * True from flagStartAsync until flagEndAsync, and read and written only inside those
     * synchronized methods.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    /**
     * Set when the service connects and cleared to null when it disconnects.
     */
    private IInAppBillingService mService;

    /**
     * The request code and listener of the running purchase flow; mPurchaseListener is non-null
     * only while a purchase waits for handleActivityResult.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Each listener gets an IabResult whose code is either a service code or one of the negative
     * helper codes above.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Here the purchase comes first and the result second, the reverse of the purchase listener's
     * order.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an asynchronous operation is started while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean getSetupDone() {
        return mSetupDone;
    }

    /**
     * Binds the service that answers the billing bind action and checks that it supports in-app
     * items. The listener hears the result on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second call after a successful setup throws. After a failed one mSetupDone is still
        // false, so setup can be tried again.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Only a 0 answer to the support check sets mSetupDone; any other code goes to
                    // the listener as it is.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mSetupDone = true;
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    // A RemoteException leaves mSetupDone false and reports
                    // IABHELPER_REMOTE_EXCEPTION.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        // The first service that answers the bind action is used. Its component is set explicitly
        // because bindService on recent Android versions rejects implicit service intents.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            ServiceInfo info = services.get(0).serviceInfo;
            serviceIntent.setComponent(new ComponentName(info.packageName, info.name));
            // On a true return the listener is called later from onServiceConnected. If no service
            // matches or bindService returns false, control falls through to code 3.
            if (mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
                return;
            }
        }
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    /**
     * Asks the service for a buy intent and starts it for a result. The result comes back through
     * handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Without setup this throws IllegalStateException to the caller instead of reporting
        // through the listener, and a running operation makes flagStartAsync throw
        // IabAsyncInProgressException.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // Each failure path clears the async flag before calling the listener, so the listener
            // may start another operation right away.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are stored before the buy screen starts so that handleActivityResult can match
            // its result to this flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // Clearing the listener means no later activity result is taken for this failed flow.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands the purchase screen's result to the purchase listener. Returns false when the request
     * code is not the one of a running purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that arrives when no purchase is waiting, is
        // left to the caller, and the method returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener and flag are cleared before any callback, so the callback can launch a new
        // purchase without hitting IabAsyncInProgressException.
        mPurchaseListener = null;
        flagEndAsync();

        if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // Any result other than cancelled or OK, or an OK without data, is reported as
        // IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (data == null || resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as 0, so success then depends on whether the
        // purchase data parses.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        try {
            // A parse error or a NullPointerException while building the Purchase becomes
            // IABHELPER_BAD_RESPONSE with a null purchase.
            Purchase purchase = new Purchase(purchaseData, signature);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException | NullPointerException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Reads the owned in-app purchases on a new thread; the listener runs on the calling thread's
     * Looper.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        // The Handler is built from the calling thread's Looper, so this must be called on a
        // thread that has one, such as the main thread. It is built before the flag is set.
        final Handler handler = new Handler(Looper.myLooper());
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // A null continuation token asks for the owned purchases from the start.
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The two lists are parallel: the signature at index i belongs to the
                        // purchase data at index i.
                        for (int i = 0; i < dataList.size(); i++) {
                            inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                        }
                        result = new IabResult(response, "Inventory refresh successful.");
                    } else {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // The flag is cleared on the worker thread before the post, so by the time the
                // listener runs a new operation can start.
                flagEndAsync();
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The inventory is passed even on failure, and it then holds whatever
                        // purchases were added before the error.
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes a purchase on a new thread, so the item can be bought again; the listener runs on
     * the calling thread's Looper.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        final Handler handler = new Handler(Looper.myLooper());
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase is consumed by its token; the sku appears only in the result
                    // message.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = response == BILLING_RESPONSE_RESULT_OK
                            ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(response, "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
                }
                flagEndAsync();
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same Purchase object is handed back with the result so the listener
                        // knows which item was consumed.
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the store's details of the given items on the calling thread and hands them on as one
     * JSON array of the service's detail objects (productId, price, ...).
     */
    public void getDitails(ArrayList<String> skus, RequestListener<String> listener) {
        // mService is checked as well because a disconnect sets it to null while mSetupDone stays
        // true. Unlike the async calls, this one reports through the listener instead of throwing,
        // and it does not touch the async flag.
        if (!mSetupDone || mService == null) {
            listener.onFailed(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
            return;
        }
        try {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            // Runs on the calling thread and waits for the service's answer.
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = details.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onFailed(response, "Error reading item details.");
                return;
            }
            JSONArray array = new JSONArray();
            // Each list entry is a JSON object in text form; two entries give the string
            // [{...},{...}], in the service's order.
            for (String item : details.getStringArrayList("DETAILS_LIST")) {
                array.put(new JSONObject(item));
            }
            listener.onSuccess(response, array.toString());
        } catch (RemoteException e) {
            listener.onFailed(IABHELPER_REMOTE_EXCEPTION, "Remote exception while reading item details.");
        } catch (JSONException e) {
            listener.onFailed(IABHELPER_BAD_RESPONSE, "Error parsing item details.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized because flagEndAsync is called from the worker threads of queryInventoryAsync
     * and consumeAsync while this runs on the caller's thread.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Logs under the tag IabHelper only after enableDebugLogging(true).
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d("IabHelper", msg);
        }
    }
}
