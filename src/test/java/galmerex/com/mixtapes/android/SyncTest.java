/*
 * Checks the favourites sync between the Realm store and the local server's backend. Each test
 * opens mixtape screens from the featured pager, signs an account in through SignInIntentService
 * and taps the favourite action. nextSync picks out the SyncMixtapesService start a step causes,
 * and run executes it, waiting until the service stops itself. fireAlarm triggers the scheduled
 * alarm and runs the sync it starts, checking that a wake lock is held during the run and released
 * after. Results are compared on both sides: the account's favourite mixtapes in Realm and the
 * rows Backend keeps for its id.
 */
package galmerex.com.mixtapes.android;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.GalmeRex.Mixtapes.R;
import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import galmerex.com.mixtapes.android.scheduler.AlarmReceiver;
import galmerex.com.mixtapes.android.scheduler.BootReceiver;
import galmerex.com.mixtapes.component.PagerContainer;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.view.CategoriesActivity;
import galmerex.com.mixtapes.view.MixtapeActivity;
import galmerex.com.mixtapes.view.Screens;
import io.realm.Realm;
import server.Backend;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites sync (SyncMixtapesService) against the local server: started by favouriting, sign-in and the alarm. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One Realm instance for the whole test, used for reads and for the transactions that edit
	 * favourites.
	 */
	private final Realm realm = Realm.getDefaultInstance();
	private List<User> signedOut;
	private LocalServer server;
	/**
	 * A new account id per test, since the store outlives each test.
	 */
	private String id;

	@Before
	public void setUp() {
		server = LocalServer.start();
		id = "sync-" + System.nanoTime();
		// The store outlives each test: whoever was signed in steps aside for this test's account.
		signedOut = Steps.signOutAll();
	}

	@After
	public void tearDown() {
		// One test stops the server, so it is started again for the next test.
		LocalServer.start();
		// Also signs out this test's account before restoring the earlier users.
		Steps.signIn(signedOut);
	}

	@Test
	public void favouritesRoundTrip() throws Exception {
		// The screen is opened before sign-in; the favourite tap then happens as the new account.
		MixtapeActivity screen = mixtapeScreens(1)[0];
		signIn();
		// Volley dispatcher threads before any sync, compared with the count at the end.
		long threads = volleyThreads();
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
		// The favourite tap starts the sync service; it is run here.
		run(nextSync());
		// user_mixtape stays 0 until the server answers with the row id it created.
		Screens.until(() -> favourites().size() == 1 && favourites().get(0).getUser_mixtape() != 0);
		Backend.Favourite row = server.getBackend().getFavourites(id).get(0);
		assertEquals(1, server.getBackend().getFavourites(id).size());
		assertEquals(String.valueOf(screen.getMixtape().getId()), row.albumId);
		assertEquals(row.id, favourites().get(0).getUser_mixtape());

		// On a new install the account's favourites come back when it signs in.
		realm.beginTransaction();
		// Emptying the local list leaves it as on a new install; signing in again must fetch the
		// row back.
		favourites().clear();
		realm.commitTransaction();
		signIn();
		Screens.until(() -> favourites().size() == 1);
		assertEquals(screen.getMixtape().getId(), favourites().get(0).getId());
		// The fetched favourite keeps the server row id, which later deletes go by.
		assertEquals(row.id, favourites().get(0).getUser_mixtape());

		// Removed: the next alarm deletes it on both sides.
		realm.beginTransaction();
		// The deleted flag only marks it; the alarm's sync removes it locally and on the server.
		favourites().get(0).setDeleted(true);
		realm.commitTransaction();
		fireAlarm();
		Screens.until(() -> favourites().isEmpty());
		assertTrue(server.getBackend().getFavourites(id).isEmpty());
		// Each run uses the one request queue: no threads are left behind.
		assertEquals(threads, volleyThreads());
	}

	@Test
	public void favouritesAddedOfflineAreSentByTheAlarm() throws Exception {
		MixtapeActivity[] screens = mixtapeScreens(2);
		MixtapeActivity first = screens[0], second = screens[1];
		signIn();
		server.stop();
		// With the server stopped, each sync's POST fails and is logged, leaving user_mixtape at
		// 0.
		first.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
		run(nextSync());
		second.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
		run(nextSync());
		Screens.until(() -> ShadowLog.getLogsForTag("SyncMixtapesService").stream()
				.filter(l -> l.msg.equals("POST MIXTAPES failed")).count() == 2);
		// The ids are never negative, so a sum of 0 means neither favourite got a server id.
		assertEquals(0, favourites().get(0).getUser_mixtape() + favourites().get(1).getUser_mixtape());
		// The first is removed before it ever reached the server.
		realm.beginTransaction();
		favourites().get(1).setDeleted(true);
		realm.commitTransaction();

		// Back online: the alarm's sync sends what the offline runs left behind.
		LocalServer.start();
		fireAlarm();
		// The flagged favourite is uploaded too and gets an id; it is deleted only by the next
		// alarm.
		Screens.until(() -> favourites().get(0).getUser_mixtape() != 0 && favourites().get(1).getUser_mixtape() != 0);
		List<Backend.Favourite> rows = server.getBackend().getFavourites(id);
		assertEquals(2, rows.size());
		for (Mixtape m : favourites()) {
			assertTrue(rows.stream().anyMatch(r -> r.id == m.getUser_mixtape() && r.albumId.equals(String.valueOf(m.getId()))));
		}
		// The second alarm deletes the flagged favourite on both sides, leaving the second
		// screen's mixtape.
		fireAlarm();
		Screens.until(() -> favourites().size() == 1);
		assertEquals(second.getMixtape().getId(), favourites().get(0).getId());
		rows = server.getBackend().getFavourites(id);
		assertEquals(1, rows.size());
		assertEquals(favourites().get(0).getUser_mixtape(), rows.get(0).id);
	}

	@Test
	public void alarmIsSetForAnAccountOnlyAndAgainAfterReboot() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The first launch's anonymous user: its favourite stays on the device.
		mixtapeScreens(1)[0].onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
		// The anonymous user's sync leaves the backend empty and schedules no alarm.
		run(nextSync());
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(server.getBackend().getFavourites("anonymous_user_id").isEmpty());

		signIn();
		// Only sign-in schedules the repeating alarm: elapsed-realtime wakeup every 60000 ms, with
		// BootReceiver enabled.
		Screens.until(() -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(60000L, alarm.getIntervalMs());
		ComponentName boot = new ComponentName(app, BootReceiver.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		// After the alarm is cancelled, the boot broadcast must make BootReceiver schedule it
		// again for AlarmReceiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Delivers the broadcast queued on the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	/** Signs the account in as SignInActivity does; runs the sync that the sign-in starts. */
	private void signIn() throws Exception {
		// Signs in this test's id through the service, as the sign-in screen would.
		Robolectric.buildService(SignInIntentService.class, new Intent(app, SignInIntentService.class)
				.putExtra(SignInIntentService.EXTRA_USER, "{\"userId\":\"" + id + "\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}"))
				.create().startCommand(0, 1);
		// The sync start is awaited first; by then the account must be the signed-in one.
		Intent sync = nextSync();
		assertEquals(id, realm.where(User.class).equalTo("signedIn", true).findFirst().getUserId());
		run(sync);
	}

	/** The first pages of the featured pager, each opened as its tap opens it. */
	private MixtapeActivity[] mixtapeScreens(int pages) throws Exception {
		CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		ViewPager pager = ((PagerContainer) categories.findViewById(R.id.pager_container)).getViewPager();
		// Pages are laid out once the categories load; waits until enough of them exist.
		Screens.until(() -> pager.getChildCount() >= pages);
		MixtapeActivity[] screens = new MixtapeActivity[pages];
		for (int i = 0; i < pages; i++) {
			pager.getChildAt(i).performClick();
			// Each screen is built from the intent its own tap started, in tap order.
			screens[i] = Robolectric.buildActivity(MixtapeActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
		}
		return screens;
	}

	private static long volleyThreads() {
		// Counts live threads that are Volley NetworkDispatchers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	private List<Mixtape> favourites() {
		// A Realm list of the account's favourites, so edits to it go inside transactions.
		return realm.where(User.class).equalTo("userId", id).findFirst().getFavoriteMixtapes();
	}

	private void fireAlarm() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Fires the next scheduled alarm, whose receiver starts the sync and takes a wake lock.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent sync = nextSync();
		// The lock must be held before the sync runs and released once it has.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		run(sync);
		Screens.until(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Runs the service on the intent; returns once it has handled it (the service handles one intent at a time). */
	private void run(Intent sync) throws Exception {
		// A new service is built for each intent; waits until it calls stopSelf.
		SyncMixtapesService service = Robolectric.buildService(SyncMixtapesService.class, sync).create().startCommand(0, 1).get();
		Screens.until(() -> shadowOf(service).isStoppedBySelf());
	}

	/** The next start of the sync service (other services started meanwhile are passed over). */
	private Intent nextSync() throws Exception {
		// A one-element array lets the lambda hand back the intent it finds.
		Intent[] found = new Intent[1];
		Screens.until(() -> {
			// Drains queued starts until a sync start turns up; other starts are dropped from the
			// queue.
			for (Intent s; found[0] == null && (s = shadowOf(app).getNextStartedService()) != null; ) {
				if (s.getComponent().getClassName().equals(SyncMixtapesService.class.getName())) found[0] = s;
			}
			return found[0] != null;
		});
		return found[0];
	}
}
