package com.GalmeRex.Mixtapes;

import android.os.Handler;

import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;

/**
 * Asks the banner for a new ad at a fixed interval while its screen is resumed.
 */
public class RefreshHandler extends Handler {

	private static final long REFRESH_INTERVAL = 60 * 1000;

	private final WeakReference<MMAdView> adViewRef;

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			MMAdView adView = adViewRef.get();
			if (adView != null) {
				adView.getAd();
				postDelayed(this, REFRESH_INTERVAL);
			}
		}
	};

	public RefreshHandler(MMAdView adView) {
		adViewRef = new WeakReference<MMAdView>(adView);
	}

	public void onResume() {
		removeCallbacks(refresh);
		postDelayed(refresh, REFRESH_INTERVAL);
	}

	public void onPause() {
		removeCallbacks(refresh);
	}
}
