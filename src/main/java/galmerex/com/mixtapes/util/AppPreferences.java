package galmerex.com.mixtapes.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import galmerex.com.mixtapes.model.Subscription;

/**
 * The app's flags and settings, one key per meaning, in one SharedPreferences file.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "app_preferences";

    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_INITIALIZED = "initialized";
    private static final String KEY_WALKTHROUGH_SHOWN = "walkthrough_shown";
    private static final String KEY_PROFILE_UPDATED = "profile_updated";
    private static final String KEY_SHARE_INTRO_SHOWN = "share_intro_shown";
    private static final String KEY_SUBSCRIPTION = "subscription";
    private static final String KEY_IMAGE_QUALITY = "image_quality";
    private static final String KEY_STORAGE_LOCATION = "storage_location";
    private static final String KEY_MIXTAPE_NOTIFICATION = "notification_mixtape";
    private static final String KEY_ANNOUNCEMENT_NOTIFICATION = "notification_announcement";
    private static final String KEY_NEWS_NOTIFICATION = "notification_news";
    private static final String KEY_LOCATION_DISABLED = "location_disabled";

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True until the topics have been subscribed on the very first start. */
    public boolean isFirstLaunch() {
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    /** True once the first-launch defaults (settings, user) have been saved. */
    public boolean isInitialized() {
        return prefs.getBoolean(KEY_INITIALIZED, false);
    }

    public void setInitialized(boolean initialized) {
        prefs.edit().putBoolean(KEY_INITIALIZED, initialized).apply();
    }

    public boolean isWalkthroughShown() {
        return prefs.getBoolean(KEY_WALKTHROUGH_SHOWN, false);
    }

    public void setWalkthroughShown(boolean shown) {
        prefs.edit().putBoolean(KEY_WALKTHROUGH_SHOWN, shown).apply();
    }

    /** True when the signed-in profile changed and the screens showing it must refresh. */
    public boolean isProfileUpdated() {
        return prefs.getBoolean(KEY_PROFILE_UPDATED, false);
    }

    public void setProfileUpdated(boolean updated) {
        prefs.edit().putBoolean(KEY_PROFILE_UPDATED, updated).apply();
    }

    public boolean isShareIntroShown() {
        return prefs.getBoolean(KEY_SHARE_INTRO_SHOWN, false);
    }

    public void setShareIntroShown(boolean shown) {
        prefs.edit().putBoolean(KEY_SHARE_INTRO_SHOWN, shown).apply();
    }

    /** The stored subscription; both flags false when none was stored. */
    public Subscription getSubscription() {
        String json = prefs.getString(KEY_SUBSCRIPTION, null);
        return json == null ? new Subscription() : new Gson().fromJson(json, Subscription.class);
    }

    public void setSubscription(Subscription subscription) {
        prefs.edit().putString(KEY_SUBSCRIPTION, new Gson().toJson(subscription)).apply();
    }

    /** 1 = high quality, 0 = normal (default). */
    public int getImageQuality() {
        return prefs.getInt(KEY_IMAGE_QUALITY, 0);
    }

    public void setImageQuality(int imageQuality) {
        prefs.edit().putInt(KEY_IMAGE_QUALITY, imageQuality).apply();
    }

    /** 0 = internal storage (default), 1 = external (secondary volume). */
    public int getStorageLocation() {
        return prefs.getInt(KEY_STORAGE_LOCATION, 0);
    }

    public void setStorageLocation(int storageLocation) {
        prefs.edit().putInt(KEY_STORAGE_LOCATION, storageLocation).apply();
    }

    /** Mixtape notifications (the mixtape topic); on by default. */
    public boolean isMixtapeNotificationEnabled() {
        return prefs.getBoolean(KEY_MIXTAPE_NOTIFICATION, true);
    }

    public void setMixtapeNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_MIXTAPE_NOTIFICATION, enabled).apply();
    }

    /** Announcement notifications (the announcement and others topics); on by default. */
    public boolean isAnnouncementNotificationEnabled() {
        return prefs.getBoolean(KEY_ANNOUNCEMENT_NOTIFICATION, true);
    }

    public void setAnnouncementNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ANNOUNCEMENT_NOTIFICATION, enabled).apply();
    }

    /** News notifications (the news topic); on by default. */
    public boolean isNewsNotificationEnabled() {
        return prefs.getBoolean(KEY_NEWS_NOTIFICATION, true);
    }

    public void setNewsNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NEWS_NOTIFICATION, enabled).apply();
    }

    /** True when the user turned location off for the play log; false by default. */
    public boolean isLocationDisabled() {
        return prefs.getBoolean(KEY_LOCATION_DISABLED, false);
    }
}
