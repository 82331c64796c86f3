// Stand-in for MillennialMedia SDK 5 (setup and the ad view id); the real SDK isn't served.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMSDK {

	private static int defaultAdId;

	public static void initialize(Context context) {
	}

	public static synchronized int getDefaultAdId() {
		if (defaultAdId == 0) {
			defaultAdId = View.generateViewId();
		}
		return defaultAdId;
	}
}
