// Stand-in for Google Mobile Ads (a DoubleClick ad request; no ad is ever served); the real SDK isn't served.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

	PublisherAdRequest() {
	}

	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
