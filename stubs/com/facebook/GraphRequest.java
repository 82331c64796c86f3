// Stand-in for Facebook Graph requests ("me" answers the Graph data of the account a test set through LoginManager.setAccount while its token is current, else nothing); nothing is sent; the real SDK isn't served.
package com.facebook;

import android.os.Bundle;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers at once, on the calling thread. */
	public void executeAsync() {
		JSONObject me = accessToken != null && accessToken == AccessToken.getCurrentAccessToken() ? LoginManager.getAccountData() : null;
		callback.onCompleted(me, new GraphResponse(me));
	}
}
