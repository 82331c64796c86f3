/*
 * Shows a mixtape's tracks in a list where the user ticks tracks, then queues each ticked track
 * with the system DownloadManager into a per-album folder on external storage. The mixtape arrives
 * as JSON in the EXTRA_MIXTAPE intent extra, and both the toolbar toggle and the download loop
 * work on the adapter's track list. A download first needs write permission; when the runtime
 * prompt appears, the download is re-run from the permission callback. After at least one track is
 * queued, an interstitial ad may be shown and a download statistic is recorded at most once per 24
 * hours. A nested receiver, registered in onCreate and unregistered in onDestroy, counts completed
 * downloads and toasts the running total.
 */
package galmerex.com.mixtapes.view;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;

import com.GalmeRex.Mixtapes.R;
import com.applovin.adview.AppLovinInterstitialAd;
import com.crashlytics.android.Crashlytics;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;

import galmerex.com.mixtapes.android.StatsService;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.component.SpacingItemDecoration;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.stat.Download;
import galmerex.com.mixtapes.view.adapter.TrackAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Lets the user select tracks of a mixtape and queues them with the DownloadManager
 */
public class DownloadMixtapeActivity extends BaseActivity implements InterstitialAd.InterstitialListener {

    private static final String TAG = DownloadMixtapeActivity.class.getSimpleName();
    /**
     * Callers must put the mixtape JSON under this key, because onCreate dereferences the parsed
     * mixtape without a null check.
     */
    public static String EXTRA_MIXTAPE = "extra_mixtape";

    /**
     * Successful completions seen by DownloadReceiver since this activity was created; it is never
     * reset, so it keeps counting across separate download runs.
     */
    int completedCount = 0;
    /**
     * Last completion toast, kept so the receiver can cancel it before showing the next one.
     */
    Toast toast;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private Mixtape mixtape;
    private TrackAdapter adapter;
    private MenuItem toggleItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_mixtape;
    }

    BroadcastReceiver downloadReceiver;

    public DownloadMixtapeActivity() {
        super();
        // Created in the constructor so the same instance exists before onCreate registers it and
        // is still there when onDestroy unregisters it.
        downloadReceiver = new DownloadReceiver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // gson comes from the base activity. The parsed Mixtape supplies the title and the tracks
        // handed to the adapter.
        String mixtapeJson = getIntent().getStringExtra(EXTRA_MIXTAPE);
        mixtape = gson.fromJson(mixtapeJson, Mixtape.class);

        if (actionBar != null) {
            actionBar.setTitle(mixtape.getAlbum_title());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView.ItemDecoration itemDecoration =
                new SpacingItemDecoration(this, R.dimen.item_mixtape_offset_decor);

        mRecyclerView.addItemDecoration(itemDecoration);

        adapter = new TrackAdapter(mixtape.getTracks());
        mRecyclerView.setAdapter(adapter);
        // The filter matches completion broadcasts for any download id; DownloadReceiver only
        // checks whether that id's status is successful.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Remove all characters that are not letters or digits
     */
    private String sanitizeFileName(String name){
        // Removes every run of characters that are not letters or digits, including spaces and
        // separators, so the title forms a single path segment. For example, "Vol. 2 (Live)"
        // becomes "Vol2Live", and a title with no letters or digits gives an empty string.
        return name.replaceAll("[^\\p{Alpha}\\p{Digit}]+","");
    }

    /**
     * Whether the given file resolves to a location below the given directory
     */
    private boolean isInsideDirectory(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as /x/mixtape from matching the prefix
            // /x/mix. Canonical paths also resolve ".." segments, so a title like "../a" that
            // escapes the folder returns false. An I/O failure also counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        }
        catch (IOException e) {
            return false;
        }
    }

    private boolean hasPrimaryExternalStorage() {
        // Index 0 is the primary volume; an entry is null when that volume is not currently
        // available.
        File[] path = ContextCompat.getExternalFilesDirs(this, null);
        return path.length > 0 && path[0] != null;
    }

    private boolean hasSecondaryExternalStorage() {
        File[] path = ContextCompat.getExternalFilesDirs(this, null);
        // Requires an API level above KITKAT as well as a non-null second entry.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && path.length > 1 && path[1] != null;
    }

    private Mixtape getMixtape() {
        return mixtape;
    }

    /**
     * Compares the mixtape's file source case-insensitively; a null source matches neither this
     * check nor the amazons3 one.
     */
    final boolean isDefaultFileSource() {
        return getMixtape().getFileSource() != null &&
                getMixtape().getFileSource().equalsIgnoreCase("default");
    }

    private boolean isAmazonS3FileSource() {
        return getMixtape().getFileSource() != null &&
                getMixtape().getFileSource().equalsIgnoreCase("amazons3");

    }

    /*
     * Queues every selected track with the DownloadManager
     */
    public void downloadMixtape(boolean isHiQual) {
        // On API M and above without the grant, this returns false after prompting, and the
        // download is retried from onRequestPermissionsResult.
        if (hasWritePermission()) {
            if (!hasPrimaryExternalStorage() && !hasSecondaryExternalStorage()) {
                Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            }
            else {

                File mixDir = null;
                File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(this, null);
                String dirExclude = getString(R.string.dir_exclusion, "com.GalmeRex.Mixtapes");
                // The folder is built from the volume path (the second volume when the primary is
                // unavailable) with the dir_exclusion segment for this package removed.
                String baseDir = (hasPrimaryExternalStorage() ? externalFilesDirs[0] : externalFilesDirs[1])
                        .getAbsolutePath().replace(dirExclude, "");

                AppPreferences pref = new AppPreferences(this);

                // A stored storage location of 1 moves the folder to the second volume, but only
                // when that volume is present; otherwise the choice made above stands.
                if (hasSecondaryExternalStorage() && pref.getStorageLocation() == 1) {
                    baseDir = externalFilesDirs[1].getAbsolutePath().replace(dirExclude, "");
                }

                // The final layout is baseDir/app_name/sanitized album title, and mkdirs creates
                // any missing parents.
                mixDir = new File(baseDir + File.separator
                        + getString(R.string.app_name) + File.separator + sanitizeFileName(mixtape.getAlbum_title())
                );

                if (!mixDir.exists()) {
                    mixDir.mkdirs();
                }

                Uri downloadUri;
                DownloadManager manager;
                DownloadManager.Request request;
                boolean isDownloadStarted = false;

                // Only tracks that are selected and have status 1 are queued. Tracks whose target
                // file would resolve outside mixDir are skipped without notice.
                for (Track track : adapter.getTracks()) {
                    if (track.isSelected() && (track.getStatus() == 1)) {

                        File trackFile = new File(mixDir, track.getTitle() + ".mp3");
                        if (!isInsideDirectory(mixDir, trackFile)) {
                            continue;
                        }

                        // isHighQuality() from the base class picks which URL field is used. The
                        // isHiQual argument, which both callers pass as isAmazonS3FileSource(),
                        // goes to AppUtils.getDownloadUrl together with that URL, and the result
                        // is parsed as the download URI.
                        downloadUri = Uri.parse(AppUtils.getDownloadUrl(isHiQual,
                                isHighQuality() ? track.getUrl_hi_qual() : track.getUrl_lo_qual()));
                        request = new DownloadManager.Request(downloadUri);

                        // Each request may use mobile or Wi-Fi, keeps its notification visible
                        // after completion, and writes to the track file that was checked above.
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                                DownloadManager.Request.NETWORK_WIFI)
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                .setTitle(track.getTitle())
                                .setDescription(track.getArtist())
                                .setDestinationUri(Uri.fromFile(trackFile));

                        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        manager.enqueue(request);
                        isDownloadStarted = true;
                    }
                }
                // Nothing below runs when no track qualified, so an empty selection brings no ad
                // and no stat.
                if (isDownloadStarted) {
                    Toast.makeText(this, getString(R.string.download_started), Toast.LENGTH_SHORT).show();

                    // Show Ads if not using ad-free version of app
                    showInterstitialAd();

                    Download download = getLastDownload(mixtape);
                    // The window is 1000*60*60*24 = 86,400,000 ms, well inside int range. For
                    // example, a last record 23 hours old is skipped, while one 25 hours old leads
                    // to a new stat and record.
                    Calendar calendar = Calendar.getInstance();

                    // Record a download only once every 24 hrs
                    if (download == null ||
                            (calendar.getTimeInMillis() - download.getDate().getTime()) >= (1000 * 60 * 60 * 24)) {
                        AppUtils.trackStat(this, StatsService.downloadsStat,
                                String.valueOf(mixtape.getId()));

                        recordDownload(mixtape);
                    }
                }
            }
        }
    }

    /**
     * Entry point that takes a View. Any exception from the download path is logged to Crashlytics
     * and reported with the no-sdcard message.
     */
    public void downloadMixtape(View view) {
        try {
            downloadMixtape(isAmazonS3FileSource());
        }
        catch (Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Changes the Track objects in place, then passes the list back through adapter.setTracks so
     * the adapter sees the new selection.
     */
    private void setAllTracksSelected(List<Track> trackList, boolean isSelected) {
        for (Track track : trackList) {
            track.setSelected(isSelected);
        }
        adapter.setTracks(trackList);
    }

    private void recordDownload(Mixtape mixtape) {
        Download download = new Download();
        download.setAlbumId(mixtape.getId());
        // The stored count is the mixtape's stats_downloads plus one, e.g. 41 gives 42. It is not
        // built from any earlier local record.
        download.setCount(mixtape.getStats_downloads() + 1);
        download.setDate(Calendar.getInstance().getTime());

        saveDownload(download);
    }

    /**
     * Always true below API M. On M and above, a missing grant triggers a request with request
     * code 1 and returns false.
     */
    public boolean hasWritePermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1
                );
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked and the request code is ignored, so a granted
        // request restarts the download with the same flag the button uses.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadMixtape(isAmazonS3FileSource());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download_mixtape_activity, menu);

        toggleItem = menu.findItem(R.id.action_toggle);
        // The toggle starts checked with the filled check box icon; this does not change any
        // track's selection.
        IconDrawable iconDrawable = new IconDrawable(this, MaterialIcons.md_check_box)
                .colorRes(R.color.colorAccent)
                .actionBarSize();
        toggleItem.setIcon(iconDrawable);
        toggleItem.setChecked(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_toggle:

                // The checked state drives both the tracks' selection and the icon, so it is
                // flipped first and then read twice.
                toggleItem.setChecked(!toggleItem.isChecked());
                setAllTracksSelected(adapter.getTracks(), toggleItem.isChecked());

                IconDrawable iconDrawable = new IconDrawable(this, toggleItem.isChecked() ?
                        MaterialIcons.md_check_box : MaterialIcons.md_check_box_outline_blank)
                        .colorRes(R.color.colorAccent)
                        .actionBarSize();
                toggleItem.setIcon(iconDrawable);

                break;
        }
        // Both handled items still fall through to the base implementation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate for the same receiver instance.
        unregisterReceiver(downloadReceiver);
    }

    private void showInterstitialAd() {
        // AppLovin is used when it already has an ad ready. Otherwise a Millennial Media
        // interstitial is requested and shown later from onLoaded.
        if (!isAdFree()) {
            if (AppLovinInterstitialAd.isAdReadyToDisplay(this)) {
                AppLovinInterstitialAd.show( this );
            }
            else {
                showMillennialInterstitial();
            }
        }
    }

    private void showMillennialInterstitial() {
        // Below JELLY_BEAN no fallback ad is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {

                InterstitialAd interstitialAd = InterstitialAd.createInstance(getString(R.string.mmedia_interstitial_ad));
                // The listener is set before load so that onLoaded reaches this activity.
                interstitialAd.setListener(this);

                InterstitialAd.InterstitialAdMetadata requestMetadata = new InterstitialAd.InterstitialAdMetadata();
                interstitialAd.load(this, requestMetadata);
            }
            catch (MMException e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onLoaded(InterstitialAd interstitialAd) {
        // The ad is shown only if it reports ready, and a failure to show is only logged.
        if (interstitialAd.isReady()) {
            try {
                interstitialAd.show(DownloadMixtapeActivity.this);
            }
            catch (MMException e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * The remaining listener callbacks take no action.
     */
    @Override
    public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {

    }

    @Override
    public void onShown(InterstitialAd interstitialAd) {

    }

    @Override
    public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {

    }

    @Override
    public void onClosed(InterstitialAd interstitialAd) {

    }

    @Override
    public void onClicked(InterstitialAd interstitialAd) {

    }

    @Override
    public void onAdLeftApplication(InterstitialAd interstitialAd) {

    }

    @Override
    public void onExpired(InterstitialAd interstitialAd) {

    }

    /**
     * Counts the tracks whose download completed successfully while this screen is open and shows
     * the count, each toast replacing the last.
     */
    static class DownloadReceiver extends BroadcastReceiver {
        private final DownloadMixtapeActivity activity;

        DownloadReceiver(DownloadMixtapeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id defaults to -1, which matches no row, so moveToFirst fails and the
            // broadcast is ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
            // Failed or unknown downloads return early without touching the counter or the toast.
            boolean successful = cursor.moveToFirst() && cursor.getInt(
                    cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            cursor.close();
            if (!successful) {
                return;
            }
            // For example, after three successful completions the plural resource is formatted
            // with quantity 3 and argument 3.
            activity.completedCount++;
            if (activity.toast != null) {
                activity.toast.cancel();
            }
            activity.toast = Toast.makeText(activity, activity.getResources().getQuantityString(
                    R.plurals.download_completed, activity.completedCount, activity.completedCount), Toast.LENGTH_SHORT);
            activity.toast.show();
        }
    }
}
