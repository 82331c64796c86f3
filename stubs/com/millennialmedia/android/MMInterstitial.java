// Stand-in for MillennialMedia SDK 5 interstitials (no fill: every fetch fails through the listener); the real SDK isn't served.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {

	private String apid;
	private RequestListener listener;

	public MMInterstitial(Context context) {
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	@Override
	public String getApid() {
		return apid;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.requestFailed(MMInterstitial.this, new MMException(MMException.NO_FILL, "No ad available"));
				}
			}
		});
	}

	public boolean isAdAvailable() {
		return false;
	}

	public boolean display() {
		return false;
	}
}
