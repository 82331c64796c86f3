/*
 * Realm-persisted wrapper holding a single Mixtape and a list of Mixtape objects; Gson reads the
 * list from the resource key and the single mixtape from a key of its own name. The two are
 * independent: setting one leaves the other untouched, and both stay null until set or parsed.
 */
package galmerex.com.mixtapes.model.api;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RootDataRealmProxyInterface;

public class RootData extends RealmObject implements RootDataRealmProxyInterface {

    private Mixtape mixtape;

    @SerializedName("resource")
    private RealmList<Mixtape> mixtapes;

    public void setMixtape(Mixtape mixtape) {
        realmSet$mixtape(mixtape);
    }

    public Mixtape getMixtape() {
        return realmGet$mixtape();
    }

    public void setMixtapes(RealmList<Mixtape> mixtapes) {
        realmSet$mixtapes(mixtapes);
    }

    public RealmList<Mixtape> getMixtapes() {
        return realmGet$mixtapes();
    }

    @Override public Mixtape realmGet$mixtape() {
        return mixtape;
    }

    @Override public RealmList realmGet$mixtapes() {
        return mixtapes;
    }

    @Override public void realmSet$mixtape(Mixtape mixtape) {
        this.mixtape = mixtape;
    }

    @Override public void realmSet$mixtapes(RealmList mixtapes) {
        this.mixtapes = mixtapes;
    }
}
