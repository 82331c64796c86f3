// Stand-in for Facebook 4.x login's button (a plain Button; a click logs in through LoginManager, cancelled unless a test set an account); the real SDK isn't served.
package com.facebook.login.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions = Collections.emptyList();
	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null) {
					LoginManager.getInstance().logIn(readPermissions, callback);
				}
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}
}
