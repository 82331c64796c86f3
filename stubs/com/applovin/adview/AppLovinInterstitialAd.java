// Stand-in for the AppLovin SDK's interstitials (no fill: an ad is never ready); the real SDK isn't served.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

public class AppLovinInterstitialAd {

	public static boolean isAdReadyToDisplay(Context context) {
		return false;
	}

	public static void show(Activity activity) {
	}
}
