// Stand-in for Realm: the proxy interface Realm generates for User (its realmGet$/realmSet$ accessors).
package io.realm;

public interface UserRealmProxyInterface {
	String realmGet$age();
	String realmGet$email();
	RealmList realmGet$favoriteMixtapes();
	String realmGet$firstName();
	String realmGet$gender();
	String realmGet$lastName();
	String realmGet$latitude();
	String realmGet$longitude();
	RealmList realmGet$playlists();
	String realmGet$postStatus();
	String realmGet$profilePicture();
	String realmGet$provider();
	boolean realmGet$signedIn();
	String realmGet$userId();
	void realmSet$age(String value);
	void realmSet$email(String value);
	void realmSet$favoriteMixtapes(RealmList value);
	void realmSet$firstName(String value);
	void realmSet$gender(String value);
	void realmSet$lastName(String value);
	void realmSet$latitude(String value);
	void realmSet$longitude(String value);
	void realmSet$playlists(RealmList value);
	void realmSet$postStatus(String value);
	void realmSet$profilePicture(String value);
	void realmSet$provider(String value);
	void realmSet$signedIn(boolean value);
	void realmSet$userId(String value);
}
