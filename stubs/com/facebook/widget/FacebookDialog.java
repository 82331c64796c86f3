// Stand-in for Facebook SDK 3.x share dialog (no Facebook app unless a test says so); the real SDK isn't served.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {

	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	static final int REQUEST_CODE = 0xface;

	private static boolean canPresent;

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;
		private final Intent requestIntent;

		PendingCall(int requestCode, Intent requestIntent) {
			this.requestCode = requestCode;
			this.requestIntent = requestIntent;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public Intent getRequestIntent() {
			return requestIntent;
		}
	}

	/** For tests: pretend the Facebook app is (or is not) installed. */
	public static void setCanPresentShareDialog(boolean value) {
		canPresent = value;
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return canPresent;
	}

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	// Hands the share to the Facebook app; its result comes back through UiLifecycleHelper.onActivityResult.
	public PendingCall present() {
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE, intent);
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE);

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setCaption(String caption) {
			intent.putExtra("caption", caption);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			intent.putExtra("description", description);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			intent.putExtra("picture", picture);
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			intent.putExtra("name", name);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			intent.putExtra("link", link);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, intent);
		}
	}
}
