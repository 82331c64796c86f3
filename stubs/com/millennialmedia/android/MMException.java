// Stand-in for MillennialMedia SDK 5 (a failed ad request); the real SDK isn't served.
package com.millennialmedia.android;

public class MMException extends Exception {
	public static final int NO_FILL = 1;

	private final int code;

	public MMException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
