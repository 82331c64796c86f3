package galmerex.com.mixtapes.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.Announcement;

/**
 * Shows an announcement: its title in the toolbar and its page below. Opened from the announcement
 * notification, back leads to home.
 */
public class BrowserActivity extends BaseActivity {

    public static String extraAnnouncement = "extra_announcement";
    public static String extraNotification = "extra_notification";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Announcement announcement = gson.fromJson(getIntent().getStringExtra(extraAnnouncement), Announcement.class);
        if (actionBar != null) {
            actionBar.setTitle(announcement.getTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open in this view, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(announcement.getUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /** From a notification, home is started first so that closing this screen lands there. */
    public void navigateBack() {
        if (getIntent().getBooleanExtra(extraNotification, false)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
