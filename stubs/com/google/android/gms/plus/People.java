// Stand-in for Google+ People (the profile of the account a test set through Auth.setAccount, else null); the real SDK isn't served.
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

	public Person getCurrentPerson(GoogleApiClient client) {
		return Auth.getPerson();
	}
}
