/*
 * Realm-persisted category holding a String id, a name and a list of Mixtape objects, all null
 * until set. Each public getter and setter forwards to a realmGet$ or realmSet$ method of the
 * Realm proxy interface, which here just reads or writes the field, so a Realm proxy subclass can
 * serve stored values instead.
 */
package galmerex.com.mixtapes.model.api;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.CategoryRealmProxyInterface;

public class Category extends RealmObject implements CategoryRealmProxyInterface {

    /**
     * Each constant spells the name of a field, so the field can be named without a separate
     * literal.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String MIXTAPES = "mixtapes";

    private String id;
    private String name;
    private RealmList<Mixtape> mixtapes;

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setMixtapes(RealmList<Mixtape> mixtapes) {
        realmSet$mixtapes(mixtapes);
    }

    public RealmList<Mixtape> getMixtapes() {
        return realmGet$mixtapes();
    }

    @Override public String realmGet$id() {
        return id;
    }

    @Override public RealmList realmGet$mixtapes() {
        return mixtapes;
    }

    @Override public String realmGet$name() {
        return name;
    }

    @Override public void realmSet$id(String id) {
        this.id = id;
    }

    @Override public void realmSet$mixtapes(RealmList mixtapes) {
        this.mixtapes = mixtapes;
    }

    @Override public void realmSet$name(String name) {
        this.name = name;
    }
}
