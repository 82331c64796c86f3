/*
 * Realm-persisted playlist holding a name and a list of Track objects, both null until set, since
 * tracks has no initial value, unlike the tracks field of Mixtape. Public accessors forward to the
 * realmGet$ and realmSet$ methods, which read or write the fields; getTracks returns the list by
 * reference.
 */
package galmerex.com.mixtapes.model.api;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.PlaylistRealmProxyInterface;

public class Playlist extends RealmObject implements PlaylistRealmProxyInterface {

    public static final String NAME = "name";
    public static final String TRACKS = "tracks";

    private String name;

    private RealmList<Track> tracks;

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setTracks(RealmList<Track> tracks) {
        realmSet$tracks(tracks);
    }

    public RealmList<Track> getTracks() {
        return realmGet$tracks();
    }

    @Override public String realmGet$name() {
        return name;
    }

    @Override public RealmList realmGet$tracks() {
        return tracks;
    }

    @Override public void realmSet$name(String name) {
        this.name = name;
    }

    @Override public void realmSet$tracks(RealmList tracks) {
        this.tracks = tracks;
    }
}
