/*
 * Robolectric tests that drive the React Native native modules through the map that
 * registerModules builds, keyed by each module's getName. Module methods report through two
 * Callback arguments. Answer records the arguments of every invocation in order, and
 * ShadowLooper.idleMainLooper runs before the recorded values are read. The sync test also builds
 * HomeActivity and PlaylistActivity from the other app package to create a favourite and a
 * playlist, then reads them back through the Sync module.
 */
package com.GalmeRex.Mixtapes;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.view.HomeActivity;
import galmerex.com.mixtapes.view.PlaylistActivity;
import galmerex.com.mixtapes.view.Screens;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cross-platform version's splash and its React Native modules, as the JavaScript host would call them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled before each test, so every test gets fresh module instances bound to that test's
	 * context.
	 */
	private final Map<String, NativeModule> modules = new HashMap<String, NativeModule>();
	private ReactApplicationContext context;

	/** Records what a module hands back to JavaScript. */
	static class Answer implements Callback {
		final List<Object> args = new ArrayList<Object>();

		@Override
		public void invoke(Object... a) {
			// Appends rather than replaces, so two calls that share one Answer leave their values
			// at index 0 and index 1, in call order.
			for (Object o : a) args.add(o);
		}
	}

	@Before
	public void registerModules() {
		context = new ReactApplicationContext(app);
		for (NativeModule m : new MixtapesPackage().createNativeModules(context)) {
			modules.put(m.getName(), m);
		}
	}

	@Test
	public void splashHandsItsExtrasToTheMainScreen() {
		// setup() takes the splash through create, start and resume before the started intent is
		// read.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent().putExtra("mixtape", "42")).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertEquals("42", next.getStringExtra("mixtape"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storageAnswersTheFreeBytes() throws Exception {
		Answer error = new Answer(), success = new Answer();
		((StorageModule) modules.get("Storage")).getStorage(error, success);
		// Runs everything queued on the main looper before the recorded answers are checked.
		ShadowLooper.idleMainLooper();
		assertTrue(error.args.isEmpty());
		JSONArray json = new JSONArray((String) success.args.get(0));
		// The success value is a JSON array string; its first object must have an internal byte
		// count above zero and an external key, whatever that key's value.
		assertTrue(json.getJSONObject(0).getLong("internal") > 0);
		assertTrue(json.getJSONObject(0).has("external"));
	}

	@Test
	public void shareInstagramSendsTheCachedFileOnlyWhenInstagramIsThere() throws Exception {
		// An empty cover.jpg in the cache directory gives the module a file to share.
		new FileOutputStream(new File(app.getCacheDir(), "cover.jpg")).close();
		// Handing the context a resumed activity gives the module a current activity to start the
		// share from.
		context.onResume(Robolectric.buildActivity(MainMenu.class).setup().get());
		InstagramModule share = (InstagramModule) modules.get("ShareInstagram");

		share.share("cover.jpg");
		// With no Instagram package installed, the share starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		// Registering a package under Instagram's package name is enough for the second share to
		// go through.
		shadowOf(app.getPackageManager()).installPackage(instagram);
		share.share("cover.jpg");
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.instagram.android", sent.getPackage());
		Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file is offered through the app's FileProvider authority under its cache path, and
		// the grant flag lets the receiving app read it.
		assertEquals("content://com.GalmeRex.Mixtapes.fileprovider/cache/cover.jpg", uri.toString());
		assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void theSubtitleLeavesOutAMissingYear() {
		// The name is fully qualified because this Mixtape and the imported galmerex Mixtape share
		// a simple name.
		com.GalmeRex.Mixtapes.model.api.Mixtape mixtape = new com.GalmeRex.Mixtapes.model.api.Mixtape();
		mixtape.setAlbum_artist("A");
		mixtape.setHosted_by("DJ B");
		// Without an upload date the subtitle is the artist and the host joined by a middle dot;
		// with one, the year is appended in the same way.
		assertEquals("A \u00B7 DJ B", mixtape.getArtistDjYear());
		mixtape.setUploaded("2019-05-01");
		assertEquals("A \u00B7 DJ B \u00B7 2019", mixtape.getArtistDjYear());
	}

	@Test
	public void syncAnswersTheSignedInUsersFavouritesAndPlaylists() throws Exception {
		LocalServer.start();
		// Signing everyone out first leaves both lists empty, so each call fails with its own
		// message.
		Screens.signOutAll();
		SyncModule sync = (SyncModule) modules.get("Sync");
		Answer error = new Answer(), success = new Answer();
		sync.getFavoriteMixtapes(error, success);
		sync.getPlaylists(error, success);
		ShadowLooper.idleMainLooper();
		// Both calls shared one error Answer, so index 0 holds the favourites error and index 1
		// the playlists error.
		assertEquals("No Favorites", error.args.get(0));
		assertEquals("No Playlists", error.args.get(1));

		// the newer version's first start signs in the anonymous user, who then keeps a favourite and a playlist
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Mixtape mixtape = new Mixtape();
		mixtape.setId(7);
		mixtape.setAlbum_title("Harbor Lights");
		home.get().addToFavorites(mixtape);
		ActivityController<PlaylistActivity> playlists = Robolectric.buildActivity(PlaylistActivity.class).setup();
		MenuBuilder menu = new MenuBuilder(playlists.get());
		playlists.get().onCreateOptionsMenu(menu);
		// The add action opens a dialog whose positive button creates a playlist; the last
		// assertion expects that playlist to be named after the app.
		playlists.get().onOptionsItemSelected(menu.findItem(R.id.action_add));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// New Answers make the second round's results start again at index 0.
		error = new Answer();
		success = new Answer();
		sync.getFavoriteMixtapes(error, success);
		sync.getPlaylists(error, success);
		ShadowLooper.idleMainLooper();
		// The activities are destroyed only after the looper has delivered the sync answers.
		playlists.destroy();
		home.destroy();
		assertTrue(error.args.isEmpty());
		assertEquals("Harbor Lights", new JSONArray((String) success.args.get(0)).getJSONObject(0).getString("album_title"));
		assertEquals(app.getString(R.string.app_name), new JSONArray((String) success.args.get(1)).getJSONObject(0).getString("name"));
	}
}
