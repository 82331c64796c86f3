/*
 * Robolectric tests that drive the app's screens against a LocalServer. Home's tiles lead to a
 * mixtape, its tracks to the player, the drawer to the radio and the mixtape's button to the
 * download screen. The screens start services but nothing runs them on its own, so after each step
 * host() feeds the recorded start intents to the one MusicPlayerService controller and to new
 * StatsService instances, and returns the stats those carry. State is shared across helpers and
 * tests: install() must build and bind the player service before any screen opens, start() records
 * every screen for close() to tear down, and Volumes.dirs stands in for the device's storage
 * volumes. Checks read the service's MediaPlayer source, its notification, the server's counters
 * and logs, Realm, and the shadow DownloadManager's requests.
 */
package galmerex.com.mixtapes;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.google.android.gms.location.FusedLocationProviderApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import galmerex.com.mixtapes.android.MusicPlayerService;
import galmerex.com.mixtapes.android.StatsService;
import galmerex.com.mixtapes.model.Subscription;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.model.stat.Download;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.view.CommentsActivity;
import galmerex.com.mixtapes.view.DownloadMixtapeActivity;
import galmerex.com.mixtapes.view.HomeActivity;
import galmerex.com.mixtapes.view.MixtapeActivity;
import galmerex.com.mixtapes.view.MusicPlayerActivity;
import galmerex.com.mixtapes.view.RadioActivity;
import galmerex.com.mixtapes.view.TracksActivity;
import io.realm.Realm;
import server.Catalogue;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newer player and its service, opened from a mixtape's or a search's track list; the radio; a mixtape's tracks
 * queued with the system's DownloadManager from the mixtape screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerRadioDownloadsTest.Volumes.class)
public class PlayerRadioDownloadsTest {

	/**
	 * The prefix shared by the album track urls the server hands out; the expected urls add the
	 * album id and the file name, e.g. "120/track02_lo.mp3".
	 */
	private static final String S3 = "https://mixtapes-media.s3.amazonaws.com/albums/";
	private LocalServer server;
	/**
	 * Set by open(), so a later test step can pick another track from the same mixtape screen.
	 */
	private MixtapeActivity tape;

	/** Length of every track the host's MediaPlayer plays. */
	private static final int LENGTH = 60000;
	/**
	 * Every activity controller start() built, so close() can pause, stop and destroy each one.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Created fresh in install(). Its binder is what binding to the player returns, and host()
	 * feeds it the start intents, so screens and test share this one instance.
	 */
	private static ServiceController<MusicPlayerService> player;

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static MediaPlayer media() {
		return player.get().getMediaPlayer();
	}

	/** The url the service's MediaPlayer plays, or null. */
	private static String playing() {
		// The shadow's DataSource keeps the url in a private field that is read by reflection. A
		// paused or stopped player gives null, so assertNull(playing()) means that nothing is
		// sounding.
		return media().isPlaying() ? ReflectionHelpers.getField(shadowOf(media()).getDataSource(), "dataSource") : null;
	}

	private static Notification notification() {
		// The player's notification is read by its id 1001. It is null once cancelled, which the
		// first test checks after the close action.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
	}

	/** Taps the notification's action: its intent reaches the service. */
	private static void action(int i) throws Exception {
		// Sending the PendingIntent only records a service start. host() then runs that start on
		// the service, and 200 ms of looper time lets it act. The tests use index 0 for previous,
		// 1 for pause and resume, 2 for next and 3 for close; on the radio, index 1 is Close.
		notification().actions[i].actionIntent.send();
		host();
		idle(200);
	}

	/** The host runs the services the app started: the player with its intent, and StatsService (named in the answer). */
	private static List<String> host() {
		// Each StatsService start adds one entry of the form "stat albumId", e.g. "streams 131".
		List<String> stats = new ArrayList<>();
		// Drains all recorded service starts in order, including any the running services start
		// themselves, until none are left.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			String cls = i.getComponent().getClassName();
			// startCommand(0, 1) runs the intent with flags 0 and start id 1 on the shared
			// service.
			if (cls.equals(MusicPlayerService.class.getName())) player.withIntent(i).startCommand(0, 1);
			if (cls.equals(StatsService.class.getName())) {
				stats.add(i.getStringExtra(StatsService.statExtra) + " " + i.getStringExtra(StatsService.albumIdExtra));
				// Each stat gets its own created service, and starting it is what sends the stat
				// on to the server.
				Robolectric.buildService(StatsService.class, i).create().startCommand(0, 1);
			}
		}
		return stats;
	}

	/** Waits for the condition; the main looper's time passes as the real time does. */
	private static void until(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds: 50 ms of looper time plus 50 ms of real sleep, so roughly 10 s of
		// each. The sleep lets the server and network threads answer, and the idle then runs what
		// they posted back.
		for (int i = 0; i < 200; i++) {
			idle(50);
			if (condition.call()) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every message that comes due on
		// the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start and resume. The controller is kept so the
		// screen can be torn down after the test.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** The screen the last one started, opened with its intent. */
	private static <T extends Activity> T next(Class<T> cls) {
		// Each call takes the next recorded start off the queue, so calls must match the order in
		// which the app started screens.
		Intent i = shadowOf(app()).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(cls.getName())) fail("started " + i);
		return start(cls, i);
	}

	private static HomeActivity home() {
		return start(HomeActivity.class, new Intent(app(), HomeActivity.class));
	}

	/** Taps the list's row whose view textId reads text (bound by the list's adapter). */
	private static void tap(Activity a, int textId, String text) throws Exception {
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
		// The rows arrive asynchronously from the server, so the helper waits for at least one.
		until(() -> rv.getAdapter().getItemCount() > 0);
		RecyclerView.Adapter adapter = rv.getAdapter();
		for (int p = 0; p < adapter.getItemCount(); p++) {
			// Every position gets a fresh holder that is created and bound off screen, so rows
			// past the visible ones can be tapped too; the click reaches the listener the adapter
			// set while creating or binding.
			RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(p));
			adapter.bindViewHolder(h, p);
			TextView tv = (TextView) h.itemView.findViewById(textId);
			// contentEquals compares the CharSequence itself, so styled text still matches. The
			// first matching row is the one tapped.
			if (tv != null && text.contentEquals(tv.getText())) {
				h.itemView.performClick();
				return;
			}
		}
		fail("no row " + text);
	}

	/** A fresh install: an empty Realm, the player service to bind, a MediaPlayer that plays what the server serves. */
	@Before
	public void install() throws Exception {
		// animations off, as on a test device: one left endless (the progress circle's arc starts 150 ms after show(),
		// even when hide() came between) would run its frames at once and move the clock past the track's end
		ValueAnimator.setDurationScale(0);
		// A new server for each test, with its own counters, logs and radio history.
		server = LocalServer.start();
		// Realm's static cache of stores is cleared by reflection, so this test's default Realm
		// holds none of an earlier test's users, favourites or downloads.
		ReflectionHelpers.<Map<?, ?>>getStaticField(Realm.class, "STORES").clear();
		// and the play logs' Volley queue: one of an earlier test holds back requests to a url whose answer that test's
		// end dropped from the main thread
		ReflectionHelpers.setStaticField(AppUtils.class, "requestQueue", null);
		// The service must exist before any screen binds, because the binder registered next is
		// taken from this instance.
		player = Robolectric.buildService(MusicPlayerService.class).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicPlayerService.class),
				player.get().onBind(null));
		// The provider asks the server with a HEAD request whether each url exists. A 200 gives a
		// 60 000 ms track with 100 ms of preparation; any other status or an IOException gives
		// null, so that source has no media info.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(ReflectionHelpers.<String>getField(ds, "dataSource")).openConnection();
				c.setRequestMethod("HEAD");
				return c.getResponseCode() == 200 ? new ShadowMediaPlayer.MediaInfo(LENGTH, 100) : null;
			} catch (IOException e) {
				return null;
			}
		});
		// Two volumes under the cache dir, "emulated" first and "sdcard" second, each ending in
		// the app's files folder. The download tests expect setting 0 to use the first volume and
		// setting 1 the second.
		String files = "/Android/data/com.GalmeRex.Mixtapes/files";
		Volumes.dirs = new File[] {new File(app().getCacheDir(), "emulated" + files), new File(app().getCacheDir(), "sdcard" + files)};
	}

	/** Ends what the test opened (screens stay on the event bus otherwise). */
	@After
	public void close() {
		// Pause, stop and destroy in the lifecycle's order, so each screen unregisters what it
		// registered.
		for (ActivityController<?> c : opened) c.pause().stop().destroy();
		opened.clear();
		// player stays null if install() failed before creating it.
		if (player != null) player.destroy();
		// Undoes the fixed location the stream-log test sets, so later tests see none.
		FusedLocationProviderApi.setLastLocation(null);
	}

	/** Home's tile, then the mixtape's track; the host runs the service the player starts and binds. */
	private MusicPlayerActivity open(String title, String track) throws Exception {
		tap(home(), R.id.tv_title, title);
		tape = next(MixtapeActivity.class);
		return play(tape, R.id.tv_title, track);
	}

	private static MusicPlayerActivity play(Activity list, int id, String track) throws Exception {
		tap(list, id, track);
		MusicPlayerActivity p = next(MusicPlayerActivity.class);
		// still marquees: Robolectric runs their frames at once, moving its clock on
		p.findViewById(R.id.tv_title).setSelected(false);
		p.findViewById(R.id.tv_artist).setSelected(false);
		// Runs the service start the player screen made. The 1200 ms then covers the 100 ms
		// preparation, the start of playback and the screen's update from the service.
		host();
		idle(1200);
		return p;
	}

	@Test
	public void theServicePlaysTheChosenTrackAndItsNotificationControlsIt() throws Exception {
		MusicPlayerActivity p = open("Harbor Lights 2", "Heavy Ghosts");
		// Heavy Ghosts is album 120's second file at low quality.
		assertEquals(S3 + "120/track02_lo.mp3", playing());
		assertEquals("Heavy Ghosts", notification().extras.getCharSequence("android.title").toString());
		action(1);
		// The first tap on action 1 pauses and the second resumes; action 2 then moves on to the
		// third file.
		assertNull(playing());
		action(1);
		action(2);
		assertEquals(S3 + "120/track03_lo.mp3", playing());
		assertEquals("Second Monday", text(p, R.id.tv_title));
		// Looper time moves on by the whole 60 000 ms track length, so the third track ends and
		// nothing plays.
		idle(LENGTH);
		assertNull(playing());
		action(0);
		// From the ended third track, action 0 goes back to the second.
		assertEquals(S3 + "120/track02_lo.mp3", playing());
		// its tap opens the player on what plays, which goes on
		MusicPlayerActivity again = start(MusicPlayerActivity.class, shadowOf(notification().contentIntent).getSavedIntent());
		idle(1200);
		assertEquals("Heavy Ghosts", text(again, R.id.tv_title));
		// The second track restarted just before and 1200 ms have passed, so 1200 / 1000 = 1 s in
		// integer division; the reopen did not restart it.
		assertEquals(1, media().getCurrentPosition() / 1000);
		action(3);
		// Close finishes both player screens and cancels the notification.
		assertTrue(p.isFinishing() && again.isFinishing());
		assertNull(notification());
	}

	@Test
	public void thePlayerShowsAndControlsWhatPlays() throws Exception {
		MusicPlayerActivity p = open("Harbor Lights 2", "Heavy Ghosts");
		TabLayout tabs = (TabLayout) p.findViewById(R.id.tabs);
		assertEquals("List Music Info", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
		// The middle tab of the three is the one selected on opening.
		assertEquals(1, tabs.getSelectedTabPosition());
		idle(3000);
		// The duration shows the track's 60 000 ms as 1:00.
		assertEquals("0:03 1:00", text(p, R.id.tv_elapsed_time) + " " + text(p, R.id.tv_duration));
		// The buffering callback is called directly, and the bar's secondary progress must show
		// the same 40.
		player.get().onBufferingUpdate(media(), 40);
		SeekBar bar = (SeekBar) p.findViewById(R.id.sb_player);
		assertEquals(40, bar.getSecondaryProgress());
		// Half of the bar on a 60 s track: the seek lands at 30 s, which the check reads back as
		// 30 000 / 1000 = 30.
		bar.setProgress(50);
		p.onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertEquals(30, media().getCurrentPosition() / 1000);
		// The first tap pauses; the second resumes before a row of the list tab is tapped.
		p.findViewById(R.id.btn_play_pause).performClick();
		assertNull(playing());
		p.findViewById(R.id.btn_play_pause).performClick();
		tap(p, R.id.tv_track_title, "Heads Up");
		idle(200);
		assertEquals(S3 + "120/track01_lo.mp3", playing());
		assertEquals("Heads Up", text(p, R.id.tv_title));
		// the artist's info found by the mixtape's artist name
		until(() -> text(p, R.id.tv_info_website).equals("http://kazemarlow.example"));
		// The player asks for a permission with request code 1.
		assertEquals(1, shadowOf(p).getLastRequestedPermission().requestCode);
	}

	/** The play logs the server got for the album (a screen of another test class may send its own meanwhile). */
	private List<String> logs(int album) {
		List<String> logs = new ArrayList<>();
		for (String log : server.getBackend().getPlayLogs()) {
			// Only logs that begin with this album's JSON prefix are kept, so other screens' logs
			// are left out.
			if (log.startsWith("{\"album\":\"" + album + "\"")) logs.add(log);
		}
		return logs;
	}

	@Test
	public void aTrackStartCountsOneStreamAndLogsEachStartWithTheLocation() throws Exception {
		// The location permission is granted and a fixed last location is set, so the log must
		// carry 52.5 and 13.25.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location("gps");
		here.setLatitude(52.5);
		here.setLongitude(13.25);
		FusedLocationProviderApi.setLastLocation(here);
		// Baselines are read first, because the server keeps its counters across tests.
		int streams = server.getBackend().getStat(131, "streams");
		int logs = logs(131).size();
		MusicPlayerActivity p = open("Mirror Talk", "Same Team");
		// The first track start sends exactly one stat, a stream for album 131, and the screen
		// shows the count raised by one.
		assertEquals(Arrays.asList("streams 131"), host());
		assertTrue(text(p, R.id.tv_info_streams).endsWith(" " + (streams + 1)));
		// Moving to the next track starts no further stat, but it still sends a play log; hence
		// two logs but one stream in the wait below.
		p.playNext(null);
		idle(200);
		assertEquals(Collections.emptyList(), host());
		until(() -> logs(131).size() == logs + 2 && server.getBackend().getStat(131, "streams") == streams + 1);
		List<String> sent = logs(131).subList(logs, logs + 2);
		// The first log must have album 131 marked as an album stream, a UTC date of the form
		// yyyy-MM-ddTHH:mm:ssZ, the first song, a user object and the location.
		assertTrue(sent.get(0).matches("\\{\"album\":\"131\",\"albumStream\":true,\"date\":\"[-0-9]{10}T[:0-9]{8}Z\","
				+ "\"songs\":\"13101\",\"user\":.*\"location\":\\{\"latitude\":52.5,\"longitude\":13.25}}}"));
		assertTrue(sent.get(1).contains("\"songs\":\"13102\""));
	}

	@Test
	public void aLikeCountsOnceHereAndOnTheServerAndAdsShowOnlyWithoutASubscription() throws Exception {
		int likes = server.getBackend().getStat(142, "likes");
		MusicPlayerActivity p = open("Stained Glass", "Northern Avenue");
		// the artist's info found by the mixtape's info id
		until(() -> text(p, R.id.tv_info_website).equals("http://novadelacroix.example"));
		View like = p.findViewById(R.id.btn_like);
		// A like disables the button at once, and the likes count on screen is raised by one.
		like.performClick();
		assertFalse(like.isEnabled());
		assertTrue(text(p, R.id.tv_info_likes).endsWith(" " + (likes + 1)));
		// Stats arrive in the order they were started: the stream from opening, then the like.
		assertEquals(Arrays.asList("streams 142", "likes 142"), host());
		until(() -> server.getBackend().getStat(142, "likes") == likes + 1);
		// Without a subscription the ad shows.
		assertEquals(View.VISIBLE, p.findViewById(R.id.ad_view).getVisibility());
		Subscription paid = new Subscription();
		paid.setPremium(true);
		// A premium subscription is stored before a second track of the same mixtape is opened.
		new AppPreferences(app()).setSubscription(paid);
		View again = play(tape, R.id.tv_title, "Hollow Thunder").getWindow().getDecorView();
		// The like stays disabled on the new player for the already liked mixtape, and the ad is
		// gone.
		assertFalse(again.findViewById(R.id.btn_like).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.ad_view).getVisibility());
	}

	/** Taps More, then the popup's item titled title. */
	private static void more(MusicPlayerActivity p, String title) {
		// The popup opens in its own window, the last root registered with WindowManagerGlobal.
		// Its first children are followed down to the ListView.
		p.findViewById(R.id.btn_more).performClick();
		String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
		View v = WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]);
		while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
		ListView lv = (ListView) v;
		for (int i = 0; i < lv.getCount(); i++) {
			// Every item with that title is clicked, and the loop does not stop at the first.
			if (((MenuItem) lv.getItemAtPosition(i)).getTitle().equals(title)) lv.performItemClick(null, i, i);
		}
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void itsActionsFavouriteAddToAPlaylistShareAndComment() throws Exception {
		MusicPlayerActivity p = open("Footnotes", "Same Team");
		more(p, "Add to favorites");
		// Adding the same mixtape twice stores it once and toasts the second time.
		more(p, "Add to favorites");
		assertEquals("Already in your favorites", ShadowToast.getTextOfLatestToast());
		User user = Realm.getDefaultInstance().where(User.class).equalTo("signedIn", true).findFirst();
		assertEquals(1, user.getFavoriteMixtapes().size());
		assertEquals(143, user.getFavoriteMixtapes().get(0).getId());
		// Two rounds of picking the same playlist: the first adds the track, the second finds it
		// already there.
		for (String toast : new String[] {"Added to Mix.Hiphop", "Already in Mix.Hiphop"}) {
			more(p, "Add to playlist");
			assertEquals("Mix.Hiphop", dialog().getListView().getAdapter().getItem(0));
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		assertEquals(14302, user.getPlaylists().get(0).getTracks().get(0).getId());
		p.findViewById(R.id.btn_share).performClick();
		// The share dialog's first entry starts a chooser that wraps the real send intent.
		dialog().getListView().performItemClick(null, 0, 0);
		Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Same Team by Quill Banks |"));
		// The comments screen gets the mixtape's id as an extra; the view argument may be null.
		p.navigateToCommentsActivity(null);
		Intent comments = shadowOf(app()).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(143, comments.getIntExtra(CommentsActivity.EXTRA_MIXTAPE_ID, 0));
	}

	@Test
	public void aPlaylistsTracksPlayFromTheirAlbumsSource() throws Exception {
		// Opens the track search for this query; its row is then tapped by the artist text.
		home().openTracksActivity(Track.TYPE_TRACK, "Heads Up");
		MusicPlayerActivity p = play(next(TracksActivity.class), R.id.tv_artist, "Kaze Marlow & Bishop Larue");
		until(() -> (S3 + "120/track01_lo.mp3").equals(playing()));
		until(() -> text(p, R.id.tv_info_website).equals("http://kazemarlow.example"));
		more(p, "Add to favorites");
		// Here, Add to favorites must show no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
		p.playNext(null);
		// The next track of this track list comes from another album and plays from that album's
		// own host.
		until(() -> "http://music-host.example/music/albums/117/track03_lo.mp3".equals(playing()));
		// Plays from a track list start no stats.
		assertEquals(Collections.emptyList(), host());
	}

	private static String songs(RadioActivity r) {
		return text(r, R.id.tv_playing_song_title) + "|" + text(r, R.id.tv_playing_song_artist) + "|"
				+ text(r, R.id.tv_previous_song_title) + "|" + text(r, R.id.tv_previous_song_artist);
	}

	private String songs() {
		// Index 0 of the radio's history is the current song and index 1 the one before.
		Catalogue.Track now = server.getRadio().history().get(0), before = server.getRadio().history().get(1);
		return now.song + "|" + now.artist + "|" + before.song + "|" + before.artist;
	}

	@Test
	public void theRadioPlaysTheStationAndShowsItsSongs() throws Exception {
		// taps before the service connects (onStart binds it) do nothing
		ActivityController<RadioActivity> early = Robolectric.buildActivity(RadioActivity.class).create();
		early.get().play(null);
		early.get().share(null);
		early.get().tweet(null);
		early.destroy();
		// The station moves on before the screen opens, so there is a previous song to show.
		server.getRadio().next();
		((NavigationView) home().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_radio, 0);
		RadioActivity r = next(RadioActivity.class);
		host();
		idle(300);
		assertEquals("http://stream.radio.co/YOUR_STATION_ID/listen", playing());
		until(() -> songs(r).equals(songs()));
		server.getRadio().next();
		// After 30 s of looper time the screen must have picked up the song the station moved to.
		idle(30000);
		until(() -> songs(r).equals(songs()));
		r.findViewById(R.id.btn_play_pause).performClick();
		assertNull(playing());
		r.findViewById(R.id.btn_play_pause).performClick();
		idle(300);
		assertEquals("http://stream.radio.co/YOUR_STATION_ID/listen", playing());
		Catalogue.Track now = server.getRadio().current();
		r.share(null);
		Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to " + now.song + " by " + now.artist + " |"));
		r.tweet(null);
		assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text=Listening%20to%20"));
		assertEquals(RadioActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("Pause Close", notification().actions[0].title + " " + notification().actions[1].title);
		// On the radio, Close is action 1, and it finishes the radio screen.
		action(1);
		assertTrue(r.isFinishing());
	}

	/** The device's volumes as getExternalFilesDirs gives them (the app's folder on each). */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class Volumes extends ShadowContextImpl {
		/**
		 * Read by the shadow on every call. install() resets it, and one test sets a single null
		 * volume.
		 */
		static File[] dirs;

		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			return dirs;
		}
	}

	/** The mixtape's screen from Home, with both settings (storage location, quality) set to setting. */
	private static DownloadMixtapeActivity downloads(String title, int setting) throws Exception {
		HomeActivity home = home();
		// Both settings take the same value: 0 leads to the first volume and "_lo" files, 1 to the
		// second volume and "_hi" files.
		new AppPreferences(app()).setStorageLocation(setting);
		new AppPreferences(app()).setImageQuality(setting);
		tap(home, R.id.tv_title, title);
		MixtapeActivity m = next(MixtapeActivity.class);
		// The download button appears only once the mixtape has loaded.
		until(() -> m.findViewById(R.id.fab_download).getVisibility() == View.VISIBLE);
		m.findViewById(R.id.fab_download).performClick();
		return next(DownloadMixtapeActivity.class);
	}

	/** Taps the Download button. */
	private static void download(DownloadMixtapeActivity d) {
		// The Download button is the last child of the list's parent.
		ViewGroup screen = (ViewGroup) d.findViewById(R.id.recycler_view).getParent();
		screen.getChildAt(screen.getChildCount() - 1).performClick();
	}

	private static ShadowDownloadManager manager() {
		return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private String request(long id, String folder) {
		ShadowDownloadManager.ShadowRequest r = shadowOf(manager().getRequest(id));
		// The destination is shown relative to the folder, e.g.
		// ".../emulated/Mix.Hiphop/ChalkOutlines/Faded%20Compass.mp3" becomes
		// "Faded%20Compass.mp3".
		return r.getUri() + " > " + r.getDestination().toString().replace(Uri.fromFile(new File(app().getCacheDir(), folder)) + "/", "");
	}

	/** The system tells of a finished download. */
	private static void complete(long id, int status) {
		// The status must be set before the broadcast, because the app reads it when the broadcast
		// arrives.
		shadowOf(manager().getRequest(id)).setStatus(status);
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void queuesTheChosenReadyTracksIntoTheAlbumsFolder() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int count = server.getBackend().getStat(140, "downloads");
		DownloadMixtapeActivity d = downloads("Chalk Outlines", 0);
		// Three tracks are listed, but only two are queued below, so one of them is not ready to
		// download.
		assertEquals(3, ((RecyclerView) d.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		MenuBuilder menu = new MenuBuilder(d);
		d.onCreateOptionsMenu(menu);
		// The first toggle leaves nothing selected: Download then queues nothing and shows no
		// toast, so the sum is 0.
		d.onOptionsItemSelected(menu.findItem(R.id.action_toggle));
		download(d);
		assertEquals(0, manager().getRequestCount() + ShadowToast.shownToastCount());
		d.onOptionsItemSelected(menu.findItem(R.id.action_toggle));
		download(d);
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());
		assertEquals(2, manager().getRequestCount());
		String s3 = "https://mixtapes-media.s3.amazonaws.com/albums/140/";
		// Requests get ids 0 and 1 in the order the tracks were queued.
		assertEquals(s3 + "track01_lo.mp3 > Faded%20Compass.mp3", request(0, "emulated/Mix.Hiphop/ChalkOutlines"));
		assertEquals(s3 + "track02_lo.mp3 > Electric%20Stairwell.mp3", request(1, "emulated/Mix.Hiphop/ChalkOutlines"));
		assertEquals(Arrays.asList("downloads 140"), host());
		until(() -> server.getBackend().getStat(140, "downloads") == count + 1);
		complete(0, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("1 track downloaded", ShadowToast.getTextOfLatestToast());
		complete(1, DownloadManager.STATUS_FAILED);
		// The failed download adds no toast, so the count stays at 2: "Download started" and "1
		// track downloaded".
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void theDownloadStatCountsOncePerMixtapeIn24Hours() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DownloadMixtapeActivity d = downloads("Porch Light", 0);
		download(d);
		assertEquals(Arrays.asList("downloads 141"), host());
		// One day is 24 × 60 × 60 × 1000 = 86 400 000 ms.
		long day = 24 * 60 * 60 * 1000L;
		// Recorded 0 ms ago and one minute short of a day, the download sends no stat; exactly one
		// day old, it sends the stat again.
		for (long ago : new long[] {0, day - 60000, day}) {
			// the recorded download, dated back
			Realm realm = Realm.getDefaultInstance();
			realm.beginTransaction();
			// The recorded download of album 141 is backdated inside a Realm transaction.
			realm.where(Download.class).equalTo("albumId", 141).findFirst().setDate(new Date(System.currentTimeMillis() - ago));
			realm.commitTransaction();
			download(d);
			assertEquals(ago == day ? Arrays.asList("downloads 141") : Collections.emptyList(), host());
		}
	}

	@Test
	public void theFolderAndQualityFollowTheSettingsAfterThePermission() throws Exception {
		DownloadMixtapeActivity d = downloads("Stained Glass", 1);
		download(d);
		// Without the storage permission nothing is queued, and the screen asks for it instead.
		assertEquals(0, manager().getRequestCount());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The grant is passed back under request code 1, which starts the queued downloads.
		d.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// All five tracks are queued as "_hi" files in the second volume's folder, matching
		// setting 1.
		assertEquals(5, manager().getRequestCount());
		assertEquals("https://mixtapes-media.s3.amazonaws.com/albums/142/track01_hi.mp3 > Northern%20Avenue.mp3",
				request(0, "sdcard/Mix.Hiphop/StainedGlass"));
		// A single null volume makes the next download show the no-storage toast.
		Volumes.dirs = new File[] {null};
		download(d);
		assertEquals("No SD card or storage available", ShadowToast.getTextOfLatestToast());
	}
}
