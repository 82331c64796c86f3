/*
 * Sells basic and premium subscriptions through an in-app billing helper, and shows on two buttons
 * which ones the user holds. onCreate starts the helper's setup; when that succeeds the inventory
 * is queried, the owned SKUs are saved to AppPreferences, and the buttons are relabelled. A
 * subscribe button checks the stored subscription first, then launches the purchase flow. The
 * purchase result comes back through onActivityResult into the helper and on to
 * IabPurchaseListener, which adds the bought tier to the stored subscription.
 */
package galmerex.com.mixtapes.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;

import galmerex.com.mixtapes.model.Subscription;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.iab.IabHelper;
import galmerex.com.mixtapes.util.iab.IabResult;
import galmerex.com.mixtapes.util.iab.Inventory;
import galmerex.com.mixtapes.util.iab.Purchase;

public class SubscriptionsActivity extends BaseActivity {

    static final String TAG = SubscriptionsActivity.class.getSimpleName();

    @Bind(R.id.btn_subscribe_basic) Button btnSubscribeBasic;
    @Bind(R.id.btn_subscribe_premium) Button btnSubscribePremium;
    @Bind(R.id.iv_promo) ImageView ivPromo;
    @Bind(R.id.iv_background) ImageView ivBackground;

    /**
     * Null before onCreate and after onDestroy. Every listener checks it, so callbacks that arrive
     * late do nothing.
     */
    IabHelper iabHelper;
    boolean basicPending = false;
    boolean premiumPending = false;


    /**
     * Created along with the activity instance, before onCreate runs, and handed to the helper for
     * inventory queries and purchases.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabInventoryListener(this);
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabPurchaseListener(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription;
    }

    /**
     * refreshButtons runs before billing setup, so the buttons first show the subscription stored
     * from an earlier inventory or purchase.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        loadBackgrounds();
        refreshButtons();

        String base64EncodedPublicKey = getString(R.string.public_key);
        // Create the helper with our context and the public key
        Log.d(TAG, "Creating IAB helper.");
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        // enable debug logging
        iabHelper.enableDebugLogging(true);

        // Start setup
        Log.d(TAG, "Starting setup.");
        // Setup finishes asynchronously in IabSetupListener, which queries the inventory only if
        // setup succeeded.
        iabHelper.startSetup(new IabSetupListener(this));
    }

    private void loadBackgrounds() {
        Glide.with(this)
                .load(R.drawable.bg_tracks)
                .into(ivBackground);

        Glide.with(this)
                .load(R.drawable.bg_album_art)
                .into(ivPromo);
    }

    /**
     * A user who already holds basic or premium only gets a dialog; premium counts here just as it
     * does in refreshButtons. Otherwise, if the device supports subscriptions, the purchase flow
     * starts for the basic SKU as a "subs" item with request code 10001.
     */
    public void subscribeBasic(View view) {
        AppPreferences appPreferences = new AppPreferences(this);
        if (appPreferences.getSubscription().isBasic()) {
            showHtmlDialog(getString(R.string.already_subscribed_to_basic));
        } else if (appPreferences.getSubscription().isPremium()) {
            showHtmlDialog(getString(R.string.already_subscribed_to_premium));
        } else {

            // On an unsupported device the error is only logged, with no message shown to the
            // user.
            if (!iabHelper.subscriptionsSupported()) {
                logError("Subscriptions not supported on your device yet. Sorry!");
                return;
            }
            iabHelper.endAsyncOperation();
            iabHelper.launchPurchaseFlow(this, getString(R.string.sku_basic), "subs", 10001, purchaseListener, "");
        }
    }

    /**
     * Only an existing premium subscription blocks this, so a basic subscriber can still buy
     * premium.
     */
    public void subscribePremium(View view) {
        AppPreferences appPreferences = new AppPreferences(this);
        if (appPreferences.getSubscription().isPremium()) {
            showHtmlDialog(getString(R.string.already_subscribed_to_premium));
        } else {
            if (!iabHelper.subscriptionsSupported()) {
                logError("Subscriptions not supported on your device yet. Sorry!");
                return;
            }
            iabHelper.endAsyncOperation();
            iabHelper.launchPurchaseFlow(this, getString(R.string.sku_premium), "subs", 10001, purchaseListener, "");
        }
    }

    /**
     * Results go to the helper first, and only results it does not claim reach super. After
     * onDestroy has nulled the helper, results are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /** Accepts every purchase; the developer payload is read but not checked. */
    boolean handlePurchase(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    /**
     * Disposing and nulling the helper is what the listeners' null checks detect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    /**
     * The basic button reads as subscribed for either tier, the premium button only for premium.
     * Example: a stored basic=false, premium=true shows subscribed on both buttons.
     */
    public void refreshButtons() {
        AppPreferences appPreferences = new AppPreferences(this);
        btnSubscribeBasic.setText(appPreferences.getSubscription().isBasic() || appPreferences.getSubscription().isPremium() ? getString(R.string.subscribed) : getString(R.string.get_basic));
        btnSubscribePremium.setText(appPreferences.getSubscription().isPremium() ? getString(R.string.subscribed) : getString(R.string.get_premium));
    }

    /**
     * Errors are only written to the log at the wtf level.
     */
    void logError(String errorMessage) {
        Log.wtf("Error: ", errorMessage);
    }

    /**
     * The message is parsed as HTML, so the string resources may carry markup. The OK button only
     * dismisses the dialog.
     */
    void showHtmlDialog(String html) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(Html.fromHtml(html));
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.create().show();
    }

    /** Once billing is set up, reads what the user owns. */
    static class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {

        private final SubscriptionsActivity activity;

        IabSetupListener(SubscriptionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.d(TAG, "Setup finished.");
            // A failed setup only logs. The buttons keep the labels that refreshButtons derived
            // from the stored subscription.
            if (!result.isSuccess()) {
                activity.logError("Problem setting up in-app billing: " + result);
                return;
            }
            // The activity may have been destroyed (helper disposed) meanwhile.
            if (activity.iabHelper == null) return;
            Log.d(TAG, "Setup successful. Querying inventory.");
            activity.iabHelper.queryInventoryAsync(activity.inventoryListener);
        }
    }

    /** Stores the subscriptions the user owns (signature verified) and shows them on the buttons. */
    static class IabInventoryListener implements IabHelper.QueryInventoryFinishedListener {

        private final SubscriptionsActivity activity;

        IabInventoryListener(SubscriptionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (activity.iabHelper == null) return;
            if (result.isFailure()) {
                activity.logError("Failed to query inventory: " + result);
                return;
            }
            // Replaces the stored subscription outright, so a tier missing from the inventory is
            // saved as false.
            Subscription subscription = new Subscription();
            subscription.setBasic(inventory.hasPurchase(activity.getString(R.string.sku_basic)));
            subscription.setPremium(inventory.hasPurchase(activity.getString(R.string.sku_premium)));
            new AppPreferences(activity).setSubscription(subscription);
            activity.refreshButtons();
        }
    }

    /** A completed purchase adds its subscription; a failed or cancelled one changes nothing. */
    static class IabPurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {

        private final SubscriptionsActivity activity;

        IabPurchaseListener(SubscriptionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (activity.iabHelper == null) return;
            if (result.isFailure()) {
                activity.logError("Error purchasing: " + result);
                return;
            }
            if (!activity.handlePurchase(purchase)) {
                activity.logError("Error purchasing. Authenticity verification failed.");
                return;
            }
            // Starts from the stored subscription, so buying one tier keeps the other tier's flag.
            // A SKU that matches neither resource leaves the subscription unchanged, though it is
            // still saved and the buttons refreshed.
            AppPreferences appPreferences = new AppPreferences(activity);
            Subscription subscription = appPreferences.getSubscription();
            if (purchase.getSku().equals(activity.getString(R.string.sku_basic))) {
                subscription.setBasic(true);
            } else if (purchase.getSku().equals(activity.getString(R.string.sku_premium))) {
                subscription.setPremium(true);
            }
            appPreferences.setSubscription(subscription);
            activity.refreshButtons();
        }
    }
}
