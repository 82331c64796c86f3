// Stand-in for Facebook 4.x login's callback; the real SDK isn't served.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
