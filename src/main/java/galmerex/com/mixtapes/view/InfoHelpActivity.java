/*
 * Shows information and help as a four-row list in the settings layout and reacts to taps by
 * position. buildSettings fixes the row order, and SettingItemClickListener maps positions 0 to 3
 * onto contact, share, rate and about, so the two must change together.
 */
package galmerex.com.mixtapes.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.model.Setting;
import galmerex.com.mixtapes.view.adapter.SettingsAdapter;

import java.util.ArrayList;
import java.util.List;

public class InfoHelpActivity  extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = (ListView) findViewById(R.id.list_view);
        SettingsAdapter settingsAdapter = new SettingsAdapter(this, buildSettings());
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(new SettingItemClickListener(this));
    }

    private List<Setting> buildSettings() {
        Setting setting;
        // The order rows are added here is the position order the click listener relies on.
        List<Setting> settings = new ArrayList<>();

        setting = new Setting(getString(R.string.contact_us_title), getString(R.string.contact_us_summary), false, false, true);
        settings.add(setting);

        setting = new Setting(getString(R.string.share_app_title), getString(R.string.share_app_summary), false, false, true);
        settings.add(setting);

        setting = new Setting(getString(R.string.rate_app_title), getString(R.string.rate_app_summary), false, false, true);
        settings.add(setting);

        setting = new Setting(getString(R.string.about_title), getString(R.string.about_summary), false, false, true);
        settings.add(setting);

        return settings;
    }

    public void openContactUs() {
        startActivity(new Intent(this, ContactUsActivity.class));
    }

    final void shareApp() {
        // AppUtils builds the share intent from the tag line and promo text, and the system then
        // shows its share targets.
        Intent shareIntent = AppUtils.createShareIntent(
                getString(R.string.tag_line),
                getString(R.string.promo_text)
        );

        startActivity(shareIntent);
    }

    final void rateApp() {
        final String appPackageName = "com.GalmeRex.Mixtapes";
        // The store URL is the prefix string followed by the fixed package name.
        String url = getString(R.string.google_play_url_prefix) + appPackageName;
        AppUtils.openUrl(this, url);
    }

    final void openAbout() {
        final String url = getString(R.string.about_app_url);
        AppUtils.openUrl(this, url);
    }

    /** Row 0 contact, 1 share the app, 2 rate it, 3 the about page. */
    static class SettingItemClickListener implements AdapterView.OnItemClickListener {

        private final InfoHelpActivity activity;

        SettingItemClickListener(InfoHelpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside 0 to 3 fall through the switch and do nothing.
            switch (position) {
                case 0:
                    activity.openContactUs();
                    break;
                case 1:
                    activity.shareApp();
                    break;
                case 2:
                    activity.rateApp();
                    break;
                case 3:
                    activity.openAbout();
                    break;
            }
        }
    }
}
