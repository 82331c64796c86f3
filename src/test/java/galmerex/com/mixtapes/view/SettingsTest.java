/*
 * Drives the settings-related screens through Robolectric, each reached from Home's drawer through
 * Screens.fromDrawer, and checks what they change: the checked state and summaries of list rows,
 * stored preferences, files on disk, subscribed messaging topics, started intents and billing log
 * lines. Each test reads Setting rows from a screen's ListView adapter by position, so each
 * screen's row order is part of what is tested. Background work such as SubscribeIntentService is
 * run explicitly with Screens.run and awaited with Screens.until, so the assertions that follow
 * depend on that call order.
 */
package galmerex.com.mixtapes.view;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.GalmeRex.Mixtapes.R;
import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import galmerex.com.mixtapes.android.IabQueryInventoryIntentService;
import galmerex.com.mixtapes.android.gcm.SubscribeIntentService;
import galmerex.com.mixtapes.model.Setting;
import galmerex.com.mixtapes.model.StorageLocation;
import galmerex.com.mixtapes.util.AppPreferences;
import server.LocalServer;

import static galmerex.com.mixtapes.view.Screens.fromDrawer;
import static galmerex.com.mixtapes.view.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, notification switches, help, social pages and subscriptions, each opened from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric's application for the current test; intents started by any screen are read back
     * from its shadow in next().
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every screen built afterwards finds the local server started.
     */
    @Before
    public void startServer() {
        LocalServer.start();
    }

    /**
     * Returns the adapter item at position cast to Setting; a non-Setting item fails the cast.
     */
    private static Setting row(ListView list, int position) {
        return (Setting) list.getAdapter().getItem(position);
    }

    /**
     * Fires the list's item click for position with a null view and the position as its id, which
     * reaches the screen's item listener without a laid-out row.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    /**
     * Pops the next activity intent started anywhere in the application, so each call consumes one
     * intent; if nothing was started it returns null and the assertion that reads it fails.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * True when any message logged under tag contains text; paired with until() to wait for
     * asynchronous billing callbacks.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void settingsSwitchQualityKeepOneVolumeAndClearTheCache() throws Exception {
        // A 1500-byte cache file should make the cache row read 1.5 kB, while the one-byte file in
        // the files directory shows that clearing touches only the cache directory.
        File cached = new File(app.getCacheDir(), "images/a.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[1500]);
        File kept = new File(app.getFilesDir(), "kept.bin");
        Files.write(kept.toPath(), new byte[1]);

        SettingsActivity settings = fromDrawer(R.id.nav_settings, SettingsActivity.class);
        ListView list = (ListView) settings.findViewById(R.id.list_view);
        // Row 0 is the quality switch; it starts off, and one click turns both the row and the
        // activity's high-quality flag on.
        assertFalse(row(list, 0).isChecked());
        click(list, 0);
        assertTrue(row(list, 0).isChecked() && settings.isHighQuality());
        // Row 1, the storage location, is disabled here because the default context reports a
        // single external volume; WithCard below enables it.
        assertFalse(list.getAdapter().isEnabled(1));
        // Row 3 summarises the cache size: 1500 bytes shows as 1.5 kB, and clicking the row
        // deletes the cache file so the summary drops to 0 B.
        assertEquals("1.5 kB", row(list, 3).getSummary());
        click(list, 3);
        assertFalse(cached.exists());
        assertTrue(kept.exists());
        assertEquals("0 B", row(list, 3).getSummary());
    }

    /** Settings on a device with a second volume (Robolectric's context has only one). */
    public static class WithCard extends SettingsActivity {
        @Override
        public File[] getExternalFilesDirs(String type) {
            // Returns the default external files dir plus an app-private "card" directory, so the
            // activity counts two volumes.
            return new File[] {getExternalFilesDir(type), getDir("card", 0)};
        }
    }

    @Test
    public void storageDialogOffersBothVolumesWhenThereIsASecond() {
        // The drawer is opened to settings first, then WithCard is built with the intent that
        // Screens.started returns for SettingsActivity, so the subclass runs in place of the
        // drawer's screen.
        Screens.drawer(R.id.nav_settings);
        ActivityController<WithCard> screen = Robolectric.buildActivity(WithCard.class, Screens.started(SettingsActivity.class));
        screen.get().setTheme(R.style.AppTheme_NoActionBar);
        ListView list = (ListView) screen.setup().get().findViewById(R.id.list_view);
        assertTrue(list.getAdapter().isEnabled(1));
        click(list, 1);
        // Clicking row 1 shows an AlertDialog listing one StorageLocation per volume; item 0 is
        // internal and preselected, item 1 is the card, and each title carries a size.
        ListView locations = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StorageLocation internal = (StorageLocation) locations.getAdapter().getItem(0);
        assertTrue(internal.isSelected() && internal.getTitle().matches("Internal storage \\(\\d.*B\\)") && internal.getSummary().matches("\\d.*B free"));
        assertTrue(((StorageLocation) locations.getAdapter().getItem(1)).getTitle().matches("SD card \\(\\d.*B\\)"));
        // Choosing item 1 stores location index 1 in AppPreferences, and the settings row's
        // summary switches to the external string.
        locations.performItemClick(null, 1, 1);
        assertEquals(1, new AppPreferences(app).getStorageLocation());
        assertEquals(app.getString(R.string.storage_location_summary_external), row(list, 1).getSummary());
    }

    @Test
    public void notificationSwitchesSubscribeAndUnsubscribeTheirTopics() throws Exception {
        // SplashActivity is set up, then SubscribeIntentService is run four times, and until waits
        // until four topics are subscribed.
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 4; i++) Screens.run(SubscribeIntentService.class);
        until(() -> FirebaseMessaging.getInstance().getTopics().size() == 4);

        ListView settings = (ListView) fromDrawer(R.id.nav_settings, SettingsActivity.class).findViewById(R.id.list_view);
        // Row 2 of settings starts the notifications screen, which Screens.open then builds.
        click(settings, 2);
        ListView list = (ListView) Screens.open(SettingsNotificationsActivity.class).get().findViewById(R.id.list_view);
        // All three switches start on; each click turns one of them off.
        for (int i = 0; i < 3; i++) {
            assertTrue(row(list, i).isChecked());
            click(list, i);
            assertFalse(row(list, i).isChecked());
        }
        // Four more service runs carry the unsubscribes, and until waits for the topic set to
        // become empty.
        for (int i = 0; i < 4; i++) Screens.run(SubscribeIntentService.class);
        until(() -> FirebaseMessaging.getInstance().getTopics().isEmpty());
        // Turning switch 1 back on and running the service twice leaves exactly the announcement
        // and others topics subscribed.
        click(list, 1);
        Screens.run(SubscribeIntentService.class);
        Screens.run(SubscribeIntentService.class);
        until(() -> FirebaseMessaging.getInstance().getTopics().equals(new HashSet<>(Arrays.asList("announcement", "others"))));

        // Reopening from settings builds a new screen, so its checked states show what was kept
        // from the earlier screen: only row 1 is on.
        click(settings, 2);
        ListView again = (ListView) Screens.open(SettingsNotificationsActivity.class).get().findViewById(R.id.list_view);
        assertFalse(row(again, 0).isChecked() || row(again, 2).isChecked());
        assertTrue(row(again, 1).isChecked());
    }

    @Test
    public void helpRowsContactShareRateAndAbout() {
        ListView list = (ListView) fromDrawer(R.id.nav_help_info, InfoHelpActivity.class).findViewById(R.id.list_view);
        // Row 0 opens the contact form; submit starts an intent whose EXTRA_INTENT is the SENDTO
        // mail that is checked here.
        click(list, 0);
        ContactUsActivity contact = Screens.open(ContactUsActivity.class).get();
        ((EditText) contact.findViewById(R.id.edt_message)).setText("The radio stops.");
        contact.submit(null);
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@studio-site.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Customer support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body is the typed message, a separator, the app name with its version, the
        // Android release, and the device maker with its first letter upper-cased followed by the
        // model.
        assertEquals("The radio stops.\n\n---\nApp: " + app.getString(R.string.app_name) + " 1.1.0\nAndroid: " + Build.VERSION.RELEASE
                + "\nDevice: " + Build.MANUFACTURER.substring(0, 1).toUpperCase() + Build.MANUFACTURER.substring(1) + " " + Build.MODEL,
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(contact.isFinishing());

        // Rows 1 to 3 share the promo text through an intent wrapped in EXTRA_INTENT, open the
        // Play Store listing, and open the about page.
        click(list, 1);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.promo_text), share.getStringExtra(Intent.EXTRA_TEXT));
        click(list, 2);
        assertEquals("https://play.google.com/store/apps/details?id=com.GalmeRex.Mixtapes", next().getDataString());
        click(list, 3);
        assertEquals("http://studio-site.example/index.html", next().getDataString());
    }

    /**
     * Registers an activity named pkg.Main that answers ACTION_VIEW in the DEFAULT category for
     * the given schemes, so intent resolution finds an app for them.
     */
    private static void handles(ShadowPackageManager pm, String pkg, String... schemes) {
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void socialPagesOpenInTheirAppsOrElseTheBrowser() {
        ListView list = (ListView) fromDrawer(R.id.nav_social_networks, SocialNetworksActivity.class).findViewById(R.id.list_view);
        // checkActivities(true) makes starting an intent fail unless a registered activity
        // resolves it, so the set of handlers decides which URL each row can start.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // With only a browser handling http and https, each row starts its web URL.
        handles(pm, "browser", "https", "http");
        click(list, 0);
        assertEquals("https://www.facebook.com/YOUR_FACEBOOK_PAGE", next().getDataString());
        click(list, 1);
        assertEquals("https://twitter.com/YOUR_TWITTER_HANDLE", next().getDataString());
        click(list, 2);
        assertEquals("http://instagram.com/YOUR_INSTAGRAM_HANDLE", next().getDataString());

        // Installing the facebook package and registering handlers for fb, twitter and the
        // instagram package switches each row to its app form: a facewebmodal link, a user link,
        // and an intent aimed at the instagram package.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        pm.installPackage(facebook);
        handles(pm, "com.facebook.katana", "fb");
        handles(pm, "com.twitter.android", "twitter");
        handles(pm, "com.instagram.android", "http");
        click(list, 0);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/YOUR_FACEBOOK_PAGE", next().getDataString());
        click(list, 1);
        assertEquals("twitter://user?screen_name=YOUR_TWITTER_HANDLE", next().getDataString());
        click(list, 2);
        assertEquals("com.instagram.android", next().getPackage());
    }

    @Test
    public void subscriptionsStayUnpaidAndARecordedPurchaseIsRefused() throws Exception {
        SubscriptionsActivity subs = fromDrawer(R.id.nav_subscriptions, SubscriptionsActivity.class);
        // Billing setup is asynchronous; waiting for the inventory log keeps the button checks
        // from racing it.
        until(() -> logged(SubscriptionsActivity.TAG, "Query inventory finished."));
        assertEquals("Get basic", subs.btnSubscribeBasic.getText().toString());
        assertEquals("Get premium", subs.btnSubscribePremium.getText().toString());
        // Both purchase attempts fail with response 1, logged twice in total under the "Error: "
        // tag, and the activity stays not ad-free.
        subs.btnSubscribeBasic.performClick();
        subs.btnSubscribePremium.performClick();
        assertEquals(2, ShadowLog.getLogsForTag("Error: ").stream().filter(i -> i.msg.contains("Unable to buy item (response: 1)")).count());
        assertFalse(subs.isAdFree());

        // A premium subscription purchase is recorded with a signature that the next inventory
        // query refuses with response -1003, so the new screen's premium button keeps its unpaid
        // label.
        IInAppBillingService.Stub.recordPurchase("subs", "{'productId':'subscription_premium'}", "c2lnbmVkIGJ5IG5vIG9uZQ==");
        subs = fromDrawer(R.id.nav_subscriptions, SubscriptionsActivity.class);
        until(() -> logged("Error: ", "(response: -1003)"));
        assertEquals("Get premium", subs.btnSubscribePremium.getText().toString());
        // The inventory service run after splash setup logs the same -1003 refusal, and the
        // activity still reports not ad-free.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.run(IabQueryInventoryIntentService.class);
        until(() -> logged("IabQueryInventoryIntentService", "(response: -1003)"));
        assertFalse(subs.isAdFree());
    }
}
