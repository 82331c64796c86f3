package galmerex.com.mixtapes.model.api;

import io.realm.ak;
import io.realm.am;
import io.realm.y;

/**
 * Every accessor delegates to the realmGet$/realmSet$ overrides below.
 */
public class Playlist extends am implements y {

    public static final String NAME = "name";
    public static final String TRACKS = "tracks";

    private String name;

    /**
     * Unlike Mixtape's tracks, this field has no initializer, so getTracks returns null until
     * setTracks is called.
     */
    private ak<Track> tracks;

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setTracks(ak<Track> tracks) {
        realmSet$tracks(tracks);
    }

    public ak<Track> getTracks() {
        return realmGet$tracks();
    }

    @Override public String realmGet$name() {
        return name;
    }

    @Override public ak realmGet$tracks() {
        return tracks;
    }

    @Override public void realmSet$name(String name) {
        this.name = name;
    }

    @Override public void realmSet$tracks(ak tracks) {
        this.tracks = tracks;
    }
}
