// Stand-in for Google Play services location (no last location unless a test sets one); the real SDK isn't served.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

	public static final Api<Void> API = new Api<Void>("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
