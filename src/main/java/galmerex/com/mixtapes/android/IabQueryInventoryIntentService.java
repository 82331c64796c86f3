package galmerex.com.mixtapes.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.Subscription;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.iab.IabHelper;
import galmerex.com.mixtapes.util.iab.IabResult;
import galmerex.com.mixtapes.util.iab.Inventory;

/**
 * Started at each launch: refreshes the stored subscription (basic, premium) from the subscriptions the user owns
 * on Google Play, checked with the app's public key. When billing or the query fails the stored one is kept.
 */
public class IabQueryInventoryIntentService extends IntentService {

    static final String TAG = IabQueryInventoryIntentService.class.getSimpleName();

    public IabQueryInventoryIntentService() {
        super("IabQueryInventoryIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The helper works through the application context, so it outlives this service.
        IabHelper iabHelper = new IabHelper(this, getString(R.string.public_key));
        iabHelper.startSetup(new SetupListener(getApplicationContext(), iabHelper));
    }

    static class SetupListener implements IabHelper.OnIabSetupFinishedListener {

        private final Context context;
        private final IabHelper iabHelper;

        SetupListener(Context context, IabHelper iabHelper) {
            this.context = context;
            this.iabHelper = iabHelper;
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
                Log.w(TAG, "Problem setting up in-app billing: " + result);
                iabHelper.dispose();
                return;
            }
            iabHelper.queryInventoryAsync(new InventoryListener(context, iabHelper));
        }
    }

    static class InventoryListener implements IabHelper.QueryInventoryFinishedListener {

        private final Context context;
        private final IabHelper iabHelper;

        InventoryListener(Context context, IabHelper iabHelper) {
            this.context = context;
            this.iabHelper = iabHelper;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            iabHelper.dispose();
            if (result.isFailure()) {
                Log.w(TAG, "Failed to query inventory: " + result);
                return;
            }
            Subscription subscription = new Subscription();
            subscription.setBasic(inventory.hasPurchase(context.getString(R.string.sku_basic)));
            subscription.setPremium(inventory.hasPurchase(context.getString(R.string.sku_premium)));
            new AppPreferences(context).setSubscription(subscription);
        }
    }
}
