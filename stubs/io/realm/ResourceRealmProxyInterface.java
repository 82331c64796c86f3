// Stand-in for Realm: the proxy interface Realm generates for Resource (its realmGet$/realmSet$ accessors).
package io.realm;

public interface ResourceRealmProxyInterface {
	String realmGet$about();
	String realmGet$album_artist();
	int realmGet$album_id();
	String realmGet$facebook();
	int realmGet$id();
	String realmGet$instagram();
	String realmGet$twitter();
	String realmGet$user_id();
	String realmGet$website();
	void realmSet$about(String about);
	void realmSet$album_artist(String album_artist);
	void realmSet$album_id(int album_id);
	void realmSet$facebook(String facebook);
	void realmSet$id(int id);
	void realmSet$instagram(String instagram);
	void realmSet$twitter(String twitter);
	void realmSet$user_id(String user_id);
	void realmSet$website(String website);
}
