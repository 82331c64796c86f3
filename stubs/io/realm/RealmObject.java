// Stand-in for Realm's RealmObject, the base of every model; the real SDK isn't served.
package io.realm;

public abstract class RealmObject {

	/** The store holding this object, or null while it is unmanaged. Transient, so Gson and copies skip it. */
	transient Realm.Store store;
}
