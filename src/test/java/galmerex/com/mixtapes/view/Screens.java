package galmerex.com.mixtapes.view;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.GalmeRex.Mixtapes.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import io.realm.Realm;

import galmerex.com.mixtapes.model.api.User;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The newer version's screens opened as the app opens them: Home first, then what each screen starts. */
public final class Screens {

    private Screens() {}

    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Home as a first start makes it, the anonymous user signed in. */
    static ActivityController<HomeActivity> home() {
        signOutAll();
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** The Realm stand-in outlives tests: the users that earlier ones signed in are signed out. */
    public static void signOutAll() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (User user : realm.where(User.class).equalTo("signedIn", true).findAll()) user.setSignedIn(false);
        realm.commitTransaction();
    }

    static void drawer(int item) {
        HomeActivity home = home().get();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    static <T extends Activity> T fromDrawer(int item, Class<T> cls) {
        drawer(item);
        return open(cls).get();
    }

    /** The activity cls, built from the app's latest start of it. */
    static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    static Intent started(Class<?> cls) {
        ShadowLooper.idleMainLooper();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** The app's next start of the service cls, or null. */
    static Intent service(Class<?> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** Runs the app's next start of the IntentService cls as the system would. */
    static <S extends Service> void run(Class<S> cls) {
        Intent i = service(cls);
        assertNotNull(cls.getSimpleName() + " not started", i);
        Robolectric.buildService(cls, i).create().startCommand(0, 1);
    }
}
