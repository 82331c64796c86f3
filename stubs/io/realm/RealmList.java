// Stand-in for Realm's RealmList (a list of models; a managed one copies what is added into its store); the real SDK isn't served.
package io.realm;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

	/** The store of the object holding this list, or null while the list is unmanaged. */
	transient Realm.Store store;

	public RealmList() {
	}

	@Override
	public boolean add(E object) {
		return super.add(manage(object));
	}

	@Override
	public void add(int index, E object) {
		super.add(index, manage(object));
	}

	public RealmQuery<E> where() {
		return new RealmQuery<E>(this, store != null ? store : this);
	}

	/** Like Realm, adding to a managed list copies an unmanaged object in (updating by primary key) and links a managed one. */
	private E manage(E object) {
		if (store == null) return object;
		store.checkWrite();
		synchronized (store) {
			return Realm.copy(object, store, true, new IdentityHashMap<RealmObject, RealmObject>());
		}
	}
}
