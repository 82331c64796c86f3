// Stand-in for Google Sign-In (no Google account unless a test sets one through Auth.setAccount: sign-in fails); the real SDK isn't served.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	/** The account chooser; no app here answers it, so its result comes back empty unless a test returns one. */
	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(ACTION_SIGN_IN);
	}

	/** Success only with a returned result and an account set by a test. */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		return new GoogleSignInResult(data != null ? Auth.getAccount() : null);
	}

	public void signOut(GoogleApiClient client) {
	}
}
