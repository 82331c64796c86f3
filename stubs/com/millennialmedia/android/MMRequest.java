// Stand-in for MillennialMedia SDK 5 (request options: none are used); the real SDK isn't served.
package com.millennialmedia.android;

public class MMRequest {
}
