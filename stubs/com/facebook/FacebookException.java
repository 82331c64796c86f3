// Stand-in for the Facebook SDK's exception; the real SDK isn't served.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
