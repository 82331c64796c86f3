package galmerex.com.mixtapes.android;

import java.util.ArrayList;
import java.util.List;

import galmerex.com.mixtapes.model.api.User;
import io.realm.Realm;

/** Helpers of these tests: the Realm store that outlives each test. */
final class Steps {

	private Steps() {}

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
