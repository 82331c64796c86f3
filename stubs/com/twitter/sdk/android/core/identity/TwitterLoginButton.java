// Stand-in for Twitter Kit's login button (a plain Button; no Twitter account or app unless a test sets an account: a click fails through the callback); the real SDK isn't served.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

	private static TwitterSession account;

	private Callback<TwitterSession> callback;

	public TwitterLoginButton(Context context) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback == null) return;
				TwitterSession session = getAccount();
				if (session != null) {
					callback.success(new Result<TwitterSession>(session));
				} else {
					callback.failure(new TwitterException("Authorize failed."));
				}
			}
		});
	}

	/** For tests: the session a login returns (null: none, the default). */
	public static synchronized void setAccount(TwitterSession session) {
		account = session;
	}

	private static synchronized TwitterSession getAccount() {
		return account;
	}

	public void setCallback(Callback<TwitterSession> callback) {
		this.callback = callback;
	}

	/** The stand-in login answers at once, so no result is pending. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
