// Stand-in for Firebase Instance ID's token-refresh service (a plain Service; no token is ever issued, a test may call
// onTokenRefresh itself); the real SDK isn't served.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
