// Stand-in for Google Sign-In (no Google account unless a test sets one: sign-in fails); the real SDK isn't served.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.plus.model.people.Person;

public final class Auth {

	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

	private static GoogleSignInAccount account;
	private static Person person;

	/** For tests: the account a sign-in returns and its Google+ profile (null, null: none, the default). */
	public static void setAccount(GoogleSignInAccount signInAccount, Person profile) {
		account = signInAccount;
		person = profile;
	}

	public static GoogleSignInAccount getAccount() {
		return account;
	}

	public static Person getPerson() {
		return person;
	}
}
