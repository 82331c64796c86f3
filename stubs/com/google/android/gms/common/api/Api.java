// Stand-in for Google Play services (an API a GoogleApiClient is built with); the real SDK isn't served.
package com.google.android.gms.common.api;

public final class Api<O> {

	public Api(String name) {
	}
}
