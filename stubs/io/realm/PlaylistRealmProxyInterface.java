// Stand-in for Realm: the proxy interface Realm generates for Playlist (its realmGet$/realmSet$ accessors).
package io.realm;

public interface PlaylistRealmProxyInterface {
	String realmGet$name();
	RealmList realmGet$tracks();
	void realmSet$name(String name);
	void realmSet$tracks(RealmList tracks);
}
