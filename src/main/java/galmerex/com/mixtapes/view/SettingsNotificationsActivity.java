package galmerex.com.mixtapes.view;

import android.os.Bundle;
import android.widget.ListView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.Setting;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.view.adapter.SettingsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the notification switches for mixtapes, announcements and news.
 */
public class SettingsNotificationsActivity extends BaseActivity {

    SettingsAdapter adapter;

    @Override
    protected int getLayoutId() {
        // Same layout as SettingsActivity; only the rows and the click listener differ.
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new SettingsAdapter(this, buildSettings());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NotificationSettingsItemClickListener(this));
    }

    /**
     * Build the list of notification settings
     * @return List of Settings
     */
    private List<Setting> buildSettings() {
        // Insertion order fixes each row's position: mixtape 0, announcement 1, news 2.
        List<Setting> settings = new ArrayList<>();
        settings.add(buildMixtapeSetting());
        settings.add(buildAnnouncementSetting());
        settings.add(buildNewsSetting());

        return settings;
    }

    /** Build the notification mixtape setting */
    private Setting buildMixtapeSetting() {
        AppPreferences prefs = new AppPreferences(this);
        // The switch state is read from preferences when the activity is created, so each opening
        // reflects the stored value.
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
}
