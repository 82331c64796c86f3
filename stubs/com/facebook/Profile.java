// Stand-in for a Facebook profile (tests make one for LoginManager.setAccount); the real SDK isn't served.
package com.facebook;

import android.net.Uri;

public final class Profile {

	private static Profile currentProfile;

	private final String id;
	private final String firstName;
	private final String lastName;

	public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	public static void setCurrentProfile(Profile profile) {
		currentProfile = profile;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	/** The Graph picture address of this profile. */
	public Uri getProfilePictureUri(int width, int height) {
		return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
	}
}
