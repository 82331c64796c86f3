package com.GalmeRex.Mixtapes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.support.v4.view.MenuItemCompat;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the app works on its own threads and AsyncTasks, and posts back to the main looper. */
final class Wait {

	private Wait() {}

	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/**
	 * The list's end reaches its scroll listener twice before the next page comes (as two layout
	 * passes in a row do); that page is to be added once, making the given rows, with no error shown.
	 */
	static void nextPageOnce(ListView lv, int rows) throws Exception {
		AbsListView.OnScrollListener listener = shadowOf(lv).getOnScrollListener();
		int total = lv.getAdapter().getCount();
		listener.onScroll(lv, total - 1, 1, total);
		listener.onScroll(lv, total - 1, 1, total);
		until(() -> lv.getAdapter().getCount() >= rows);
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(rows, lv.getAdapter().getCount());
		assertNotEquals(View.VISIBLE, lv.getRootView().findViewById(R.id.main_rlNotification).getVisibility());
	}

	/** The options menu as the activity builds it (the support library's menu, as its action bar has). */
	static MenuBuilder menu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static void search(MenuBuilder menu, String query) {
		((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery(query, true);
	}

	/** An activity started the way the app starts it: the extras under Intent.EXTRA_INTENT. */
	static <T extends Activity> T start(Class<T> cls, Bundle b) {
		return Robolectric.buildActivity(cls, new Intent().putExtra(Intent.EXTRA_INTENT, b)).setup().get();
	}

	/** Upload 102's track list as the uploads screen opens it with that cover, once its tracks came. */
	static TrackListingUploads uploadTracks(String imglink) throws Exception {
		Bundle b = new Bundle();
		b.putInt("id", 102);
		b.putString("dj", "DJ Lowtide");
		b.putString("title", "Tilly Vance - Velvet Curfew");
		b.putString("imglink", imglink);
		b.putString("albumTitle", "Velvet Curfew");
		TrackListingUploads tracks = start(TrackListingUploads.class, b);
		final ListView tl = (ListView) tracks.findViewById(R.id.track_listView);
		until(() -> tl.getAdapter() != null);
		return tracks;
	}
}
