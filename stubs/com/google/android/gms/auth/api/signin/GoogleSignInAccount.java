// Stand-in for a Google Sign-In account (tests make one for Auth.setAccount); the real SDK isn't served.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String email;

	public GoogleSignInAccount(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
