// Stand-in for Realm: the proxy interface Realm generates for RootData (its realmGet$/realmSet$ accessors).
package io.realm;

import galmerex.com.mixtapes.model.api.Mixtape;

public interface RootDataRealmProxyInterface {
	Mixtape realmGet$mixtape();
	RealmList realmGet$mixtapes();
	void realmSet$mixtape(Mixtape mixtape);
	void realmSet$mixtapes(RealmList mixtapes);
}
