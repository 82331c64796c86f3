package com.GalmeRex.Mixtapes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.support.v4.view.MenuItemCompat;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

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
