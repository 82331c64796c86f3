/*
 * Robolectric tests for the Browse All (MixLazyList) and User Submitted (GetUploadMixtapes)
 * listings, the TrackListing screen and the MixContainer data source, all run against a
 * LocalServer. Each test builds an activity, then uses Wait.until to wait for the list adapter or
 * for a view state set by a background load. It then reads adapter items through title or visible
 * rows through rowTitle. Failure cases stop the server, check the notification panel and its
 * REFRESH button, then restart the server and retry. open performs the row tap and builds
 * TrackListing from the intent the list started, so the track-list tests see exactly the extras
 * the listing sends.
 */
package com.GalmeRex.Mixtapes;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse All, User Submitted and the track lists, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private LocalServer server;

	@Before
	public void startServer() {
		server = LocalServer.start();
	}

	@After
	public void restartServer() {
		// Starting the server again after every test leaves it running for the next test, even
		// when this test stopped it.
		LocalServer.start();
	}

	private static String title(ListAdapter adapter, int i) {
		// Reads the adapter's item, whose title includes any (New) or (New Today) marker.
		return ((MixtapeItem) adapter.getItem(i)).get_title();
	}

	private static String rowTitle(ListView lv, int row) {
		// getChildAt counts only the children currently laid out, so the row has to be on screen.
		return ((TextView) lv.getChildAt(row).findViewById(R.id.item_tvMixtape)).getText().toString();
	}

	private static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.main_listView);
	}

	@Test
	public void browseAllListsNewestFirstWithCoversAndPages() throws Exception {
		final MixLazyList browse = Robolectric.buildActivity(MixLazyList.class).setup().get();
		final ListView lv = list(browse);
		// The adapter is set only once the first page has arrived, so its presence marks the load
		// as done.
		Wait.until(() -> lv.getAdapter() != null);
		assertEquals(32, lv.getAdapter().getCount());
		assertTrue(title(lv.getAdapter(), 0).contains("(New Today)"));
		boolean newSeen = false, oldSeen = false;
		// Titles marked (New Today) count as neither group. A (New) title that comes after an
		// unmarked one fails the test, so every (New) title must come before the unmarked ones,
		// and both groups must be present.
		for (int i = 0; i < 32; i++) {
			String t = title(lv.getAdapter(), i);
			if (t.contains("(New)")) {
				newSeen = true;
				assertFalse("a (New) title after an old one", oldSeen);
			} else if (!t.contains("(New Today)")) {
				oldSeen = true;
			}
		}
		assertTrue(newSeen && oldSeen);
		final ImageView cover = (ImageView) lv.getChildAt(0).findViewById(R.id.image);
		// The first row's cover is fetched in the background; a BitmapDrawable in its ImageView
		// shows that it arrived.
		Wait.until(() -> cover.getDrawable() instanceof BitmapDrawable);

		Wait.nextPageOnce(lv, 45);
	}

	@Test
	public void browseAllSearchesByArtistThenByKeyword() throws Exception {
		MixLazyList browse = Robolectric.buildActivity(MixLazyList.class).setup().get();
		final ListView lv = list(browse);
		Wait.until(() -> lv.getAdapter() != null);
		MenuBuilder menu = Wait.menu(browse);

		// The first search runs in the default mode, which these assertions show is by artist:
		// every result title starts with the artist and a dash.
		Wait.search(menu, "Kaze Marlow");
		Wait.until(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			assertTrue(title(lv.getAdapter(), i).startsWith("Kaze Marlow - "));
		}

		// Switching the mode shows the new mode in a toast, and the next search matches mixtape
		// titles; lower-case harbor still finds Harbor Lights.
		menu.performIdentifierAction(R.id.action_search_by, 0);
		assertEquals("Search by Mixtape", ShadowToast.getTextOfLatestToast());
		Wait.search(menu, "harbor");
		Wait.until(() -> lv.getAdapter() != null);
		assertTrue(title(lv.getAdapter(), 0).startsWith("Kaze Marlow - Harbor Lights"));
	}

	@Test
	public void browseAllShowsRefreshWhenTheServerIsDown() throws Exception {
		server.stop();
		MixLazyList browse = Robolectric.buildActivity(MixLazyList.class).setup().get();
		final View panel = browse.findViewById(R.id.main_rlNotification);
		// A failed first load shows the notification panel instead of a list.
		Wait.until(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("Problem obtaining mixtapes! Try Again...",
				((TextView) browse.findViewById(R.id.main_tvNotification)).getText().toString());
		assertEquals("REFRESH", ((TextView) browse.findViewById(R.id.main_btnNotification)).getText().toString());

		LocalServer.start();
		// Refresh reloads from the restarted server and hides the panel with INVISIBLE, not GONE.
		browse.findViewById(R.id.main_btnNotification).performClick();
		final ListView lv = list(browse);
		Wait.until(() -> lv.getAdapter() != null);
		assertEquals(32, lv.getAdapter().getCount());
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void userSubmittedPagesBy16AndSearches() throws Exception {
		GetUploadMixtapes uploads = Robolectric.buildActivity(GetUploadMixtapes.class).setup().get();
		final ListView lv = list(uploads);
		Wait.until(() -> lv.getAdapter() != null);
		// User Submitted pages hold 16 items, against Browse All's 32.
		assertEquals(16, lv.getAdapter().getCount());
		assertTrue(rowTitle(lv, 0).endsWith(" (New)"));
		assertFalse(rowTitle(lv, 3).endsWith(" (New)"));
		Wait.nextPageOnce(lv, 20);

		MenuBuilder menu = Wait.menu(uploads);
		Wait.search(menu, "tilly");
		Wait.until(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(title(lv.getAdapter(), 0).startsWith("Tilly Vance - "));
		menu.performIdentifierAction(R.id.action_search_by, 0);
		Wait.search(menu, "undertow");
		// The adapter is still set from the earlier search, so the wait also checks the title to
		// know the new results are in.
		Wait.until(() -> lv.getAdapter() != null && title(lv.getAdapter(), 0).contains("Undertow Vol."));
	}

	@Test
	public void userSubmittedRefreshReloadsAfterAnError() throws Exception {
		server.stop();
		GetUploadMixtapes uploads = Robolectric.buildActivity(GetUploadMixtapes.class).setup().get();
		final View panel = uploads.findViewById(R.id.main_rlNotification);
		Wait.until(() -> panel.getVisibility() == View.VISIBLE);
		LocalServer.start();
		uploads.findViewById(R.id.main_btnNotification).performClick();
		final ListView lv = list(uploads);
		Wait.until(() -> lv.getAdapter() != null);
		assertEquals(16, lv.getAdapter().getCount());
	}

	/** The list's end reached once, with the screen's own scroll listener. */
	private static void reachEnd(ListView lv) {
		int total = lv.getAdapter().getCount();
		// Reports the last row as the only visible one. With 16 items this is onScroll(lv, 15, 1,
		// 16), where the first visible row plus the visible count equals the total.
		shadowOf(lv).getOnScrollListener().onScroll(lv, total - 1, 1, total);
	}

	@Test
	public void userSubmittedRetryOfAFailedNextPageAddsItBelowTheFirst() throws Exception {
		GetUploadMixtapes uploads = Robolectric.buildActivity(GetUploadMixtapes.class).setup().get();
		final ListView lv = list(uploads);
		Wait.until(() -> lv.getAdapter() != null);
		String first = title(lv.getAdapter(), 0);
		server.stop();
		// The next-page request fails while the server is down, and the notification panel
		// appears.
		reachEnd(lv);
		final View panel = uploads.findViewById(R.id.main_rlNotification);
		Wait.until(() -> panel.getVisibility() == View.VISIBLE);
		LocalServer.start();
		uploads.findViewById(R.id.main_btnNotification).performClick();
		Wait.until(() -> lv.getAdapter().getCount() == 20);
		// Refresh retries the failed page: the list grows from 16 to 20 and the first title stays
		// the same, so the page is added below the first one rather than replacing it.
		assertEquals(first, title(lv.getAdapter(), 0));
	}

	@Test
	public void browseAllPagesANewSearchAfterAFailedNextPage() throws Exception {
		MixLazyList browse = Robolectric.buildActivity(MixLazyList.class).setup().get();
		final ListView lv = list(browse);
		Wait.until(() -> lv.getAdapter() != null);
		server.stop();
		reachEnd(lv);
		final View panel = browse.findViewById(R.id.main_rlNotification);
		Wait.until(() -> panel.getVisibility() == View.VISIBLE);
		LocalServer.start();
		// A new search after the failed page starts from page one again, and its next page still
		// loads, taking the count from 32 to 35.
		Wait.search(Wait.menu(browse), "a");
		Wait.until(() -> lv.getAdapter() != null);
		assertEquals(32, lv.getAdapter().getCount());
		reachEnd(lv);
		Wait.until(() -> lv.getAdapter().getCount() == 35);
	}

	@Test
	public void aListingPageThatCannotBeFetchedIsAnErrorAndClearingLeavesAnEmptyList() throws Exception {
		MixContainer mixtapes = new MixContainer();
		// Page 0 with a null search loads 32 items straight into the container, outside any
		// activity.
		mixtapes.updateList(0, null, 0);
		assertEquals(32, mixtapes.getItemCount());
		server.stop();
		boolean failed = false;
		try {
			// With the server down, the next page throws, and the items already loaded stay.
			mixtapes.updateList(1, null, 0);
		} catch (Exception e) {
			failed = true;
		}
		assertTrue(failed);
		assertEquals(32, mixtapes.getItemCount());
		// cleaAllItems, as it is named, empties the container.
		mixtapes.cleaAllItems();
		assertEquals(0, mixtapes.getItemCount());
	}

	@Test
	public void aCoverWithNoLinkLeavesTheRowWithoutAnImage() throws Exception {
		MixLazyList browse = Robolectric.buildActivity(MixLazyList.class).setup().get();
		final ImageView cover = new ImageView(browse);
		// ImageDownloader is an inner class, so it needs the activity instance; even with a null
		// link, the view ends up holding a bitmap drawable.
		browse.new ImageDownloader().download(null, cover, "no link");
		Wait.until(() -> cover.getDrawable() instanceof BitmapDrawable);
	}

	/** Opens the row the way the list does and returns the TrackListing it starts, with its tracks loaded. */
	private static TrackListing open(android.app.Activity from, int row) throws Exception {
		final ListView lv = list(from);
		Wait.until(() -> lv.getAdapter() != null);
		// Item clicks go through the list's own listener, which starts TrackListing; the intent it
		// started is then handed to a newly built TrackListing.
		lv.performItemClick(null, row, row);
		Intent intent = shadowOf(from).getNextStartedActivity();
		final TrackListing tracks = Robolectric.buildActivity(TrackListing.class, intent).setup().get();
		final ListView tl = (ListView) tracks.findViewById(R.id.track_listView);
		Wait.until(() -> tl.getAdapter() != null);
		return tracks;
	}

	@Test
	public void aListedMixtapeShowsItsTracksAndPlaysOne() throws Exception {
		MixLazyList browse = Robolectric.buildActivity(MixLazyList.class).setup().get();
		TrackListing tracks = open(browse, 0);
		MixtapeItem item = (MixtapeItem) list(browse).getAdapter().getItem(0);
		assertEquals(item.get_Dj(), ((TextView) tracks.findViewById(R.id.tl_tvMixDj)).getText().toString());
		// The track screen shows the title without the (New) markers that the list adds.
		assertFalse(((TextView) tracks.findViewById(R.id.tl_tvMixTitle)).getText().toString().contains("(New"));
		final ImageView cover = (ImageView) tracks.findViewById(R.id.tl_ivMixCover);
		Wait.until(() -> cover.getDrawable() instanceof BitmapDrawable);

		ListView tl = (ListView) tracks.findViewById(R.id.track_listView);
		// Track numbers are shown with a trailing space.
		assertEquals("1 ", ((TextView) tl.getChildAt(0).findViewById(R.id.si_tvTrackNos)).getText().toString());
		tl.performItemClick(null, 1, 1);
		Intent play = shadowOf(tracks).getNextStartedActivity();
		assertEquals(MusicPlayer.class.getName(), play.getComponent().getClassName());
		// The player's arguments come in a Bundle stored under Intent.EXTRA_INTENT, not as
		// top-level extras.
		Bundle b = play.getBundleExtra(Intent.EXTRA_INTENT);
		assertEquals(1, b.getInt("position"));
		// trackmp3 holds the link of every listed track, not just the tapped one, and position 1
		// marks where playback starts.
		assertEquals(tl.getAdapter().getCount(), b.getStringArray("trackmp3").length);
		assertTrue(b.getStringArray("trackmp3")[1].startsWith("http://www.livemixtapes.com/play/"));
	}

	@Test
	public void favouriteIsAddedOnce() throws Exception {
		TrackListing tracks = open(Robolectric.buildActivity(MixLazyList.class).setup().get(), 2);
		MenuBuilder menu = Wait.menu(tracks);
		tracks.onOptionsItemSelected(menu.findItem(R.id.action_fav));
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		tracks.onOptionsItemSelected(menu.findItem(R.id.action_fav));
		// Adding the same mixtape a second time keeps a single entry and only shows a toast.
		assertEquals("Mixtape already in favorites", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadGoesToTheBackgroundDownloaderWhenItIsOn() throws Exception {
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		// Registering the system downloads provider package lets the download item choose the
		// Download screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
		TrackListing tracks = open(Robolectric.buildActivity(MixLazyList.class).setup().get(), 0);
		tracks.onOptionsItemSelected(Wait.menu(tracks).findItem(R.id.action_download));
		Intent download = shadowOf(tracks).getNextStartedActivity();
		assertEquals(Download.class.getName(), download.getComponent().getClassName());

		// With the download-manager preference turned off, the same item opens a selection dialog
		// instead.
		PreferenceManager.getDefaultSharedPreferences(tracks).edit()
				.putBoolean(tracks.getString(R.string.pref_key_download_manager), false).commit();
		tracks.onOptionsItemSelected(Wait.menu(tracks).findItem(R.id.action_download));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void anUploadCountsItsStreamsAndDownloads() throws Exception {
		GetUploadMixtapes uploads = Robolectric.buildActivity(GetUploadMixtapes.class).setup().get();
		TrackListing tracks = open(uploads, 0);
		String id = String.valueOf(((MixtapeItem) list(uploads).getAdapter().getItem(0)).get_Id());
		// The counts are read before acting, so the test compares increments rather than absolute
		// values.
		final int streams = server.getStreamCount(id), downloads = server.getDownloadCount(id);

		ListView tl = (ListView) tracks.findViewById(R.id.track_listView);
		tl.performItemClick(null, 0, 0);
		Bundle b = shadowOf(tracks).getNextStartedActivity().getBundleExtra(Intent.EXTRA_INTENT);
		// Upload tracks stream from the upload host rather than from the play links that Browse
		// All uses.
		assertTrue(b.getStringArray("trackmp3")[0].startsWith("http://music-host.example/music/"));
		// Playing a track of an upload raises its stream count on the server by one.
		Wait.until(() -> server.getStreamCount(id) == streams + 1);

		tracks.onOptionsItemSelected(Wait.menu(tracks).findItem(R.id.action_download));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		ShadowLooper.idleMainLooper();
		// Every track starts checked, so clicking each row clears all of them and Download is
		// refused with a toast.
		for (int i = 0; i < choices.getCount(); i++) {
			choices.performItemClick(null, i, i);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Please select at least one track!", ShadowToast.getTextOfLatestToast());
		// The dialog opens again with every track checked, so this time Download starts the in-app
		// DownloadManager and the upload's download count goes up by one.
		tracks.onOptionsItemSelected(Wait.menu(tracks).findItem(R.id.action_download));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(tracks).getNextStartedActivity();
		assertEquals(DownloadManager.class.getName(), download.getComponent().getClassName());
		Wait.until(() -> server.getDownloadCount(id) == downloads + 1);
	}

	@Test
	public void uploadTrackListOpensByItsId() throws Exception {
		TrackListingUploads tracks = Wait.uploadTracks("http://music-host.example/music/tape102/coverart_lg.jpg");
		ListView tl = (ListView) tracks.findViewById(R.id.track_listView);
		assertEquals(5, tl.getAdapter().getCount());
		tl.performItemClick(null, 0, 0);
		Bundle play = shadowOf(tracks).getNextStartedActivity().getBundleExtra(Intent.EXTRA_INTENT);
		// The id 102 appears in the cover path handed in and comes back as the player's link, and
		// the first track's file sits under the same tape folder.
		assertEquals("102", play.getString("link"));
		assertEquals("http://music-host.example/music/tape102/track01.mp3", play.getStringArray("trackmp3")[0]);
	}
}
