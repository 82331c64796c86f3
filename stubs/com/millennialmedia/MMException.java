// Stand-in for MillennialMedia SDK 6 (its checked exception); the real SDK isn't served.
package com.millennialmedia;

public class MMException extends Exception {

	public MMException(String message) {
		super(message);
	}
}
