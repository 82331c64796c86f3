// Stand-in for Facebook SDK 3.x (hands share dialog results back to the activity); the real SDK isn't served.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	/** Session state callback; no session is ever opened here, so it is never called. */
	public interface StatusCallback {
	}

	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	// Only the result of the tracked call is delivered: OK completes it, anything else is an error.
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		if (pendingCall == null || pendingCall.getRequestCode() != requestCode) {
			return;
		}
		FacebookDialog.PendingCall call = pendingCall;
		pendingCall = null;
		Bundle results = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		if (resultCode == Activity.RESULT_OK) {
			callback.onComplete(call, results);
		} else {
			callback.onError(call, new Exception("Share dialog cancelled"), results);
		}
	}
}
