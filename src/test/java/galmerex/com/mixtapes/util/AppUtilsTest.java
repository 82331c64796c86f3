/*
 * Tests AppUtils' formatters and the paths by which stats and play logs reach the local server's
 * backend, plus topic subscriptions and the backdrop image fallback. Robolectric only records
 * startService, so runStarted drains the recorded starts and runs those of one IntentService
 * class. Work that finishes off the main thread is waited for with until, which pumps the main
 * looper and polls. setUp keeps the backend so that tests can read counts before and after.
 */
package galmerex.com.mixtapes.util;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import galmerex.com.mixtapes.android.StatsService;
import galmerex.com.mixtapes.android.gcm.SubscribeIntentService;
import galmerex.com.mixtapes.model.elasticsearch.ElasticSearch;
import galmerex.com.mixtapes.model.elasticsearch.Location;
import galmerex.com.mixtapes.model.elasticsearch.User;
import galmerex.com.mixtapes.view.MixtapeActivity;
import galmerex.com.mixtapes.view.SettingsNotificationsActivity;
import galmerex.com.mixtapes.view.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.Backend;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** AppUtils' formatting and reporting, TopicHelper's subscriptions, and the Glide S3 fallback, as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() {
        // Starts the server and keeps its backend, whose stats, play logs and comments the tests
        // read directly.
        backend = LocalServer.start().getBackend();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about ten seconds), running queued main-thread work
     * before each check so that callbacks posted back to the UI get a chance to run.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Runs the IntentServices the app started (Robolectric only records startService), those of the given class. */
    private void runStarted(Class<? extends android.app.IntentService> service) {
        // Every recorded start is consumed: those of other classes are dropped, and each matching
        // one is created and given its own start id, 1, 2 and so on.
        Intent intent;
        int id = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                Robolectric.buildService(service, intent).create().startCommand(0, ++id);
            }
        }
    }

    @Test
    public void formatsTimesCountsSizesDatesAndUrls() {
        // The pattern of the uploaded field, so elapsedSince gets the string form it parses.
        SimpleDateFormat uploaded = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar noonThreeDaysBack = Calendar.getInstance();
        // Noon three days back, in local time.
        noonThreeDaysBack.set(Calendar.HOUR_OF_DAY, 12);
        noonThreeDaysBack.add(Calendar.DAY_OF_MONTH, -3);
        assertEquals("3 days ago", AppUtils.elapsedSince(uploaded.format(noonThreeDaysBack.getTime())));
        // The literal string "null" comes back unchanged.
        assertEquals("null", AppUtils.elapsedSince("null"));
        // formatDate gives ISO-8601 in UTC with a trailing Z.
        assertEquals("2024-06-14T12:25:00Z", AppUtils.formatDate(new Date(1718367900000L)));

        // Milliseconds become m:ss, truncated: 65000 gives 1:05, and 779999 (779.999 s) gives
        // 12:59, not 13:00.
        assertEquals("0:00", AppUtils.formatTime(0));
        assertEquals("1:05", AppUtils.formatTime(65000));
        assertEquals("12:59", AppUtils.formatTime(779999));

        // Below 1000 the count is plain; above that it is scaled to K or M with one decimal,
        // dropped when zero (1000 gives 1K, 1500 gives 1.5K).
        assertEquals("950", AppUtils.formatCount(950));
        assertEquals("1K", AppUtils.formatCount(1000));
        assertEquals("1.5K", AppUtils.formatCount(1500));
        assertEquals("2.3M", AppUtils.formatCount(2300000));

        // true scales by 1000 (kB, GB) and false by 1024 (1536 gives 1.5 KiB); below one unit it
        // gives bytes, and unlike formatCount the ".0" is kept (5.0 GB).
        assertEquals("999 B", AppUtils.formatSize(999, true));
        assertEquals("1.5 kB", AppUtils.formatSize(1500, true));
        assertEquals("1.5 KiB", AppUtils.formatSize(1536, false));
        assertEquals("5.0 GB", AppUtils.formatSize(5000000000L, true));

        // For S3-hosted mixtapes a bare key gets the S3 media bucket's address prepended;
        // otherwise the URL is used as given.
        assertEquals("https://mixtapes-media.s3.amazonaws.com/albums/145/track01_lo.mp3",
                AppUtils.getDownloadUrl(true, "albums/145/track01_lo.mp3"));
        String url = "http://music-host.example/music/albums/139/track01_lo.mp3";
        assertEquals(url, AppUtils.getDownloadUrl(false, url));
    }

    /** A like goes through StatsService to the backend, which counts it for the album. */
    @Test
    public void trackStatCountsOnTheServer() throws Exception {
        // The like count for album 120 before the stat is sent; the test then waits for exactly
        // one more.
        final int before = backend.getStat(120, "likes");
        AppUtils.trackStat(app, StatsService.likesStat, "120");
        // trackStat only starts StatsService; running it here is what sends the request.
        runStarted(StatsService.class);
        until(() -> backend.getStat(120, "likes") == before + 1);
    }

    /** The player's play log, as MusicPlayerActivity builds it, reaches the play log table. */
    @Test
    public void sendLogStoresThePlayLog() throws Exception {
        final int before = backend.getPlayLogs().size();
        // Filled in field by field as MusicPlayerActivity fills it, then sent as Gson JSON.
        ElasticSearch log = new ElasticSearch();
        log.setAlbum("145");
        log.setAlbumStream(true);
        log.setDate(AppUtils.formatDate(new Date()));
        log.setSongs("14502");
        User user = new User();
        user.setPlatform("android");
        user.setVersion("72");
        Location location = new Location();
        location.setLatitude(40.7);
        location.setLongitude(-74.0);
        user.setLocation(location);
        log.setUser(user);
        AppUtils.sendLog(app, new Gson().toJson(log));
        until(() -> backend.getPlayLogs().size() == before + 1);
        // The backend keeps each log as a JSON string, so the checks also pin the serialized field
        // names, nested user and location included.
        JSONObject stored = new JSONObject(backend.getPlayLogs().get(before));
        assertEquals("145", stored.getString("album"));
        assertEquals("14502", stored.getString("songs"));
        assertTrue(stored.getBoolean("albumStream"));
        assertEquals("android", stored.getJSONObject("user").getString("platform"));
        assertEquals(-74.0, stored.getJSONObject("user").getJSONObject("location").getDouble("longitude"), 0);
    }

    /** Topics: the first start subscribes all four; switching announcements off in settings leaves two. */
    @Test
    public void topicsFollowFirstStartAndSettings() throws Exception {
        // getInstance returns one shared instance, so topics left by earlier tests are removed
        // first.
        final FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        for (String t : fcm.getTopics()) fcm.unsubscribeFromTopic(t);

        Robolectric.buildActivity(SplashActivity.class).setup();
        runStarted(SubscribeIntentService.class);
        final List<String> all = Arrays.asList("mixtape", "announcement", "others", "news");
        // equals against a LinkedHashSet is set equality, so the order of subscription does not
        // matter.
        until(() -> fcm.getTopics().equals(new LinkedHashSet<>(all)));

        SettingsNotificationsActivity settings = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.list_view);
        // The item at position 1 turns announcements off, which also drops "others" and leaves
        // mixtape and news.
        list.performItemClick(null, 1, 1);
        runStarted(SubscribeIntentService.class);
        until(() -> fcm.getTopics().equals(new LinkedHashSet<>(Arrays.asList("mixtape", "news"))));
        // The switch is also saved in AppPreferences.
        assertFalse(new AppPreferences(app).isAnnouncementNotificationEnabled());
    }

    /**
     * The mixtape screen's backdrop (a mixtape handed on with its tracks, so not fetched again): an image its host
     * doesn't have is loaded from the S3 copy.
     */
    @Test
    public void backdropFallsBackToS3() throws Exception {
        // The mixtape arrives with its tracks, so the screen does not fetch it; its hi-res image
        // points at a host that lacks the file.
        String json = "{\"id\":120,\"album_title\":\"Harbor Lights 2\",\"album_artist\":\"Kaze Marlow\","
                + "\"hosted_by\":\"DJ Halcyon\",\"uploaded\":\"2024-03-16 12:00:00\",\"file_source\":\"amazons3\","
                + "\"image_hi_res\":\"http://music-host.example/albums/120/cover_hi.jpg\",\"songs_by_album_id\":[{\"id\":12001,"
                + "\"album_id\":120,\"track_number\":1,\"title\":\"Heads Up\",\"artist\":\"Kaze Marlow\",\"status\":1,"
                + "\"url_lo_qual\":\"albums/120/track01_lo.mp3\",\"url_hi_qual\":\"albums/120/track01_hi.mp3\"}]}";
        MixtapeActivity screen = Robolectric.buildActivity(MixtapeActivity.class,
                new Intent(app, MixtapeActivity.class).putExtra(MixtapeActivity.extraMixtape, json)).setup().get();
        final ImageView backdrop = (ImageView) screen.findViewById(R.id.backdrop);
        until(() -> {
            Drawable d = backdrop.getDrawable();
            // Glide may wrap the image in a cross-fade TransitionDrawable, where layer 1 is the
            // new image; a GlideBitmapDrawable there means a bitmap was loaded, here from the S3
            // copy.
            if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
            return d instanceof GlideBitmapDrawable;
        });
    }
}
