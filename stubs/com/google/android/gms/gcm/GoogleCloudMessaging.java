// Stand-in for Google Cloud Messaging (registrations are recorded in memory, nothing is sent); the real SDK isn't served.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final List<String> senderIds = new ArrayList<String>();
	private String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		this.senderIds.clear();
		this.senderIds.addAll(Arrays.asList(senderIds));
		registrationId = TextUtils.join(",", senderIds) + ":" + UUID.randomUUID();
		return registrationId;
	}

	/** For tests: the sender ids of the last register call. */
	public synchronized List<String> getSenderIds() {
		return new ArrayList<String>(senderIds);
	}

	/** For tests: the id the last register call returned, or null. */
	public synchronized String getRegistrationId() {
		return registrationId;
	}
}
