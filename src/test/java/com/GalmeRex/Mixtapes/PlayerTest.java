/*
 * Robolectric tests of MusicPlayer, the track lists that start it, and myPlayService, with
 * ShadowMediaPlayer standing in for the streaming player and the main looper's clock advanced by
 * hand. A test usually reaches the player through play, which goes list, then track list, then
 * player. It then calls serve, which takes the last service Intent the app started and builds the
 * service from it. Timings are checked by advancing the clock with idle. serve keeps the running
 * service and its MediaInfo in fields, destroying the previous service before creating the next.
 * After each test the serial executor is drained and the main looper run, so no late task posts
 * into the following test.
 */
package com.GalmeRex.Mixtapes;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.widget.FacebookDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's player, the track lists that feed it and its streaming service (the host's MediaPlayer), against the local server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Its shadow holds the queues of started and stopped services that serve and the assertions
	 * read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * At most one service runs at a time: serve destroys this one before building the next.
	 */
	private ServiceController<myPlayService> svc;
	/**
	 * Describes the track the last serve registered; tests schedule buffer underruns on it.
	 */
	private ShadowMediaPlayer.MediaInfo media;

	@Before
	public void startServer() {
		LocalServer.start();
	}

	@After
	public void noFacebookApp() throws Exception {
		// Resets the share-dialog flag that one test turns on.
		FacebookDialog.setCanPresentShareDialog(false);
		// the players' info tasks end within their test: a late one would post into the next
		FutureTask<Void> done = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(10, TimeUnit.SECONDS);
		// The finished tasks post their results to the main looper, which is run here while this
		// test's views still exist.
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The player, as a device shows it: the pager makes its pages at the first
	 * layout, before the cover and artist info arrive (the local server answers sooner than Robolectric's first frame).
	 */
	private static MusicPlayer player(Intent intent) {
		List<Runnable> held = new ArrayList<>();
		// The same holding of AsyncTasks as in the favourites tests: queued during setup, then run
		// in order on the serial executor once the pages exist.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MusicPlayer p = Robolectric.buildActivity(MusicPlayer.class, intent).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		return p;
	}

	/** From a list screen: the mixtape titled "... - tape", then its track as the track list starts it. */
	private static MusicPlayer play(Class<? extends Activity> list, String tape, int track) throws Exception {
		Activity l = Robolectric.buildActivity(list).setup().get();
		final ListView lv = (ListView) l.findViewById(R.id.main_listView);
		Wait.until(() -> lv.getAdapter() != null);
		int row = 0;
		while (!((MixtapeItem) lv.getAdapter().getItem(row)).get_title().contains(" - " + tape)) row++;
		lv.performItemClick(null, row, row);
		Activity tracks = Robolectric.buildActivity(TrackListing.class, shadowOf(l).getNextStartedActivity()).setup().get();
		final ListView tl = (ListView) tracks.findViewById(R.id.track_listView);
		Wait.until(() -> tl.getAdapter() != null);
		tl.performItemClick(null, track, track);
		return player(shadowOf(tracks).getNextStartedActivity());
	}

	/** Points the JVM's proxies at a server that answers every request with this page; LocalServer.start() points them back. */
	private static HttpServer page(String html) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address; a backlog of 0 means
		// the default.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", x -> {
			// The body is sent as UTF-8 bytes and its byte count is the declared length, so
			// non-ASCII text is not cut short.
			byte[] b = html.getBytes("UTF-8");
			x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		// Only the http.proxyPort property is changed, to this server's chosen port.
		System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
		return s;
	}

	/** Runs the service as the host would: the one stopped is destroyed, the one started last is created. */
	private String[] serve(int ms) {
		Intent i = null;
		// Keeps only the last started service Intent, so after a skip the previous track's start
		// is ignored; if none was started, i stays null and the next line throws, so serve must
		// follow a player start.
		for (Intent n; (n = shadowOf(app).getNextStartedService()) != null; ) i = n;
		while (shadowOf(app).getNextStoppedService() != null) ;
		String[] a = i.getStringArrayExtra("serviceArray");
		// MediaInfo(ms, 300) gives the track a duration of ms and a 300 ms preparation delay,
		// registered under its mp3 link so the shadow player can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a[0]), media = new ShadowMediaPlayer.MediaInfo(ms, 300));
		if (svc != null) svc.destroy();
		// The service is created and sent one start command (flags 0, start id 1), as the host
		// does for a new start.
		svc = Robolectric.buildService(myPlayService.class, i).create().startCommand(0, 1);
		return a;
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs each task that falls due, such as
		// the player's periodic progress updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String info(MusicPlayer p, String start) throws Exception {
		final TextView tv = (TextView) p.findViewById(R.id.pl3_tvWiki);
		// Polls until the info page's text starts with the prefix, then returns the whole text.
		Wait.until(() -> tv.getText().toString().startsWith(start));
		return tv.getText().toString();
	}

	/** Taps Share, then the popup's item. */
	private static void share(MusicPlayer p, int item) {
		// The Share button is taken to be the last child of the header two levels above the
		// track-number view.
		ViewGroup header = (ViewGroup) p.findViewById(R.id.pl_tvTrackNos).getParent().getParent();
		header.getChildAt(header.getChildCount() - 1).performClick();
		// The popup opens as a new window; the last root view name belongs to the newest window,
		// and list finds its menu list.
		String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
		ListView lv = list(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]));
		for (int i = 0; i < lv.getCount(); i++) {
			// Each row is a MenuItem; every row whose id matches is clicked.
			if (((MenuItem) lv.getItemAtPosition(i)).getItemId() == item) lv.performItemClick(null, i, i);
		}
	}

	private static ListView list(View v) {
		// Depth-first search returning the first ListView found, or null when there is none.
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView lv = list(((ViewGroup) v).getChildAt(i));
			if (lv != null) return lv;
		}
		return null;
	}

	private static int image(MusicPlayer p) {
		// Reports which drawable resource made the play button's current image, so tests can tell
		// the play icon from the pause icon.
		return shadowOf(((ImageView) p.findViewById(R.id.ma_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensOnATrackWithItsPagesAndStreamsIt() throws Exception {
		MusicPlayer p = play(GetUploadMixtapes.class, "After Hours", 1);
		assertEquals("Winter Lanterns", text(p, R.id.ma_track));
		assertEquals("Tilly Vance", text(p, R.id.pl_tvDj));
		assertEquals("After Hours", text(p, R.id.pl_tvTitle));
		assertEquals(6, p.getIntent().getBundleExtra(Intent.EXTRA_INTENT).getInt("numberOfTracks"));
		String[] a = serve(9000);
		// Playback will stall for 500 ms once it reaches 1000 ms into the track.
		media.scheduleBufferUnderrunAtOffset(1000, 500);
		assertEquals("http://music-host.example/music/tape129/track02.mp3|Winter Lanterns|Tilly Vance|After Hours|"
				+ "http://music-host.example/music/tape129/coverart_lg.jpg", String.join("|", a));
		// Running only what is already pending leaves the player preparing: the spinner shows and
		// play is disabled.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, p.findViewById(R.id.loadingSpin).getVisibility());
		assertFalse(p.findViewById(R.id.ma_play).isEnabled());
		// After the 300 ms preparation delay the track is prepared and playing, shown as track 2
		// of 6.
		idle(300);
		assertEquals(View.INVISIBLE, p.findViewById(R.id.loadingSpin).getVisibility());
		assertTrue(p.findViewById(R.id.ma_play).isEnabled());
		assertEquals("2/6", text(p, R.id.pl_tvTrackNos));
		// 1000 ms of playback reaches the underrun, and the spinner returns while it buffers; 500
		// ms later play is enabled again.
		idle(1000);
		assertEquals(View.VISIBLE, p.findViewById(R.id.loadingSpin).getVisibility());
		assertFalse(p.findViewById(R.id.ma_play).isEnabled());
		idle(500);
		assertTrue(p.findViewById(R.id.ma_play).isEnabled());
		final ImageView cover = (ImageView) p.findViewById(R.id.pl2_ivCoverart);
		Wait.until(() -> cover.getDrawable() instanceof BitmapDrawable);

		ListView playlist = (ListView) p.findViewById(R.id.pl_lvTracklist);
		assertEquals(6, playlist.getAdapter().getCount());
		// Row 4 is the fifth track; the old service is stopped before the new one is started.
		playlist.performItemClick(null, 4, 4);
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertTrue(serve(9000)[0].endsWith("/tape129/track05.mp3"));
		assertEquals("Paper Compass", text(p, R.id.ma_track));
	}

	@Test
	public void startedWithoutItsTracksThePlayerCloses() {
		// as a device runs it: a screen that finishes in onCreate is destroyed without being started
		ActivityController<MusicPlayer> c = Robolectric.buildActivity(MusicPlayer.class).create();
		assertTrue(c.get().isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
		c.destroy();
	}

	@Test
	public void scrapedTitlesWithoutArtistOrLengthKeepTheirNamesForTheDownload() throws Exception {
		HttpServer s = page("<ul><li><input class=\"track-check\" value=\"9-1\"><h3>Kaze Marlow - Intro (1:05)</h3></li>"
				+ "<li><input class=\"track-check\" value=\"9-2\"><h3>Skit</h3></li>"
				+ "<li><input class=\"track-check\" value=\"9-3\"><h3>Kaze Marlow - Outro</h3></li>"
				+ "<li><input class=\"track-check\" value=\"9-4\"><h3>Kaze Marlow - Last Call (2:00)</h3></li></ul>");
		Bundle b = new Bundle();
		b.putString("link", "http://www.livemixtapes.com/mixtapes/9/odd-ends.html");
		b.putString("dj", "DJ Halcyon");
		b.putString("title", "Kaze Marlow - Odd Ends");
		b.putString("imglink", "http://www.livemixtapes.com/covers/tn_9.jpg");
		TrackListing tracks = Wait.start(TrackListing.class, b);
		final ListView tl = (ListView) tracks.findViewById(R.id.track_listView);
		Wait.until(() -> tl.getAdapter() != null);
		// The page server is stopped and the local server restarted once the track list has
		// loaded, so the download step reaches the local server.
		s.stop(0);
		LocalServer.start();
		tracks.onOptionsItemSelected(Wait.menu(tracks).findItem(R.id.action_download));
		ShadowLooper.idleMainLooper();
		// Confirms the download dialog, which then starts the download screen with the track
		// arrays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Bundle d = shadowOf(tracks).getNextStartedActivity().getBundleExtra(Intent.EXTRA_INTENT);
		// The artist prefix and the "(m:ss)" length are removed only when both are present; "Skit"
		// and the title without a length keep their full text.
		assertEquals("Intro|Skit|Kaze Marlow - Outro|Last Call", String.join("|", d.getStringArray("songs")));
		// Every track is given the same artist, including those whose title carried none.
		assertEquals("Kaze Marlow|Kaze Marlow|Kaze Marlow|Kaze Marlow", String.join("|", d.getStringArray("artist")));
	}

	@Test
	public void anAlbumPageThatCannotBeFetchedGivesNoTrack() {
		TracksContainer album = new TracksContainer("http://www.livemixtapes.com/mixtapes/999/missing.html");
		// The album page does not exist on the server, so parsing finds no track link.
		album.parseTracks();
		assertNull(album.getTc_trackLink());
	}

	@Test
	public void withoutANetworkItAsksForOne() throws Exception {
		MusicPlayer p = play(GetUploadMixtapes.class, "After Hours", 0);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the service started next shows a toast and is stopped.
		shadowOf(cm).setActiveNetworkInfo(null);
		serve(9000);
		ShadowLooper.idleMainLooper();
		assertEquals("Please connect to a network and try again!", ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(app).getNextStoppedService());

		// With every network removed, a new player shows the toast itself and starts no service.
		shadowOf(cm).clearAllNetworks();
		ShadowToast.reset();
		player(p.getIntent());
		assertEquals("Please connect to a network and try again!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void playsPausesSeeksAndSkips() throws Exception {
		MusicPlayer p = play(GetUploadMixtapes.class, "After Hours", 1);
		// A 20 s track: 2300 ms covers the 300 ms preparation and 2 s of playback, and 1000 ms
		// more reaches 3 s, shown as "0:03".
		serve(20000);
		idle(2300);
		// Buffering at 50% of a 20000 ms track sets the secondary progress to 10000.
		svc.get().onBufferingUpdate(null, 50);
		idle(1000);
		assertEquals("0:03", text(p, R.id.songCurrentDuration));
		assertEquals("0:20", text(p, R.id.songTotalDuration));
		SeekBar bar = (SeekBar) p.findViewById(R.id.seekBar1);
		assertEquals(20000, bar.getMax());
		assertEquals(3, bar.getProgress() / 1000);
		assertEquals(10000, bar.getSecondaryProgress());

		// While paused, 2 s pass without the time moving, and the button shows the play icon;
		// resuming for 1 s gives "0:04".
		p.findViewById(R.id.ma_play).performClick();
		idle(2000);
		assertEquals(R.drawable.btn_play, image(p));
		assertEquals("0:03", text(p, R.id.songCurrentDuration));
		p.findViewById(R.id.ma_play).performClick();
		idle(1000);
		assertEquals(R.drawable.btn_pause, image(p));
		assertEquals("0:04", text(p, R.id.songCurrentDuration));

		// a quick drag from a quarter to three quarters: the moves after the first are held back, the release seeks
		long t = SystemClock.uptimeMillis();
		// Touch positions are measured within the track area between the paddings, so 0.75 of it
		// means 0.75 of 20000 ms = 15000 ms, shown as "0:15".
		float left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight(), y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + width * 0.25f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, left + width * 0.5f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, left + width * 0.75f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + width * 0.75f, y, 0));
		idle(1000);
		assertEquals("0:15", text(p, R.id.songCurrentDuration));

		// Previous part-way through a track restarts it at "0:00"; a second Previous goes to the
		// track before.
		p.findViewById(R.id.ma_btnPrevious).performClick();
		idle(1000);
		assertEquals("0:00", text(p, R.id.songCurrentDuration));
		p.findViewById(R.id.ma_btnPrevious).performClick();
		assertTrue(serve(20000)[0].endsWith("/track01.mp3"));
		// Until the new service prepares, the time shows "--:--".
		assertEquals("--:--", text(p, R.id.songCurrentDuration));
		p.findViewById(R.id.ma_btnNext).performClick();
		assertTrue(serve(20000)[0].endsWith("/track02.mp3"));
		assertEquals("Winter Lanterns", text(p, R.id.ma_track));
	}

	@Test
	public void aFinishedTrackPlaysTheNextAndTheLastEndsThePlayer() throws Exception {
		// Starts on the fifth track of a 3 s track list: 300 ms preparation plus 3000 ms of
		// playback ends within 3500 ms, so the sixth track starts.
		MusicPlayer p = play(GetUploadMixtapes.class, "After Hours", 4);
		serve(3000);
		idle(3500);
		assertTrue(serve(3000)[0].endsWith("/track06.mp3"));
		assertEquals("6/6", text(p, R.id.pl_tvTrackNos));
		// When the last track ends the player finishes.
		idle(3500);
		assertTrue(p.isFinishing());
	}

	@Test
	public void theNotificationButtonsReachThePlayer() throws Exception {
		MusicPlayer p = play(GetUploadMixtapes.class, "After Hours", 1);
		serve(20000);
		// 300 ms preparation plus 1000 ms of playback, so the time reads "0:01".
		idle(1300);
		// The player's notification has id 1, and its three actions work as previous (0),
		// play/pause (1) and next (2), as the steps below show.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Winter Lanterns", shadowOf(n).getContentTitle());
		assertEquals(3, n.actions.length);
		n.actions[1].actionIntent.send();
		idle(2000);
		assertEquals(R.drawable.btn_play, image(p));
		assertEquals("0:01", text(p, R.id.songCurrentDuration));
		// Next from the second track starts the third; Previous afterwards returns to the second.
		n.actions[2].actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertTrue(serve(20000)[0].endsWith("/track03.mp3"));
		idle(1300);
		n.actions[0].actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertTrue(serve(20000)[0].endsWith("/track02.mp3"));
	}

	@Test
	public void artistInfoIsTheServersBioForUploadsElseWikipediaElseNone() throws Exception {
		TrackListingUploads uploads = Wait.uploadTracks("http://music-host.example/music/tape102/coverart_sm.jpg");
		ListView tl = (ListView) uploads.findViewById(R.id.track_listView);
		tl.performItemClick(null, 0, 0);
		// Both tracks of the upload get the server's bio.
		info(player(shadowOf(uploads).getNextStartedActivity()), "Tilly Vance is an R&B singer");
		tl.performItemClick(null, 1, 1);
		info(player(shadowOf(uploads).getNextStartedActivity()), "Tilly Vance is an R&B singer");

		// An upload mixtape with no bio shows the fallback text.
		info(play(GetUploadMixtapes.class, "Wind Me Up", 0), "No info available");

		MusicPlayer p = play(MixLazyList.class, "Tidewater", 0);
		String wiki = info(p, "Kaze Marlow is a rapper");
		// The Wikipedia text keeps paragraph breaks and has its reference markers removed.
		assertTrue(wiki.contains("\n\n") && !wiki.contains("[1]"));
		((TextView) p.findViewById(R.id.pl3_tvWiki)).setText("");
		p.findViewById(R.id.ma_btnNext).performClick();
		assertEquals(wiki, info(p, "K"));
		info(play(MixLazyList.class, "Tidewater", 2), "Kaze Marlow is a rapper");

		info(play(MixLazyList.class, "Gulf Coast Gospel", 0), "No info available");
	}

	@Test
	public void aFavouriteTrackIsKeptOnceWithItsOwnImage() throws Exception {
		// saved before, with an empty image link: the same song by another artist, another song by the same artist, a song with no artist
		MyDBAdapter2 db = new MyDBAdapter2(app);
		db.open();
		for (String[] saved : new String[][] {{"Winter Lanterns", "Lexi Voss"}, {"Paper Compass", "Tilly Vance"}, {"Skit", ""}}) {
			TrackItem t = new TrackItem();
			t.set_song(saved[0]);
			t.set_artist(saved[1]);
			t.set_album("Odds");
			t.set_Image_Link("");
			t.set_Link("http://music-host.example/music/tape129/track05.mp3");
			db.insertEntry(t);
		}
		MusicPlayer p = play(GetUploadMixtapes.class, "After Hours", 1);
		p.findViewById(R.id.ma_btnInfo).performClick();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.ma_btnInfo).performClick();
		assertEquals("Song already in favorites", ShadowToast.getTextOfLatestToast());
		Cursor c = db.getAllEntries();
		// Three seeded rows plus the one new save; the second tap was refused as a duplicate.
		assertEquals(4, c.getCount());
		c.moveToLast();
		String cover = "http://music-host.example/music/tape129/coverart_lg.jpg";
		assertEquals("Winter Lanterns|Tilly Vance|After Hours|" + cover + "|http://music-host.example/music/tape129/track02.mp3",
				c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
		c.close();
		db.close();

		FavTracks fav = Robolectric.buildActivity(FavTracks.class).setup().get();
		((ListView) fav.findViewById(R.id.ft_listView)).performItemClick(null, 3, 3);
		MusicPlayer fp = player(shadowOf(fav).getNextStartedActivity());
		fp.findViewById(R.id.ma_btnInfo).performClick();
		assertEquals("Song already in favorites", ShadowToast.getTextOfLatestToast());
		// With the flag on, the share path starts the dialog for a result, and its picture is the
		// track's own cover rather than an empty link.
		FacebookDialog.setCanPresentShareDialog(true);
		share(fp, R.id.menuFacebook);
		assertEquals(cover, shadowOf(fp).getNextStartedActivityForResult().intent.getStringExtra("picture"));

		// the playlist shows "Skit - " and plays a track with an empty image link
		ListView playlist = (ListView) fp.findViewById(R.id.pl_lvTracklist);
		assertEquals("Skit", text(playlist.getAdapter().getView(2, null, playlist), R.id.si_tvTrackArtist));
		// Running tasks inline makes the seeded track's load, with its empty image link, finish
		// during the click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		playlist.performItemClick(null, 0, 0);
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals("Winter Lanterns", text(fp, R.id.ma_track));
	}

	@Test
	public void sharingGoesToAnInstalledTwitterAppOrAsksForTheApp() throws Exception {
		MusicPlayer p = play(GetUploadMixtapes.class, "After Hours", 1);
		share(p, R.id.menuTwitter);
		assertEquals("Please install a Twitter app", ShadowToast.getTextOfLatestToast());
		share(p, R.id.menuFacebook);
		assertEquals("Please install/update the official Facebook app", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());

		// Registers an activity in that package with an ACTION_SEND text/plain filter, so a send
		// Intent for the package can be resolved.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
		pm.addActivityIfNotPresent(twitter);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(twitter, filter);
		share(p, R.id.menuTwitter);
		// The started Intent wraps the send Intent under EXTRA_INTENT, and the inner one targets
		// the registered package.
		Intent tweet = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("Listening to Winter Lanterns by Tilly Vance | https://play.google.com/store/apps/details?id=com.GalmeRex.Mixtapes",
				tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void playlistOpensTheNewsAndEveryFourthOpenAsksForAnAd() throws Exception {
		MusicPlayer p = play(GetUploadMixtapes.class, "After Hours", 1);
		p.findViewById(R.id.ma_btnPlaylist).performClick();
		assertEquals(NewsFeed.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// Reads the private field reflectively: it is set only when an ad was requested.
		java.lang.reflect.Field ad = MusicPlayer.class.getDeclaredField("interstitial_img");
		ad.setAccessible(true);
		// The first open was play() above, so counting continues from 2; only the fourth open
		// requests an ad.
		for (int open = 2; open <= 5; open++) {
			Object asked = ad.get(player(p.getIntent()));
			assertEquals(open == 4, asked != null);
		}
	}
}
