// Stand-in for the Facebook SDK 4.x (initialisation only; nothing is sent); the real SDK isn't served.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static boolean initialized;

	public static synchronized void sdkInitialize(Context applicationContext) {
		initialized = true;
	}
}
