/*
 * Drives CategoriesActivity under Robolectric against the local server. The main test waits for
 * the category list to fill, then taps rows, pager pages, the buttons under the pager, drawer
 * items and the drawer header. After each tap, started reads the next activity start the shadow
 * recorded and checks its extras. setUp signs out whoever is signed in and keeps them, and
 * tearDown restores them, so the account the header check signs in stays out of other tests. The
 * search test builds its own options menu and checks that the picked search type decides the
 * target screen and type extra of a submitted query.
 */
package galmerex.com.mixtapes.android;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;
import com.google.gson.Gson;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import galmerex.com.mixtapes.component.PagerContainer;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.view.CategoriesActivity;
import galmerex.com.mixtapes.view.MixtapeActivity;
import galmerex.com.mixtapes.view.MixtapesActivity;
import galmerex.com.mixtapes.view.PlaylistActivity;
import galmerex.com.mixtapes.view.Screens;
import galmerex.com.mixtapes.view.SignInActivity;
import galmerex.com.mixtapes.view.TracksActivity;
import io.realm.Realm;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CategoriesActivity (started by intent): the server's categories, the featured pager, buttons, drawer and search. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	/**
	 * Kept so the pager check can count the Trap mixtapes in the catalogue this server serves.
	 */
	private LocalServer server;
	/**
	 * Users signed in before the test, put back by tearDown.
	 */
	private List<User> signedOut;

	@Before
	public void setUp() {
		server = LocalServer.start();
		// With no one signed in, the drawer header starts on the anonymous first-launch user.
		signedOut = Steps.signOutAll();
	}

	@After
	public void tearDown() {
		// Only the first test turns touch mode on; resetting it keeps it from carrying into later
		// tests.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		LocalServer.start();
		// Steps.signIn first signs out everyone, including the account the header check signed in,
		// then restores the users kept by setUp.
		Steps.signIn(signedOut);
	}

	@Test
	public void categoriesPagerButtonsDrawerAndHeader() throws Exception {
		// Set before the activity is built, so the screen is created and focused in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ActivityController<CategoriesActivity> controller = Robolectric.buildActivity(CategoriesActivity.class).setup();
		CategoriesActivity screen = controller.get();
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
		// Categories arrive from the server asynchronously; waits until rows are bound before
		// reading their names.
		Screens.until(() -> list.getChildCount() > 0);
		String names = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			names += ((TextView) list.getChildAt(i).findViewById(R.id.tv_category_name)).getText() + ";";
		}
		// Names follow the server's order, each followed by a semicolon: five categories with Trap
		// first.
		assertEquals("Trap;Gospel Rap;Hip-Hop;R&B;Drill;", names);
		// Row 1 is Gospel Rap; its tap must start MixtapesActivity with that title and the
		// category flag set.
		list.getChildAt(1).performClick();
		Intent i = started(screen, MixtapesActivity.class);
		assertEquals("Gospel Rap", i.getStringExtra(MixtapesActivity.EXTRA_TITLE));
		assertTrue(i.getBooleanExtra(MixtapesActivity.EXTRA_IS_CATEGORY, false));

		// The featured pager: the first category's mixtapes, opened on the second.
		ViewPager pager = ((PagerContainer) screen.findViewById(R.id.pager_container)).getViewPager();
		// The pager shows at the top: the window's first focus does not scroll it away.
		screen.getWindow().getDecorView().restoreDefaultFocus();
		// The view three levels above the pager is the one whose scroll must still be 0 after the
		// default focus is restored.
		assertEquals(0, ((View) pager.getParent().getParent().getParent()).getScrollY());
		// Trap is the first category, so its mixtape count in the catalogue is the pager's
		// expected page count.
		long trap = server.getCatalogue().mixtapes.stream().filter(m -> m.genre.equals("Trap")).count();
		assertEquals(trap, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Child 0 is the first page view the pager laid out; its tap starts MixtapeActivity with
		// the mixtape as JSON.
		View page = pager.getChildAt(0);
		page.performClick();
		// The extra is parsed back with Gson so its album title can be compared with the page's
		// title.
		Mixtape opened = new Gson().fromJson(started(screen, MixtapeActivity.class).getStringExtra(MixtapeActivity.extraMixtape), Mixtape.class);
		assertEquals(((TextView) page.findViewById(R.id.tv_page_title)).getText(), opened.getAlbum_title());

		// Child 2 of the pager's grandparent holds the buttons: child 0 opens browse all, child 1
		// hot all time.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) pager.getParent().getParent()).getChildAt(2);
		buttons.getChildAt(0).performClick();
		assertTrue(started(screen, MixtapesActivity.class).getBooleanExtra(MixtapesActivity.EXTRA_IS_BROWSE_ALL, false));
		buttons.getChildAt(1).performClick();
		assertEquals("Hot all time", started(screen, MixtapesActivity.class).getStringExtra(MixtapesActivity.EXTRA_TITLE));

		NavigationView drawer = (NavigationView) screen.findViewById(R.id.nav_view);
		// performIdentifierAction runs the drawer's selection handler as a tap on the item would.
		drawer.getMenu().performIdentifierAction(R.id.nav_favorites, 0);
		assertTrue(started(screen, MixtapesActivity.class).getBooleanExtra(MixtapesActivity.EXTRA_IS_FAVORITES, false));
		drawer.getMenu().performIdentifierAction(R.id.nav_playlist, 0);
		// started already checks the class, which is all the playlist item needs.
		started(screen, PlaylistActivity.class);

		// The header: the first launch's anonymous user; a tap signs in, and back here it shows the account.
		TextView name = (TextView) drawer.getHeaderView(0).findViewById(R.id.tv_name);
		// The comparison includes the trailing space after Sign in.
		assertEquals("Sign in ", name.getText().toString());
		drawer.getHeaderView(0).findViewById(R.id.header).performClick();
		// SignInActivity is built from the intent the header tap started, so it gets the same
		// extras the app passes.
		ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class, started(screen, SignInActivity.class)).setup();
		// The nanoTime suffix gives each run a new userId, since the Realm store outlives each
		// test.
		Robolectric.buildService(SignInIntentService.class, new Intent().putExtra(SignInIntentService.EXTRA_USER,
				"{\"userId\":\"categories-" + System.nanoTime() + "\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}"))
				.create().startCommand(0, 1);
		// The service writes asynchronously; waits until the signed-in user is no longer the
		// anonymous one.
		Screens.until(() -> !Realm.getDefaultInstance().where(User.class).equalTo("signedIn", true).findFirst()
				.getUserId().equals("anonymous_user_id"));
		// Pausing and resuming makes the categories screen refresh the header from the new
		// signed-in user.
		controller.pause().resume();
		assertEquals("Ann Lee", name.getText().toString());
		signIn.destroy();
	}

	@Test
	public void searchGoesByTheCheckedType() throws Exception {
		CategoriesActivity screen = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		// A MenuBuilder lets the test inflate the screen's options menu and reach its items and
		// search view directly.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		MenuItem song = menu.findItem(R.id.action_search_song);
		// The search type items stay hidden until the search action is expanded.
		assertFalse(song.isVisible());
		menu.findItem(R.id.action_search).expandActionView();
		assertTrue(song.isVisible());
		SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

		// Submitting with no type picked searches by artist.
		search.setQuery("Undertow", true);
		Intent i = started(screen, MixtapesActivity.class);
		assertTrue(i.getBooleanExtra(MixtapesActivity.EXTRA_IS_SEARCH, false));
		assertEquals(Mixtape.TYPE_ARTIST, i.getStringExtra(MixtapesActivity.EXTRA_TYPE));
		assertEquals("Undertow", i.getStringExtra(MixtapesActivity.EXTRA_SEARCH_STRING));

		// Picking the song item changes the hint and sends the next query to TracksActivity with
		// the track type.
		screen.onOptionsItemSelected(song);
		assertEquals("Search by song", search.getQueryHint().toString());
		search.setQuery("Wind", true);
		assertEquals(Track.TYPE_TRACK, started(screen, TracksActivity.class).getStringExtra(TracksActivity.typeExtra));
	}

	/**
	 * Each call consumes one recorded start and fails unless it targets cls, so calls must follow
	 * the taps in order.
	 */
	private static Intent started(CategoriesActivity screen, Class<?> cls) {
		Intent i = shadowOf(screen).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}
}
