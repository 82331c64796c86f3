// Stand-in for MillennialMedia SDK 5 banners (an empty view; no fill: nothing shows); the real SDK isn't served.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMAdView extends View implements MMAd {

	private String apid;

	public MMAdView(Context context) {
		super(context);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	@Override
	public String getApid() {
		return apid;
	}

	public void setMMRequest(MMRequest request) {
	}

	public void setWidth(int width) {
	}

	public void setHeight(int height) {
	}

	public void getAd() {
	}
}
