/*
 * Runs Google Play in-app billing version 3 for the app: binding, the purchase flow and the owned
 * items. startSetup binds to the billing service and sets setupDone once version 3 is confirmed;
 * launchPurchaseFlow, handleActivityResult and queryInventoryAsync all require that. A purchase
 * and an inventory query each hold the single async flag from flagStartAsync until
 * endAsyncOperation runs, and a second operation started meanwhile throws. Every purchase is
 * checked with the stored public key through Security.verifyPurchase before it is reported as a
 * success or added to the inventory. dispose unbinds and makes every later checked call throw.
 */
package galmerex.com.mixtapes.util.iab;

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
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing (version 3) through Google Play's billing service: setup, the owned items (inventory) and the
 * purchase flow. One asynchronous operation at a time. A purchase counts only when its signature verifies with the
 * app's public key ({@link Security}).
 */
public class IabHelper {

    /**
     * Codes zero and up are the billing service's own answers; the negative IABHELPER codes are
     * produced only by this helper.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Keys of the Bundles and Intent extras the billing service answers with.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final String TAG = "IabHelper";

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
     * Set to null by dispose, so nothing may use it after checkNotDisposed has been passed over.
     */
    private Context context;
    private final String signatureBase64;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;

    private boolean debugLog = false;
    private boolean setupDone = false;
    private boolean disposed = false;
    private boolean subscriptionsSupported = false;
    /**
     * asyncInProgress and asyncOperation change only inside the synchronized flagStartAsync and
     * endAsyncOperation, as the inventory query clears them from its own thread.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    /**
     * The pending purchase: handleActivityResult accepts a result only when its request code
     * matches and a listener is still set.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * @param base64PublicKey The app's public key from the Play console, Base64-encoded: purchases are checked with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so the service binding is not tied to the calling
        // activity's lifetime.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds to the billing service and checks that it supports in-app items (and whether it supports subscriptions);
     * the listener hears the outcome on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Setup runs once per helper; a second call throws rather than binding a second time.
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener never hears
                // from it.
                if (disposed) return;
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    // Without version 3 support for in-app items the failure code is passed on and
                    // setupDone stays false, so later operations throw.
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is checked separately; a refusal here only clears the
                    // flag and does not fail setup.
                    subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the binder is dropped here; the setupDone flag is left as it was.
                service = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding needs the Play Store package named explicitly in the intent.
        serviceIntent.setPackage("com.android.vending");
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose won't try to unbind a connection that was never bound.
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Unbinds from the billing service; the helper can't be used afterwards. */
    public void dispose() {
        logDebug("Disposing.");
        // Unbinding happens before context is cleared, because unbindService needs the context.
        setupDone = false;
        if (serviceConnection != null && context != null) context.unbindService(serviceConnection);
        disposed = true;
        context = null;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return subscriptionsSupported;
    }

    /**
     * Starts buying sku; the outcome reaches the listener at once when the service refuses, else through
     * {@link #handleActivityResult} from the activity's onActivityResult with requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // The flag is taken before any check, so every early exit below goes through endPurchase
        // to release it.
        flagStartAsync("launchPurchaseFlow");
        // A subscription sku on a device without subscription support ends at once with the
        // helper's own code.
        if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
            endPurchase(listener, new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."));
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            // A Bundle without a response code counts as OK (see getResponseCode).
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.e(TAG, "Unable to buy item, error response: " + response);
                endPurchase(listener, new IabResult(response, "Unable to buy item"));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the flow starts, so the activity result can be matched to this
            // purchase.
            this.requestCode = requestCode;
            purchaseListener = listener;
            // On success the async flag stays set until handleActivityResult receives the result.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Both failures release the async flag and report to the listener with no purchase.
            endPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
        } catch (RemoteException e) {
            endPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
        }
    }

    /**
     * Releases the async flag before the listener runs, so the listener may start a new operation.
     */
    private void endPurchase(OnIabPurchaseFinishedListener listener, IabResult result) {
        endAsyncOperation();
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Hands the purchase flow's activity result to the helper.
     *
     * @return true if the result belonged to the purchase flow (the listener has heard it), false otherwise.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving after this purchase was already handled,
        // return false with no change; this check comes first so it never throws for them.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        endAsyncOperation();
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so a repeated result for the same code
        // returns false.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // A purchase counts only when the activity result and the service code are both OK and
        // both purchase fields are present.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // A signature that fails still reports the parsed purchase alongside the failure code,
            // so the listener can see which sku it was.
            if (!Security.verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            logDebug("Purchase signature successfully verified.");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Reads the owned items (in-app items, and subscriptions where supported) on a background thread; the listener
     * hears the outcome on the main thread. Items whose signature doesn't verify are left out and fail the query.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The handler uses the main looper, so the listener runs on the main thread whatever
        // thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // The flag is set on the calling thread and released on the worker thread at
        // endAsyncOperation below.
        flagStartAsync("refresh inventory");
        // The service and package name are read now, before the thread starts, so a dispose during
        // the query can't clear them under it.
        final IInAppBillingService billingService = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = queryPurchases(billingService, packageName, inventory, ITEM_TYPE_INAPP);
                // Subscriptions are queried only after the in-app query succeeded and only where
                // setup found them supported; both fill the same inventory.
                if (result.isSuccess() && subscriptionsSupported) {
                    result = queryPurchases(billingService, packageName, inventory, ITEM_TYPE_SUBS);
                }
                // Released before the result is posted, so the listener may start another
                // operation at once.
                endAsyncOperation();
                final IabResult finalResult = result;
                // After dispose the result is dropped, though the query itself has already run.
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads every page of owned items of one type into the inventory and returns the outcome for
     * that type.
     */
    private IabResult queryPurchases(IInAppBillingService billingService, String packageName, Inventory inventory, String itemType) {
        logDebug("Querying owned items, item type: " + itemType);
        boolean verificationFailed = false;
        String continueToken = null;
        try {
            // The first request passes a null token; each answer may carry a token for the next
            // page, and the loop ends when it is null or empty.
            do {
                Bundle ownedItems = billingService.getPurchases(3, packageName, itemType, continueToken);
                int response = getResponseCode(ownedItems);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // An answer missing either list fails the whole query with the helper's
                // bad-response code.
                if (purchaseDataList == null || signatureList == null) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                // Purchase data and signatures are matched by position in their two lists.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    if (Security.verifyPurchase(signatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
                        // A JSON error here ends the query as a bad response, though items added
                        // from earlier pages stay in the inventory.
                        inventory.addPurchase(new Purchase(purchaseDataList.get(i)));
                    } else {
                        Log.w(TAG, "Purchase signature verification **FAILED**. Not adding item.");
                        verificationFailed = true;
                    }
                }
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        // A verification failure doesn't stop the paging: the verified items are all added, and
        // the failure is reported only at the end.
        if (verificationFailed) {
            return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** The response code of a service answer; none means OK. */
    private int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        // A missing code, or a missing Bundle, reads as OK; a code stored as Integer or Long is
        // read through Number.
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private synchronized void flagStartAsync(String operation) {
        // A second operation while one runs is a programming error and throws, naming both
        // operations.
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /** Marks the running asynchronous operation (if any) as over, so another may start. */
    public synchronized void endAsyncOperation() {
        // It can be called when nothing is running and then only resets the same empty state.
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    private void logDebug(String message) {
        // Debug lines are written only after enableDebugLogging(true).
        if (debugLog) Log.d(TAG, message);
    }
}
