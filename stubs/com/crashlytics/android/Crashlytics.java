// Stand-in for Crashlytics (reported exceptions are kept in memory; nothing is sent); the real SDK isn't served.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {

	private static final List<Throwable> loggedExceptions = new ArrayList<Throwable>();

	public static synchronized void logException(Throwable throwable) {
		loggedExceptions.add(throwable);
	}

	/** For tests: the exceptions reported so far. */
	public static synchronized List<Throwable> getLoggedExceptions() {
		return new ArrayList<Throwable>(loggedExceptions);
	}
}
