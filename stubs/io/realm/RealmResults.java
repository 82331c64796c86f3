// Stand-in for Realm's RealmResults: the objects a query found, taken when it ran (Realm's results are live); the real SDK isn't served.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

	RealmResults(Collection<E> found) {
		super(found);
	}
}
