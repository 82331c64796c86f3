// Stand-in for Firebase Cloud Messaging's received message (sender and data payload only); the real SDK isn't served.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final String from;
	private final Map<String, String> data;

	/** For tests and the example: a message from the given sender (e.g. "/topics/news") with the given data. */
	public RemoteMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = new HashMap<String, String>(data);
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}
}
