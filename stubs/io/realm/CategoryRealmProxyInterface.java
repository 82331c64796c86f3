// Stand-in for Realm: the proxy interface Realm generates for Category (its realmGet$/realmSet$ accessors).
package io.realm;

public interface CategoryRealmProxyInterface {
	String realmGet$id();
	RealmList realmGet$mixtapes();
	String realmGet$name();
	void realmSet$id(String id);
	void realmSet$mixtapes(RealmList mixtapes);
	void realmSet$name(String name);
}
