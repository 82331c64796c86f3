// Stand-in for Realm (an in-memory store per configuration, kept for the life of the process); the real SDK isn't served.
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Every instance opened on one configuration shares that configuration's store. Objects are stored
 * as managed copies: copyToRealm and adding to a managed RealmList copy an unmanaged object into the
 * store (its RealmObject children and RealmLists too) and an object that is already managed is
 * linked as it is. copyFromRealm gives detached deep copies.
 */
public class Realm {

	private static final Map<String, Store> STORES = new HashMap<String, Store>();
	private static RealmConfiguration defaultConfiguration;

	private final Store store;
	private boolean inTransaction;
	private boolean closed;

	private Realm(Store store) {
		this.store = store;
	}

	public static void init(Context context) {
		if (defaultConfiguration == null) {
			defaultConfiguration = new RealmConfiguration.Builder().build();
		}
	}

	public static void setDefaultConfiguration(RealmConfiguration configuration) {
		defaultConfiguration = configuration;
	}

	public static Realm getDefaultInstance() {
		if (defaultConfiguration == null) {
			throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
		}
		synchronized (STORES) {
			Store store = STORES.get(defaultConfiguration.name);
			if (store == null) {
				store = new Store();
				STORES.put(defaultConfiguration.name, store);
			}
			return new Realm(store);
		}
	}

	public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
		checkOpen();
		return new RealmQuery<E>(store.table(clazz), store);
	}

	public void beginTransaction() {
		checkOpen();
		store.begin();
		inTransaction = true;
	}

	public void commitTransaction() {
		checkOpen();
		store.end();
		inTransaction = false;
	}

	public <E extends RealmObject> E copyToRealm(E object) {
		return copyIn(object, false);
	}

	public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
		boolean keyed = false;
		for (Field field : fields(object.getClass())) {
			keyed |= field.isAnnotationPresent(PrimaryKey.class);
		}
		if (!keyed) {
			throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
		}
		return copyIn(object, true);
	}

	public <E extends RealmObject> E copyFromRealm(E realmObject) {
		checkOpen();
		synchronized (store) {
			return copy(realmObject, null, false, new IdentityHashMap<RealmObject, RealmObject>());
		}
	}

	public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
		checkOpen();
		List<E> copies = new ArrayList<E>();
		synchronized (store) {
			Map<RealmObject, RealmObject> done = new IdentityHashMap<RealmObject, RealmObject>();
			for (E object : realmObjects) {
				copies.add(copy(object, null, false, done));
			}
		}
		return copies;
	}

	public void close() {
		if (closed) return;
		// Like Realm, closing an instance in a write transaction cancels it (nothing is rolled back here).
		if (inTransaction) store.release();
		inTransaction = false;
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	private <E extends RealmObject> E copyIn(E object, boolean update) {
		checkOpen();
		store.checkWrite();
		synchronized (store) {
			return copy(object, store, update, new IdentityHashMap<RealmObject, RealmObject>());
		}
	}

	private void checkOpen() {
		if (closed) {
			throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
		}
	}

	/**
	 * Copies object into target (update: an object with the same primary key takes the new values),
	 * or, with no target, makes a detached copy. done maps the objects already copied in this call.
	 */
	@SuppressWarnings("unchecked")
	static <E extends RealmObject> E copy(E object, Store target, boolean update, Map<RealmObject, RealmObject> done) {
		if (target != null && object.store == target) return object;
		RealmObject copy = done.get(object);
		if (copy != null) return (E) copy;
		Class<?> type = object.getClass();
		if (target != null) copy = target.findByPrimaryKey(object, update);
		boolean isNew = copy == null;
		if (isNew) copy = newInstance(type);
		done.put(object, copy);
		try {
			for (Field field : fields(type)) {
				Object value = field.get(object);
				if (target != null && value == null && field.isAnnotationPresent(Required.class)) {
					throw new IllegalArgumentException("Field '" + field.getName() + "' of " + type.getSimpleName() + " is required");
				}
				if (value instanceof RealmObject) {
					value = copy((RealmObject) value, target, update, done);
				} else if (value instanceof RealmList) {
					Object[] elements = ((RealmList<?>) value).toArray();
					RealmList<RealmObject> list = new RealmList<RealmObject>();
					for (Object element : elements) {
						list.add(copy((RealmObject) element, target, update, done));
					}
					list.store = target;
					value = list;
				}
				field.set(copy, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (target != null && isNew) {
			copy.store = target;
			target.table(type).add(copy);
		}
		return (E) copy;
	}

	/** The stored fields of a model: its own and its superclasses' up to RealmObject, minus static, transient and @Ignore ones. */
	static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Ignore.class)) continue;
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The value of the field called fieldName, read by reflection as Realm queries read it by name. */
	static Object read(Object object, String fieldName) {
		for (Field field : fields(object.getClass())) {
			if (field.getName().equals(fieldName)) {
				try {
					return field.get(object);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
	}

	private static RealmObject newInstance(Class<?> type) {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return (RealmObject) constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
		}
	}

	/** The objects stored under one configuration, a list per model class, and its write lock. */
	static final class Store {

		private final Map<Class<?>, List<RealmObject>> tables = new HashMap<Class<?>, List<RealmObject>>();
		private Thread writer;

		synchronized List<RealmObject> table(Class<?> type) {
			List<RealmObject> table = tables.get(type);
			if (table == null) {
				table = new ArrayList<RealmObject>();
				tables.put(type, table);
			}
			return table;
		}

		/** The stored object with object's primary key, or null; without update, a taken key is an error. */
		RealmObject findByPrimaryKey(RealmObject object, boolean update) {
			for (Field field : fields(object.getClass())) {
				if (!field.isAnnotationPresent(PrimaryKey.class)) continue;
				Object key = read(object, field.getName());
				for (RealmObject stored : table(object.getClass())) {
					Object storedKey = read(stored, field.getName());
					if (key == null ? storedKey == null : key.equals(storedKey)) {
						if (!update) {
							throw new IllegalArgumentException("Primary key value already exists: " + key);
						}
						return stored;
					}
				}
			}
			return null;
		}

		/** Waits while another thread writes; a second transaction on the same thread is an error, as in Realm. */
		synchronized void begin() {
			if (writer == Thread.currentThread()) {
				throw new IllegalStateException("The Realm is already in a write transaction");
			}
			while (writer != null) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IllegalStateException(e);
				}
			}
			writer = Thread.currentThread();
		}

		synchronized void end() {
			if (writer != Thread.currentThread()) {
				throw new IllegalStateException("Not in a write transaction.");
			}
			release();
		}

		synchronized void release() {
			if (writer == Thread.currentThread()) {
				writer = null;
				notifyAll();
			}
		}

		synchronized void checkWrite() {
			if (writer != Thread.currentThread()) {
				throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
			}
		}
	}
}
