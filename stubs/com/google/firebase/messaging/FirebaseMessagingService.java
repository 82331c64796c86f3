// Stand-in for Firebase Cloud Messaging's receiving service (a plain Service; a test or the example hands it a
// RemoteMessage through onMessageReceived, as the host would); the real SDK isn't served.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
