// Stand-in for Realm's RealmQuery over a store's objects of one class or over a RealmList; the real SDK isn't served.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Conditions are ANDed and checked when findFirst or findAll runs, reading each field by its name.
 */
public class RealmQuery<E extends RealmObject> {

	private final Collection<? extends RealmObject> source;
	private final Object lock;
	private final List<Condition> conditions = new ArrayList<Condition>();

	RealmQuery(Collection<? extends RealmObject> source, Object lock) {
		this.source = source;
		this.lock = lock;
	}

	public RealmQuery<E> equalTo(String fieldName, String value) {
		return add(fieldName, value, false);
	}

	public RealmQuery<E> equalTo(String fieldName, int value) {
		return add(fieldName, value, false);
	}

	public RealmQuery<E> equalTo(String fieldName, boolean value) {
		return add(fieldName, value, false);
	}

	public RealmQuery<E> contains(String fieldName, String value) {
		return add(fieldName, value, true);
	}

	public E findFirst() {
		List<E> found = find(true);
		return found.isEmpty() ? null : found.get(0);
	}

	public RealmResults<E> findAll() {
		return new RealmResults<E>(find(false));
	}

	private RealmQuery<E> add(String fieldName, Object value, boolean contains) {
		conditions.add(new Condition(fieldName, value, contains));
		return this;
	}

	@SuppressWarnings("unchecked")
	private List<E> find(boolean firstOnly) {
		List<E> found = new ArrayList<E>();
		synchronized (lock) {
			for (RealmObject object : source) {
				if (matches(object)) {
					found.add((E) object);
					if (firstOnly) break;
				}
			}
		}
		return found;
	}

	private boolean matches(RealmObject object) {
		for (Condition condition : conditions) {
			if (!condition.matches(Realm.read(object, condition.fieldName))) return false;
		}
		return true;
	}

	private static final class Condition {

		final String fieldName;
		final Object value;
		final boolean contains;

		Condition(String fieldName, Object value, boolean contains) {
			this.fieldName = fieldName;
			this.value = value;
			this.contains = contains;
		}

		boolean matches(Object actual) {
			if (contains) return actual instanceof String && ((String) actual).contains((String) value);
			// An int matches any integer field (int, long, ...), as in Realm.
			if (value instanceof Integer && actual instanceof Number) return ((Number) actual).longValue() == (Integer) value;
			return value == null ? actual == null : value.equals(actual);
		}
	}
}
