// Stand-in for Google Play services' fused location provider (no last location unless a test sets one); the real SDK isn't served.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	private static Location lastLocation;

	/** For tests: the location getLastLocation answers from now on (null: none). */
	public static void setLastLocation(Location location) {
		lastLocation = location;
	}

	public Location getLastLocation(GoogleApiClient client) {
		return lastLocation;
	}
}
