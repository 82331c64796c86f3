// Stand-in for a Twitter Kit session (tests make one for TwitterLoginButton.setAccount); the real SDK isn't served.
package com.twitter.sdk.android.core;

public class TwitterSession {

	private final long userId;
	private final String userName;

	public TwitterSession(long userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
