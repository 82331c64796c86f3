// Stand-in for MillennialMedia SDK 6 interstitials (no fill: every load fails through the listener); the real SDK isn't served.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	public interface InterstitialListener {
		void onLoaded(InterstitialAd interstitialAd);

		void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

		void onShown(InterstitialAd interstitialAd);

		void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

		void onClosed(InterstitialAd interstitialAd);

		void onClicked(InterstitialAd interstitialAd);

		void onAdLeftApplication(InterstitialAd interstitialAd);

		void onExpired(InterstitialAd interstitialAd);
	}

	public static class InterstitialAdMetadata {
	}

	/** Why a load or show failed; here always "no fill". */
	public static class InterstitialErrorStatus {
		InterstitialErrorStatus() {
		}
	}

	private InterstitialListener listener;

	private InterstitialAd() {
	}

	public static InterstitialAd createInstance(String placementId) throws MMException {
		return new InterstitialAd();
	}

	public void setListener(InterstitialListener listener) {
		this.listener = listener;
	}

	/**
	 * Every load fails, posting onLoadFailed to the main thread and never onLoaded; whichever
	 * listener is set when the post runs gets it.
	 */
	public void load(Context context, InterstitialAdMetadata metadata) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoadFailed(InterstitialAd.this, new InterstitialErrorStatus());
				}
			}
		});
	}

	public boolean isReady() {
		return false;
	}

	/**
	 * Always throws, so no ad can ever show.
	 */
	public void show(Context context) throws MMException {
		throw new MMException("No ad loaded");
	}
}
