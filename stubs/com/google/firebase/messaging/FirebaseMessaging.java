// Stand-in for Firebase Cloud Messaging topic subscription (topics are recorded in memory, nothing is sent); the real SDK isn't served.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private final Set<String> topics = new LinkedHashSet<String>();

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	public synchronized void subscribeToTopic(String topic) {
		topics.add(topic);
	}

	public synchronized void unsubscribeFromTopic(String topic) {
		topics.remove(topic);
	}

	/** For tests: the topics currently subscribed to. */
	public synchronized Set<String> getTopics() {
		return new LinkedHashSet<String>(topics);
	}
}
