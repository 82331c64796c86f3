// Stand-in for Facebook 4.x login (no Facebook account or app unless a test sets an account: logins are cancelled); the real SDK isn't served.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.List;

import org.json.JSONObject;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	private static Profile accountProfile;
	private static JSONObject accountData;

	public static LoginManager getInstance() {
		return instance;
	}

	/** For tests: the account a login returns, its profile and its Graph "me" data (null, null: none, the default). */
	public static synchronized void setAccount(Profile profile, JSONObject me) {
		accountProfile = profile;
		accountData = me;
	}

	public static synchronized JSONObject getAccountData() {
		return accountData;
	}

	/** Logs in with the account a test set (its token and profile become current), else cancels. */
	public synchronized void logIn(List<String> permissions, FacebookCallback<LoginResult> callback) {
		if (accountProfile == null) {
			callback.onCancel();
			return;
		}
		AccessToken accessToken = new AccessToken("stand-in-token-" + accountProfile.getId(), accountProfile.getId());
		AccessToken.setCurrentAccessToken(accessToken);
		Profile.setCurrentProfile(accountProfile);
		callback.onSuccess(new LoginResult(accessToken));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
