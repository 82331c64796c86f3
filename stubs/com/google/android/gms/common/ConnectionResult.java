// Stand-in for Google Play services (result codes); the real SDK isn't served.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
