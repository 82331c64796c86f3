/*
 * Lists three social networks in a settings-style list and opens the one the user taps, preferring
 * the network's own app. The click listener maps the tapped row to openFacebook, openTwitter or
 * openInstagram. Each of those builds a view intent from a string resource and, when the app route
 * fails, falls back to a plain web address. The layout comes from getLayoutId.
 */
package galmerex.com.mixtapes.view;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.Setting;
import galmerex.com.mixtapes.view.adapter.SettingsAdapter;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworksActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list uses the same layout as the settings screen, which must contain a ListView with
        // id list_view.
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new SettingsAdapter(this, createSettings()));
        listView.setOnItemClickListener(new SocialNetworkClickListener(this));
    }

    /**
     * Row order here must match the positions in SocialNetworkClickListener: Facebook is added
     * first, Twitter second and Instagram third.
     */
    private List<Setting> createSettings() {
        List<Setting> settings = new ArrayList<>();
        Setting facebook = new Setting(getString(R.string.facebook_title), getString(R.string.facebook_summary), false, false, true);
        Setting twitter = new Setting(getString(R.string.twitter_title), getString(R.string.twitter_summary), false, false, true);
        Setting instagram = new Setting(getString(R.string.instagram_title), getString(R.string.instagram_summary), false, false, true);
        settings.add(facebook);
        settings.add(twitter);
        settings.add(instagram);
        return settings;
    }

    private void openFacebook(String url) {
        Intent intent;
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if(applicationInfo.enabled){
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ignored) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void openTwitter(String page) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + page)));
        } catch (Exception e) {
            //catches the exception if twitter app is not present
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + page)));
        }
    }

    /**
     * Pinning the intent to the Instagram package makes startActivity throw when that app is
     * absent. The fallback then opens the web page, without the _u path segment.
     */
    private void openInstagram(String page) {
        Uri uri = Uri.parse("http://instagram.com/_u/" + page);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.instagram.android");
        try {
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + page)));
        }
    }

    /** Row 0 opens the Facebook page, 1 the Twitter account, 2 the Instagram account. */
    static class SocialNetworkClickListener implements AdapterView.OnItemClickListener {

        private final SocialNetworksActivity activity;

        SocialNetworkClickListener(SocialNetworksActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions other than 0, 1 and 2 do nothing.
            switch (position) {
                case 0:
                    activity.openFacebook(activity.getString(R.string.facebook_page_url));
                    break;
                case 1:
                    activity.openTwitter(activity.getString(R.string.twitter_page));
                    break;
                case 2:
                    activity.openInstagram(activity.getString(R.string.instagram_page));
                    break;
            }
        }
    }
}
