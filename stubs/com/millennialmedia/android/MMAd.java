// Stand-in for MillennialMedia SDK 5 (what every ad placement has); the real SDK isn't served.
package com.millennialmedia.android;

public interface MMAd {
	String getApid();
}
