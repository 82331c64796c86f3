/*
 * Robolectric tests that drive the favourites screens, the news feed and its article screen
 * against the local server, with each test relying on what earlier steps saved through the app's
 * own buttons. A test first saves mixtapes or tracks through Browse All, TrackListing and the
 * player, then opens FavMixtapes or FavTracks and compares each shown row with what was saved. The
 * helpers chain together: open and tracks wait for each list's adapter before clicking, player
 * holds the player's background tasks until its pages exist, and column reads each row's text from
 * a freshly built view. The server is started before each test and started again after it, so a
 * test that stops it leaves the next one a running server.
 */
package com.GalmeRex.Mixtapes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.Catalogue;
import server.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourite mixtapes and tracks, the news feed and its articles, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesNewsTest {

	/**
	 * Kept so the news tests can read the catalogue the feed is built from, and so one test can
	 * stop the server.
	 */
	private LocalServer server;

	@Before
	public void startServer() {
		server = LocalServer.start();
	}

	@After
	public void restartServer() {
		LocalServer.start();
	}

	/** Opens row `row` of Browse All the way the list does; returns the TrackListing it starts, tracks loaded. */
	private static TrackListing open(MixLazyList browse, int row) throws Exception {
		final ListView lv = (ListView) browse.findViewById(R.id.main_listView);
		// The list is filled only after its asynchronous load sets an adapter, so this polls until
		// that has happened and the row exists when clicked.
		Wait.until(() -> lv.getAdapter() != null);
		// Position and id are both the row index; the click goes through the list's own listener,
		// and the started Intent is read back from the shadow instead of being launched.
		lv.performItemClick(null, row, row);
		return tracks(shadowOf(browse).getNextStartedActivity());
	}

	private static TrackListing tracks(Intent intent) throws Exception {
		// setup takes the activity through create, start and resume, so the track load is under
		// way before the adapter is awaited.
		TrackListing tracks = Robolectric.buildActivity(TrackListing.class, intent).setup().get();
		final ListView tl = (ListView) tracks.findViewById(R.id.track_listView);
		Wait.until(() -> tl.getAdapter() != null);
		return tracks;
	}

	/** Browse All's rows saved with TrackListing's action_fav; returns what Browse All showed for them. */
	private static List<MixtapeItem> favouriteMixtapes(int... rows) throws Exception {
		MixLazyList browse = Robolectric.buildActivity(MixLazyList.class).setup().get();
		List<MixtapeItem> saved = new ArrayList<>();
		for (int row : rows) {
			TrackListing tracks = open(browse, row);
			// Wait.menu supplies the menu so action_fav can be selected as a user tap would; the
			// toast check proves the save went through before the row is recorded.
			tracks.onOptionsItemSelected(Wait.menu(tracks).findItem(R.id.action_fav));
			assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
			// The item returned is Browse All's own row object, so later assertions compare
			// against what that list showed, markers in the title included.
			saved.add((MixtapeItem) ((ListView) browse.findViewById(R.id.main_listView)).getAdapter().getItem(row));
		}
		return saved;
	}

	/**
	 * The player as a device shows it: its pager makes the cover and artist pages at its first layout, before the
	 * cover and artist info it fetches arrive; the local server answers sooner than Robolectric's first frame, so the
	 * player's AsyncTasks are held until it is shown.
	 */
	private static MusicPlayer player(Intent intent) {
		List<Runnable> held = new ArrayList<>();
		// The override queues each AsyncTask instead of running it, so setup can lay out the pager
		// and its pages before any fetch result arrives.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, intent).setup().get();
		// Clearing the override first matters: the held tasks must run on the normal serial
		// executor, in the order they were queued.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		return player;
	}

	/** Track `track` of Browse All's row `row`, played and saved with the player's info button; returns its Bundle. */
	private static Bundle favouriteTrack(MixLazyList browse, int row, int track) throws Exception {
		TrackListing tracks = open(browse, row);
		((ListView) tracks.findViewById(R.id.track_listView)).performItemClick(null, track, track);
		// The Intent is kept because its Bundle, not the player, is what callers compare against.
		Intent play = shadowOf(tracks).getNextStartedActivity();
		player(play).findViewById(R.id.ma_btnInfo).performClick();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		// The Bundle under EXTRA_INTENT carries the arrays songs, artist and trackmp3 and the
		// string imglink; tests index the arrays by the track position that was played.
		return play.getBundleExtra(Intent.EXTRA_INTENT);
	}

	private static List<String> column(ListView lv, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Passing null as convertView makes the adapter build a new row for each item, so
			// every text comes from that item's own row rather than a reused one.
			View row = lv.getAdapter().getView(i, null, lv);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void favouriteMixtapesListWhatTrackListingSavedAndOpenItOnlyOnline() throws Exception {
		MixtapeItem saved = favouriteMixtapes(0).get(0);
		FavMixtapes favs = Robolectric.buildActivity(FavMixtapes.class).setup().get();
		ListView lv = (ListView) favs.findViewById(R.id.fm_listView);
		// The favourites list shows the title without the "(New Today)" and "(New)" markers that
		// Browse All adds.
		String title = saved.get_title().replace("(New Today)", "").replace("(New)", "");
		assertEquals(Arrays.asList(title), column(lv, R.id.item_tvMixtape));
		assertEquals(Arrays.asList(saved.get_Dj()), column(lv, R.id.item_tvDj));

		lv.performItemClick(null, 0, 0);
		TrackListing tracks = tracks(shadowOf(favs).getNextStartedActivity());
		assertEquals(title, text(tracks, R.id.tl_tvMixTitle));
		assertEquals(saved.get_Dj(), text(tracks, R.id.tl_tvMixDj));
		assertTrue(((ListView) tracks.findViewById(R.id.track_listView)).getAdapter().getCount() > 0);

		// Every network reported by the manager is set to disconnected, so the favourites list's
		// connectivity check fails on the next tap.
		ConnectivityManager cm = (ConnectivityManager) favs.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		lv.performItemClick(null, 0, 0);
		assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
		// The earlier started activity was already taken off the queue, so null here means this
		// tap started nothing.
		assertNull(shadowOf(favs).getNextStartedActivity());
	}

	@Test
	public void favouriteTracksPlayTheWholeListEachWithItsOwnImage() throws Exception {
		MixLazyList browse = Robolectric.buildActivity(MixLazyList.class).setup().get();
		// Two tracks from different rows and different positions (row 0 track 0, row 2 track 1)
		// make sure each favourite takes values from its own entry.
		Bundle first = favouriteTrack(browse, 0, 0), second = favouriteTrack(browse, 2, 1);
		FavTracks favs = Robolectric.buildActivity(FavTracks.class).setup().get();
		ListView lv = (ListView) favs.findViewById(R.id.ft_listView);
		// Rows appear in save order: the first saved track first.
		assertEquals(Arrays.asList(first.getStringArray("songs")[0], second.getStringArray("songs")[1]),
				column(lv, R.id.item_tvMixtape));
		assertEquals(second.getStringArray("artist")[1], column(lv, R.id.item_tvDj).get(1));

		lv.performItemClick(null, 1, 1);
		Intent play = shadowOf(favs).getNextStartedActivity();
		Bundle b = play.getBundleExtra(Intent.EXTRA_INTENT);
		assertTrue(b.getBoolean("favmode"));
		// position is the tapped row, and the arrays hold one entry per favourite in list order,
		// so the player starts on the second track.
		assertEquals(1, b.getInt("position"));
		assertArrayEquals(new String[] {first.getStringArray("trackmp3")[0], second.getStringArray("trackmp3")[1]},
				b.getStringArray("trackmp3"));
		// favImgLink holds each favourite's own cover link, because the favourites come from
		// different mixtapes with different covers.
		assertArrayEquals(new String[] {first.getString("imglink"), second.getString("imglink")}, b.getStringArray("favImgLink"));

		// Earlier services are cleared so the next started service is the one this player starts.
		shadowOf(favs).clearStartedServices();
		MusicPlayer player = player(play);
		assertEquals(second.getStringArray("songs")[1], text(player, R.id.ma_track));
		// serviceArray index 0 is the mp3 link and index 4 the image link; both must come from the
		// favourite at position 1.
		String[] sent = shadowOf(player).getNextStartedService().getStringArrayExtra("serviceArray");
		assertEquals(second.getStringArray("trackmp3")[1], sent[0]);
		assertEquals(second.getString("imglink"), sent[4]);
		final ImageView cover = (ImageView) player.findViewById(R.id.pl2_ivCoverart);
		// Passes only once the cover fetched for the second track has been decoded into a bitmap.
		Wait.until(() -> cover.getDrawable() instanceof BitmapDrawable);
	}

	/** Picks the sort dialog's choice `which`: column `id`, out of order before, is in order after. */
	private static void sortBy(Activity favs, ListView lv, int which, int id) {
		// The copy is sorted and must differ from the shown order, so the check after the dialog
		// proves the dialog did the sorting.
		List<String> before = column(lv, id), sorted = new ArrayList<>(before);
		Collections.sort(sorted);
		assertNotEquals(sorted, before);
		favs.onOptionsItemSelected(Wait.menu(favs).findItem(R.id.action_sort));
		// which is the dialog's item index; the tests use 0 for the DJ or artist column and 1 for
		// the title column.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		assertEquals(sorted, column(lv, id));
	}

	@Test
	public void favouritesSortByEitherColumn() throws Exception {
		// Three mixtapes give a list long enough to start out of order.
		favouriteMixtapes(0, 1, 2);
		FavMixtapes mixes = Robolectric.buildActivity(FavMixtapes.class).setup().get();
		ListView lv = (ListView) mixes.findViewById(R.id.fm_listView);
		sortBy(mixes, lv, 0, R.id.item_tvDj);
		sortBy(mixes, lv, 1, R.id.item_tvMixtape);

		MixLazyList browse = Robolectric.buildActivity(MixLazyList.class).setup().get();
		favouriteTrack(browse, 0, 0);
		favouriteTrack(browse, 2, 1);
		FavTracks tracks = Robolectric.buildActivity(FavTracks.class).setup().get();
		lv = (ListView) tracks.findViewById(R.id.ft_listView);
		// Each sortBy needs its column out of order at the time of the call, so the order of these
		// two calls depends on the saved data.
		sortBy(tracks, lv, 1, R.id.item_tvMixtape);
		sortBy(tracks, lv, 0, R.id.item_tvDj);
	}

	@Test
	public void longPressRemovesAFavourite() throws Exception {
		favouriteMixtapes(0, 1);
		FavMixtapes mixes = Robolectric.buildActivity(FavMixtapes.class).setup().get();
		ListView lv = (ListView) mixes.findViewById(R.id.fm_listView);
		List<String> saved = column(lv, R.id.item_tvMixtape);
		// The long-click listener is called directly with a null view, removing the first
		// favourite.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals("' " + saved.get(0) + " ' deleted!", ShadowToast.getTextOfLatestToast());
		// Only the second saved title remains.
		assertEquals(saved.subList(1, 2), column(lv, R.id.item_tvMixtape));
		// A new FavMixtapes reloads the favourites, showing the removal was stored and not just
		// dropped from the adapter.
		lv = (ListView) Robolectric.buildActivity(FavMixtapes.class).setup().get().findViewById(R.id.fm_listView);
		assertEquals(saved.subList(1, 2), column(lv, R.id.item_tvMixtape));

		Bundle track = favouriteTrack(Robolectric.buildActivity(MixLazyList.class).setup().get(), 0, 0);
		FavTracks tracks = Robolectric.buildActivity(FavTracks.class).setup().get();
		lv = (ListView) tracks.findViewById(R.id.ft_listView);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// Track deletions name both song and artist, joined by " - ".
		assertEquals("' " + track.getStringArray("songs")[0] + " - " + track.getStringArray("artist")[0] + " ' deleted!",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getAdapter().getCount());
		// As with mixtapes, a fresh screen confirms the deletion lasted.
		lv = (ListView) Robolectric.buildActivity(FavTracks.class).setup().get().findViewById(R.id.ft_listView);
		assertEquals(0, lv.getAdapter().getCount());
	}

	private static ListView feedList(NewsFeed news) throws Exception {
		final ListView lv = (ListView) news.findViewById(R.id.nf_listView);
		Wait.until(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void newsFeedListsTitlesWithTheirFirstParagraph() throws Exception {
		List<Catalogue.News> items = server.getCatalogue().news;
		ListView lv = feedList(Robolectric.buildActivity(NewsFeed.class).setup().get());
		assertEquals(items.size(), lv.getAdapter().getCount());
		List<String> titles = column(lv, R.id.ni_title), firsts = column(lv, R.id.ni_description);
		for (int i = 0; i < items.size(); i++) {
			assertEquals(items.get(i).title, titles.get(i));
			// The shown description is trimmed before comparing, since only the first paragraph's
			// text is expected to match.
			assertEquals(items.get(i).paragraphs.get(0), firsts.get(i).trim());
		}
	}

	@Test
	public void aReusedNewsRowKeepsNoDescriptionOfTheItemBefore() throws Exception {
		ListView lv = feedList(Robolectric.buildActivity(NewsFeed.class).setup().get());
		// An item whose description has no paragraphs, added after the feed has loaded.
		RSSItem plain = new RSSItem();
		plain.set_title("Short note");
		plain.set_description("No paragraphs here.");
		@SuppressWarnings("unchecked") ArrayAdapter<RSSItem> adapter = (ArrayAdapter<RSSItem>) lv.getAdapter();
		adapter.add(plain);
		// The row built for item 0 is passed back as convertView for the new item, as a scrolling
		// list would reuse it; the new item's description must then be empty, not left over from
		// item 0.
		View row = adapter.getView(adapter.getCount() - 1, adapter.getView(0, null, lv), lv);
		assertEquals("", ((TextView) row.findViewById(R.id.ni_description)).getText().toString());
	}

	@Test
	public void clearedListsTakeNewItems() {
		ItemList tracks = new ItemList();
		tracks.additem(new TrackItem());
		tracks.clearAllItems();
		TrackItem track = new TrackItem();
		// additem returns the count after adding, so 1 shows the cleared list started again from
		// empty.
		assertEquals(1, tracks.additem(track));
		assertEquals(track, tracks.getItem(0));
		assertEquals(1, tracks.getItemCount());
		MixtapeList mixes = new MixtapeList();
		mixes.additem(new MixtapeItem());
		mixes.clearAllItems();
		MixtapeItem mix = new MixtapeItem();
		assertEquals(1, mixes.additem(mix));
		assertEquals(mix, mixes.getItem(0));
		assertEquals(1, mixes.getItemCount());
	}

	@Test
	public void newsFeedSaysSoWhenItCannotLoad() throws Exception {
		// With the server stopped the feed's fetch fails; the @After method starts it again.
		server.stop();
		final NewsFeed news = Robolectric.buildActivity(NewsFeed.class).setup().get();
		Wait.until(() -> "Problem obtaining news feeds!".equals(ShadowToast.getTextOfLatestToast()));
		// On failure no adapter is set at all.
		assertNull(((ListView) news.findViewById(R.id.nf_listView)).getAdapter());
	}

	@Test
	public void anArticleShowsItsTextAndImageAtFullWidthAndOpensInTheBrowser() throws Exception {
		Catalogue.News item = server.getCatalogue().news.get(3);
		NewsFeed news = Robolectric.buildActivity(NewsFeed.class).setup().get();
		// Position 3 matches catalogue item 3 because the feed keeps the catalogue's order.
		feedList(news).performItemClick(null, 3, 3);
		Webview article = Robolectric.buildActivity(Webview.class, shadowOf(news).getNextStartedActivity()).setup().get();
		assertEquals(item.title, text(article, R.id.wv_tvTitle));
		assertEquals(item.pubDate, text(article, R.id.wv_tvDate));
		for (String p : item.paragraphs) {
			assertTrue(text(article, R.id.wv_tvDescription).contains(p));
		}
		final ImageView image = (ImageView) article.findViewById(R.id.wv_Image);
		Wait.until(() -> image.getDrawable() instanceof BitmapDrawable);
		// The image spans the screen width, and its height keeps a 400:225 ratio: a width of 480
		// gives 225 * 480 / 400 = 270, multiplied before the integer division.
		int width = article.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, image.getLayoutParams().width);
		assertEquals(225 * width / 400, image.getLayoutParams().height);

		article.onOptionsItemSelected(Wait.menu(article).findItem(R.id.action_web));
		Intent browser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser is sent to the article's page, built from the item's slug with a trailing
		// slash.
		assertEquals("http://allhiphop.com/" + item.slug + "/", browser.getDataString());
	}
}
