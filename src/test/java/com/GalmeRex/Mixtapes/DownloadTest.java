/*
 * Robolectric tests for both download paths. With the system downloads provider installed,
 * TrackListing opens the Download screen. That screen queues one android.app.DownloadManager
 * request for the cover and one for each checked track, and keeps a DBDownloadRefs row for each
 * track. host writes a request's file and complete broadcasts that it finished, after which the
 * app tags the mp3 and drops the row. Without the provider, the selection dialog starts the app's
 * own DownloadManager activity, which works with DownloadService and shows progress in its views
 * and a notification. hold puts a relay between the app and the LocalServer so a test can hold
 * back answers or strip Range headers.
 */
package com.GalmeRex.Mixtapes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import server.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads: the system downloader with tagging on completion, and the in-app downloader with its service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LocalServer server;

	@Before
	public void startServer() {
		server = LocalServer.start();
		// External storage is reported as mounted so downloads have a place under
		// getExternalStorageDirectory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restartServer() {
		LocalServer.start();
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads a URL in full, giving the exact bytes the server sends for comparison with what
		// landed on disk.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static File albumDir(String folder) {
		// Album folders sit under MixHipHop on external storage; callers pass the folder name
		// already stripped the way each downloader strips it.
		return new File(Environment.getExternalStorageDirectory(), "MixHipHop/" + folder);
	}

	/** Opens the list's row in TrackListing and waits for its tracks. */
	private static TrackListing open(Activity list, int row) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.main_listView);
		Wait.until(() -> lv.getAdapter() != null);
		lv.performItemClick(null, row, row);
		TrackListing tracks = Robolectric.buildActivity(TrackListing.class, shadowOf(list).getNextStartedActivity()).setup().get();
		final ListView tl = (ListView) tracks.findViewById(R.id.track_listView);
		Wait.until(() -> tl.getAdapter() != null);
		return tracks;
	}

	/** The track list's download item with the system downloader on: the Download screen it starts. */
	private Download download(Activity list, int row) throws Exception {
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		// The downloads provider package must be installed for the download item to choose the
		// Download screen.
		shadowOf(app.getPackageManager()).installPackage(downloads);
		TrackListing tracks = open(list, row);
		tracks.onOptionsItemSelected(Wait.menu(tracks).findItem(R.id.action_download));
		return Robolectric.buildActivity(Download.class, shadowOf(tracks).getNextStartedActivity()).setup().get();
	}

	/** The track list's download item without it: the selection dialog, row `untick` cleared, Download pressed. */
	private static Intent selectAndDownload(TrackListing tracks, int untick) {
		tracks.onOptionsItemSelected(Wait.menu(tracks).findItem(R.id.action_download));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowLooper.idleMainLooper();
		// Every track starts checked, so one click clears row untick; with untick set to 1, the
		// second song is left out.
		dialog.getListView().performItemClick(null, untick, untick);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(tracks).getNextStartedActivity();
	}

	/** The host's part of a system download: the file in place. */
	private static ShadowDownloadManager.ShadowRequest host(Download d, long id) throws Exception {
		ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(
				(android.app.DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
		// Does the system downloader's work for one request: it fetches the request's URI from the
		// server and writes the bytes to the request's destination path.
		Files.write(new File(r.getDestination().getPath()).toPath(), fetch(r.getUri().toString()));
		return r;
	}

	private void complete(long id) {
		// The completion broadcast carries the request id; idling the looper lets the app's
		// receiver handle it before the test goes on.
		app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
	}

	private Cursor row(long id) {
		// Looks up the app's stored row for a request by its refID column; an empty cursor means
		// the row has been removed.
		return new DBDownloadRefs(app).open().query(String.valueOf(id), "refID");
	}

	@Test
	public void downloadQueuesTheCheckedTracksAndCountsAnUpload() throws Exception {
		GetUploadMixtapes uploads = Robolectric.buildActivity(GetUploadMixtapes.class).setup().get();
		Download d = download(uploads, 0);
		MixtapeItem item = (MixtapeItem) ((ListView) uploads.findViewById(R.id.main_listView)).getAdapter().getItem(0);
		final String id = String.valueOf(item.get_Id());
		final int count = server.getDownloadCount(id);
		assertEquals("Select tracks to download", d.getSupportActionBar().getTitle());

		ListView lv = (ListView) d.findViewById(R.id.dn2_lvTracks);
		int n = lv.getAdapter().getCount();
		MenuBuilder menu = Wait.menu(d);
		// Select all on a list that starts fully checked clears everything, so Download is
		// refused; the second press checks every track again.
		d.onOptionsItemSelected(menu.findItem(R.id.mad_selectall));
		d.onOptionsItemSelected(menu.findItem(R.id.mad_download));
		assertEquals("Please select at least one song", ShadowToast.getTextOfLatestToast());
		d.onOptionsItemSelected(menu.findItem(R.id.mad_selectall));
		// Row 1 is then cleared, which hides its download icon.
		lv.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.di_ivDownload).getVisibility());
		d.onOptionsItemSelected(menu.findItem(R.id.mad_download));

		ShadowDownloadManager dm = shadowOf((android.app.DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE));
		// n requests for n tracks with one cleared: the cover takes request 0, track01 takes 1 and
		// track03 takes 2.
		assertEquals(n, dm.getRequestCount());
		// The Download screen's folder name keeps only the letters and digits of the album name.
		File dir = albumDir(d.getIntent().getBundleExtra(Intent.EXTRA_INTENT).getString("album").replaceAll("[^A-Za-z0-9]", ""));
		ShadowDownloadManager.ShadowRequest cover = shadowOf(dm.getRequest(0));
		assertEquals(new File(dir, "coverart.jpeg").getPath(), cover.getDestination().getPath());
		ShadowDownloadManager.ShadowRequest track3 = shadowOf(dm.getRequest(2));
		assertTrue(track3.getUri().toString().endsWith("/track03.mp3"));
		Cursor c = row(2);
		assertTrue(c.moveToFirst());
		// Request 2's row stores the request's title in column 2 and the track number 3 in column
		// 4.
		assertEquals(track3.getTitle(), c.getString(2));
		assertEquals("3", c.getString(4));
		assertEquals("jankmixtape", c.getString(5));
		Wait.until(() -> server.getDownloadCount(id) == count + 1);

		// the app's own upload: the finished file keeps the server's bytes, and its row goes
		host(d, 2);
		complete(2);
		assertArrayEquals(fetch(track3.getUri().toString()), Files.readAllBytes(new File(track3.getDestination().getPath()).toPath()));
		// The track's row is deleted once the completion has been handled.
		assertEquals(0, row(2).getCount());
	}

	@Test
	public void aFinishedDownloadIsTaggedWithItsCover() throws Exception {
		Download d = download(Robolectric.buildActivity(MixLazyList.class).setup().get(), 0);
		d.onOptionsItemSelected(Wait.menu(d).findItem(R.id.mad_download));
		ShadowDownloadManager.ShadowRequest cover = host(d, 0), r = host(d, 1);
		// The row is read before completion, since the app deletes it once the file has been
		// handled.
		Cursor c = row(1);
		assertTrue(c.moveToFirst());
		// host has written both files before either broadcast, and the cover is completed first.
		complete(0);
		complete(1);

		final File mp3 = new File(r.getDestination().getPath());
		// Tagging finishes in the background, so the test waits until the file has an ID3v2 tag
		// with an album image.
		Wait.until(() -> new Mp3File(mp3).hasId3v2Tag() && new Mp3File(mp3).getId3v2Tag().getAlbumImage() != null);
		ID3v2 tag = new Mp3File(mp3).getId3v2Tag();
		// The tag's album, artist and title come from columns 1, 3 and 2 of the stored row.
		assertEquals(c.getString(1), tag.getAlbum());
		assertEquals(c.getString(3), tag.getArtist());
		assertEquals(c.getString(2), tag.getTitle());
		assertEquals("1", tag.getTrack());
		assertEquals("Hip-Hop/Rap", tag.getGenreDescription());
		assertEquals("Mix.HipHop - Where Mixtapes Live", tag.getComment());
		assertArrayEquals(fetch(cover.getUri().toString()), tag.getAlbumImage());
		// The app asks the media scanner to index the tagged file; the wait looks for that
		// broadcast carrying the file's URI.
		Wait.until(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(mp3).equals(i.getData())) return true;
			}
			return false;
		});
		assertEquals(0, row(1).getCount());
	}

	@Test
	public void theInAppDownloaderAssemblesThePartsAndTagsThem() throws Exception {
		// Row 0 of Browse All, with the second song cleared, goes to the in-app downloader.
		Intent intent = selectAndDownload(open(Robolectric.buildActivity(MixLazyList.class).setup().get(), 0), 1);
		Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);
		DownloadManager dm = Robolectric.buildActivity(DownloadManager.class, intent).setup().get();
		final TextView song = (TextView) dm.findViewById(R.id.dld_tvSong);
		Wait.until(() -> "Download Complete!".equals(song.getText().toString()));
		assertEquals("100 %", ((TextView) dm.findViewById(R.id.dld_tvPerc)).getText().toString());
		byte[] served = fetch(b.getStringArray("trackmp3")[0]);
		// Sizes are shown in whole kilobytes of 1000 bytes, so a 2500-byte song shows as "2 / 2
		// KB".
		assertEquals(served.length / 1000 + " / " + served.length / 1000 + " KB", ((TextView) dm.findViewById(R.id.dld_tvMB)).getText().toString());

		String album = b.getString("album");
		// This downloader strips only % # * ) ( : space and / from the folder name, unlike the
		// Download screen.
		File dir = albumDir(album.replaceAll("[%#*)(: /]", ""));
		// The cover is saved under the unstripped album name with a .jpg ending.
		assertArrayEquals(fetch(b.getString("imglink")), Files.readAllBytes(new File(dir, album + ".jpg").toPath()));
		String[] songs = b.getStringArray("songs");
		assertFalse(new File(dir, songs[1] + ".mp3").exists());
		File mp3 = new File(dir, songs[0] + ".mp3");
		byte[] file = Files.readAllBytes(mp3.toPath());
		// The served bytes end the file, and everything before them is the ID3v2 tag, whose length
		// equals the MP3 start offset.
		assertArrayEquals(served, Arrays.copyOfRange(file, file.length - served.length, file.length));
		ID3v2 tag = new Mp3File(mp3).getId3v2Tag();
		assertEquals(file.length - served.length, new Mp3File(mp3).getStartOffset());
		assertEquals(album, tag.getAlbum());
		assertEquals(b.getStringArray("artist")[0], tag.getArtist());
		assertEquals(songs[0], tag.getTitle());
		assertEquals("1", tag.getTrack());
		assertEquals("Hip-Hop/Rap", tag.getGenreDescription());
	}

	@Test
	public void withoutACoverOrRangesTheSongStillComesWhole() throws Exception {
		Intent intent = selectAndDownload(open(Robolectric.buildActivity(MixLazyList.class).setup().get(), 0), 1);
		Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);
		// an album with no cover link, from a server that ignores Range
		b.putString("imglink", "");
		// A relay that drops Range, with its latch counted down at once so no answer is held back.
		hold(server.getPort(), false).countDown();
		DownloadManager dm = Robolectric.buildActivity(DownloadManager.class, intent).setup().get();
		final TextView song = (TextView) dm.findViewById(R.id.dld_tvSong);
		Wait.until(() -> "Download Complete!".equals(song.getText().toString()));
		assertEquals("100 %", ((TextView) dm.findViewById(R.id.dld_tvPerc)).getText().toString());
		byte[] served = fetch(b.getStringArray("trackmp3")[0]);
		File mp3 = new File(albumDir(b.getString("album").replaceAll("[%#*)(: /]", "")), b.getStringArray("songs")[0] + ".mp3");
		byte[] file = Files.readAllBytes(mp3.toPath());
		// Even when the server ignores Range, the file is the tag followed by exactly one copy of
		// the song.
		assertEquals(file.length - served.length, new Mp3File(mp3).getStartOffset());
		assertArrayEquals(served, Arrays.copyOfRange(file, file.length - served.length, file.length));
	}

	private static void back(Activity a) {
		// A down event and an up event together make a full Back press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theServiceShowsTheProgressAndStopsWhenTheScreenCloses() throws Exception {
		Intent intent = selectAndDownload(open(Robolectric.buildActivity(GetUploadMixtapes.class).setup().get(), 0), 1);
		Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);
		// The service is built directly so the test holds the instance whose foreground and stop
		// state it checks.
		DownloadService svc = Robolectric.buildService(DownloadService.class).create().get();
		DownloadManager dm = Robolectric.buildActivity(DownloadManager.class, intent).setup().get();
		// Opening the screen starts DownloadService.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 2 ends up showing the completion text, with the album as its title.
		Wait.until(() -> shadowOf(nm).getNotification(2) != null
				&& "Download Complete!".equals(shadowOf(shadowOf(nm).getNotification(2)).getContentText()));
		assertEquals(b.getString("album"), shadowOf(shadowOf(nm).getNotification(2)).getContentTitle());
		Notification first = shadowOf(svc).getLastForegroundNotification();
		assertEquals(2, shadowOf(svc).getLastForegroundNotificationId());
		assertEquals(b.getString("album"), shadowOf(first).getContentTitle());
		// the app's own upload comes in one part, untagged: the server's bytes
		String song = b.getStringArray("songs")[0];
		File mp3 = new File(albumDir(b.getString("album").replaceAll("[%#*)(: /]", "")), song + ".mp3");
		assertArrayEquals(fetch(b.getStringArray("trackmp3")[0]), Files.readAllBytes(mp3.toPath()));

		// a tap brings the running screen back; a screen opened by it alone closes without downloading
		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		int toasts = ShadowToast.shownToastCount();
		// The tap intent brings an existing screen to the front; a DownloadManager built from that
		// intent alone finishes at once without showing a toast.
		assertTrue(Robolectric.buildActivity(DownloadManager.class, tap).setup().get().isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());

		final TextView status = (TextView) dm.findViewById(R.id.dld_tvSong);
		Wait.until(() -> "Download Complete!".equals(status.getText().toString()));
		back(dm);
		assertTrue(dm.isFinishing());
		assertTrue(shadowOf(svc).isStoppedBySelf());
		// Back after completion closes the screen with no dialog, stops the service and drops its
		// foreground state.
		assertTrue(shadowOf(svc).isForegroundStopped());
	}

	@Test
	public void backWhileDownloadingAsksAndYesCancels() throws Exception {
		Intent intent = selectAndDownload(open(Robolectric.buildActivity(GetUploadMixtapes.class).setup().get(), 0), 1);
		// Answers are held back, so the cover download can't finish before the test presses Back.
		CountDownLatch answers = hold(server.getPort(), true);
		DownloadService svc = Robolectric.buildService(DownloadService.class).create().get();
		DownloadManager dm = Robolectric.buildActivity(DownloadManager.class, intent).setup().get();
		final TextView status = (TextView) dm.findViewById(R.id.dld_tvSong);
		// The screen stays on the album art step until the latch opens.
		Wait.until(() -> "Downloading Album Art...".equals(status.getText().toString()));
		back(dm);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Done Downloading?", shadowOf(dialog).getMessage().toString());
		assertFalse(dm.isFinishing());
		// Back during a download asks first; until the question is answered, the screen and the
		// service keep running.
		assertFalse(shadowOf(svc).isStoppedBySelf());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Download Cancelled!", ShadowToast.getTextOfLatestToast());
		assertTrue(dm.isFinishing());
		assertTrue(shadowOf(svc).isStoppedBySelf());

		// the cover under way when Yes came writes nothing, and no song starts
		File dir = albumDir(intent.getBundleExtra(Intent.EXTRA_INTENT).getString("album").replaceAll("[%#*)(: /]", ""));
		assertEquals(0, bytes(dir));
		// The held answers are let through only after Yes. The test then joins the screen's two
		// download threads, found by field name, for up to 10 seconds each, and checks that
		// nothing was written and that the status never moved on.
		answers.countDown();
		((Thread) ReflectionHelpers.getField(dm, "download")).join(10000);
		((Thread) ReflectionHelpers.getField(dm, "httpDownloader")).join(10000);
		ShadowLooper.idleMainLooper();
		assertEquals(0, bytes(dir));
		assertEquals("Downloading Album Art...", status.getText().toString());
	}

	private static long bytes(File dir) {
		long n = 0;
		// Sums the sizes of the files directly inside dir.
		for (File f : dir.listFiles()) n += f.length();
		return n;
	}

	private interface Job {
		void run() throws Exception;
	}

	/**
	 * Runs a job on a daemon thread, so leftover relay threads don't keep the JVM alive; an
	 * exception, such as one from a closed connection, ends the thread silently.
	 */
	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception ignored) {
				// a connection closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Points the JVM's proxies at a relay to the local server that holds its answers until the latch is counted down;
	 * without ranges it drops the requests' Range header, as a server that ignores it.
	 */
	private static CountDownLatch hold(int port, boolean ranges) throws Exception {
		// One latch shared by the server-to-app pipe of every connection; counting it down once
		// releases all of them.
		CountDownLatch open = new CountDownLatch(1);
		// Port 0 lets the system pick a free port on the loopback address.
		ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				// Each client connection gets its own connection to the server and one pipe in
				// each direction; only the client-to-server pipe can rewrite Range.
				Socket client = relay.accept(), host = new Socket(InetAddress.getLoopbackAddress(), port);
				daemon(() -> pipe(client, host, null, ranges));
				// The server-to-app direction waits on the latch before each write; the
				// app-to-server direction never waits.
				daemon(() -> pipe(host, client, open, true));
			}
		});
		// Only the proxy port properties are set here.
		System.setProperty("http.proxyPort", String.valueOf(relay.getLocalPort()));
		System.setProperty("https.proxyPort", String.valueOf(relay.getLocalPort()));
		return open;
	}

	private static void pipe(Socket from, Socket to, CountDownLatch open, boolean ranges) throws Exception {
		InputStream in = from.getInputStream();
		OutputStream out = to.getOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; ) {
			// Once the latch reaches zero, await returns at once, so an opened relay passes data
			// without waiting.
			if (open != null) open.await();
			// ISO-8859-1 maps each byte to one char and back, so binary data survives the round
			// trip while a Range header line is renamed to X-Range and the server sees no Range
			// header.
			if (ranges) out.write(buf, 0, n);
			else out.write(new String(buf, 0, n, "ISO-8859-1").replace("\r\nRange:", "\r\nX-Range:").getBytes("ISO-8859-1"));
		}
		// Half-closing the output once the source ends tells the other side the stream is over,
		// while the reverse pipe can still run.
		to.shutdownOutput();
	}
}
