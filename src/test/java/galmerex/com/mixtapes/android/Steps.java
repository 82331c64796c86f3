package galmerex.com.mixtapes.android;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galmerex.com.mixtapes.model.api.User;
import io.realm.Realm;

import static org.junit.Assert.fail;

/** Helpers of these tests: waiting on the app's threads, and the Realm store that outlives each test. */
final class Steps {

	private Steps() {}

	/** Idles the main looper (Volley and Retrofit answer there) until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Signs out whoever is signed in; returns them for signIn afterwards. */
	static List<User> signOutAll() {
		Realm realm = Realm.getDefaultInstance();
		List<User> users = new ArrayList<>(realm.where(User.class).equalTo("signedIn", true).findAll());
		setSignedIn(realm, users, false);
		return users;
	}

	static void signIn(List<User> users) {
		signOutAll();
		setSignedIn(Realm.getDefaultInstance(), users, true);
	}

	private static void setSignedIn(Realm realm, List<User> users, boolean signedIn) {
		realm.beginTransaction();
		for (User u : users) u.setSignedIn(signedIn);
		realm.commitTransaction();
	}
}
