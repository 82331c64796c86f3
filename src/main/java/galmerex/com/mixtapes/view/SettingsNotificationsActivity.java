/*
 * Shows three notification switches (mixtape, announcement, news) and flips one when its row is
 * tapped. Each builder reads AppPreferences afresh, so rebuilding a row after a change shows the
 * stored value. A tap reads the flag, stores its inverse, updates the matching topic subscriptions
 * through TopicHelper, then replaces that row in the adapter. The listener's switch relies on the
 * row positions 0, 1 and 2 that buildSettings gives by its order.
 */
package galmerex.com.mixtapes.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.Setting;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.TopicHelper;
import galmerex.com.mixtapes.view.adapter.SettingsAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingsNotificationsActivity extends BaseActivity {

    SettingsAdapter adapter;

    @Override
    protected int getLayoutId() {
        // Reuses the main settings layout, which supplies the list_view this screen fills.
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = (ListView) findViewById(R.id.list_view);
        // Rows are created once here; later changes replace single rows through updateSetting.
        adapter = new SettingsAdapter(this, buildSettings());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NotificationSettingsItemClickListener(this));
    }

    /**
     * Build the list of notification settings
     * @return List of Settings
     */
    private List<Setting> buildSettings() {
        // The order fixes the positions: mixtape 0, announcement 1, news 2, matching the
        // listener's switch cases.
        List<Setting> settings = new ArrayList<>();
        settings.add(buildMixtapeSetting());
        settings.add(buildAnnouncementSetting());
        settings.add(buildNewsSetting());

        return settings;
    }

    /** Build the notification mixtape setting */
    private Setting buildMixtapeSetting() {
        // The fourth argument carries the stored flag, so the row shows the current preference.
        AppPreferences prefs = new AppPreferences(this);
        return new Setting(
                getString(R.string.notification_mixtape_title),
                getString(R.string.notification_mixtape_summary),
                true,
                prefs.isMixtapeNotificationEnabled(),
                true);
    }

    /** Build the announcement preference setting */
    private Setting buildAnnouncementSetting() {
        AppPreferences prefs = new AppPreferences(this);
        return new Setting(
                getString(R.string.notification_announcement_title),
                getString(R.string.notification_announcement_summary),
                true,
                prefs.isAnnouncementNotificationEnabled(),
                true);
    }

    /** Build news setting */
    private Setting buildNewsSetting() {
        AppPreferences prefs = new AppPreferences(this);
        return new Setting(
                getString(R.string.notification_news_title),
                getString(R.string.notification_news_summary),
                true,
                prefs.isNewsNotificationEnabled(),
                true);
    }

    /**
     * Each row switches its notifications and subscribes to or unsubscribes from their topics: mixtape, announcement
     * (with the others topic), news.
     */
    static class NotificationSettingsItemClickListener implements AdapterView.OnItemClickListener {

        private final SettingsNotificationsActivity activity;

        NotificationSettingsItemClickListener(SettingsNotificationsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A fresh AppPreferences per tap; the flag is read before being inverted, e.g. true
            // becomes false, is stored, and the topics are unsubscribed.
            AppPreferences prefs = new AppPreferences(activity);
            boolean enabled;
            // A position outside 0 to 2 matches no case and changes nothing.
            switch (position) {
                case 0:
                    enabled = !prefs.isMixtapeNotificationEnabled();
                    prefs.setMixtapeNotificationEnabled(enabled);
                    // The subscription follows the same flag that was just stored.
                    TopicHelper.updateSubscription(activity, activity.getString(R.string.gcm_topic_mixtape), enabled);
                    // Rebuilt from preferences, so the row shows the value just stored.
                    activity.adapter.updateSetting(0, activity.buildMixtapeSetting());
                    break;
                case 1:
                    enabled = !prefs.isAnnouncementNotificationEnabled();
                    prefs.setAnnouncementNotificationEnabled(enabled);
                    TopicHelper.updateSubscription(activity, activity.getString(R.string.gcm_topic_announcement), enabled);
                    // The announcement row controls two topics, and both follow the one flag.
                    TopicHelper.updateSubscription(activity, activity.getString(R.string.gcm_topic_others), enabled);
                    activity.adapter.updateSetting(1, activity.buildAnnouncementSetting());
                    break;
                case 2:
                    enabled = !prefs.isNewsNotificationEnabled();
                    prefs.setNewsNotificationEnabled(enabled);
                    TopicHelper.updateSubscription(activity, activity.getString(R.string.gcm_topic_news), enabled);
                    activity.adapter.updateSetting(2, activity.buildNewsSetting());
                    break;
            }
        }
    }
}
