// Stand-in for Google+ (the profile of the account a test set through Auth.setAccount, else none); the real SDK isn't served.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {

	public static final Api<Void> API = new Api<Void>("Plus.API");

	public static final People PeopleApi = new People();
}
