// Stand-in for a Google+ profile (tests make one for Auth.setAccount); the real SDK isn't served.
package com.google.android.gms.plus.model.people;

public class Person {

	public static final class Gender {
		public static final int MALE = 0;
		public static final int FEMALE = 1;
		public static final int OTHER = 2;
	}

	public static class Name {

		private final String givenName;
		private final String familyName;

		public Name(String givenName, String familyName) {
			this.givenName = givenName;
			this.familyName = familyName;
		}

		public String getGivenName() {
			return givenName;
		}

		public String getFamilyName() {
			return familyName;
		}
	}

	public static class Image {

		private final String url;

		public Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final String id;
	private final Name name;
	private final int gender;
	private final Image image;

	/**
	 * Person is an interface in the Google+ SDK; this stub is built from plain values, and its
	 * name and image are never null.
	 */
	public Person(String id, String givenName, String familyName, int gender, String imageUrl) {
		this.id = id;
		this.name = new Name(givenName, familyName);
		this.gender = gender;
		this.image = new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public Name getName() {
		return name;
	}

	public int getGender() {
		return gender;
	}

	public Image getImage() {
		return image;
	}
}
