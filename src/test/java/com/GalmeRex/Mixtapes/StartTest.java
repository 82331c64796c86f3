/*
 * Robolectric tests of the app's first screens: the splash screen's version text and its hand-off
 * to the main menu, the main menu's ten rows and the intent each row starts, and the preferences
 * screen keeping the download-manager checkbox across a reopen.
 */
package com.GalmeRex.Mixtapes;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's start: splash, main menu rows, settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The running test application; its shadow records the activities started through it, which
	 * the splash test reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void splashShowsVersionThenOpensMainMenu() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The match is exact, so the spaces on both sides of the version are part of the expected
		// text.
		assertEquals(" v1.0 ", ((TextView) splash.findViewById(R.id.spl_tvVersion)).getText().toString());

		Intent next = null;
		// This polls in real time rather than on the looper's clock, at most 50 × 100 ms = 5 s, so
		// the splash screen must start the menu within that.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		// Besides starting the menu, the splash screen must finish itself so that Back does not
		// return to it.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void eachMenuRowOpensWhatItNames() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ListView lv = (ListView) menu.findViewById(R.id.menu_listview);
		// There are ten rows. Rows 0 to 4 start app screens directly, rows 5 and 8 start choosers
		// that wrap the real intent under EXTRA_INTENT, rows 6 and 7 open web addresses, and row 9
		// opens Preferences.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("Browse All", lv.getAdapter().getItem(0));

		Class<?>[] screens = {MixLazyList.class, GetUploadMixtapes.class, FavMixtapes.class, FavTracks.class, NewsFeed.class};
		for (int i = 0; i < screens.length; i++) {
			// The view is null and both position and id are i, so the menu's item listener must
			// not depend on the clicked view.
			lv.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		lv.performItemClick(null, 5, 5);
		// For a mailto address, the scheme-specific part of the data is the address alone.
		Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@studio-site.example", mail.getData().getSchemeSpecificPart());
		lv.performItemClick(null, 6, 6);
		assertEquals("http://studio-site.example/index.html#story", shadowOf(menu).getNextStartedActivity().getDataString());
		lv.performItemClick(null, 7, 7);
		assertEquals("https://play.google.com/store/apps/details?id=com.GalmeRex.Mixtapes",
				shadowOf(menu).getNextStartedActivity().getDataString());
		lv.performItemClick(null, 8, 8);
		Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		lv.performItemClick(null, 9, 9);
		assertEquals(Preferences.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void preferencesKeepTheDownloadManagerSwitch() {
		// The key is read from resources so that the test follows the same string the preference
		// XML uses.
		String key = app.getString(R.string.pref_key_download_manager);
		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		CheckBoxPreference box = (CheckBoxPreference) prefs.getPreferenceScreen().findPreference(key);
		// With nothing stored yet, the checkbox starts checked, so its default is true.
		assertTrue(box.isChecked());

		box.performClick(prefs.getPreferenceScreen());
		// The main looper is idled so that work posted by the click has run before the stored
		// value is read.
		ShadowLooper.idleMainLooper();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, true));

		// A second activity has to read the stored value again, which proves the switch was saved
		// and not only held in the first screen.
		Preferences again = Robolectric.buildActivity(Preferences.class).setup().get();
		assertFalse(((CheckBoxPreference) again.getPreferenceScreen().findPreference(key)).isChecked());
	}
}
