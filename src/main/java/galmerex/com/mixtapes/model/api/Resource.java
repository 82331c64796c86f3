/*
 * Realm-persisted record of an id, a user id, an album id and artist, website, social links and
 * about text. Every public getter and setter forwards to a realmGet$ or realmSet$ method of the
 * Realm proxy interface; these just read or write the backing field for a plain instance, and
 * routing through them lets a Realm proxy subclass supply stored values. No setter validates its
 * input.
 */
package galmerex.com.mixtapes.model.api;

import io.realm.RealmObject;
import io.realm.ResourceRealmProxyInterface;

public class Resource extends RealmObject implements ResourceRealmProxyInterface {
    /**
     * Only ID has a name constant; the other fields have none.
     */
    public static final String ID = "id";

    /**
     * id and album_id are ints that start at 0, while user_id is a String that starts at null.
     */
    private int id;
    private String user_id;
    /**
     * album_id holds only a number; this class keeps no Mixtape reference and does not check the
     * number against any Mixtape id.
     */
    private int album_id;
    /**
     * These text fields share names with fields of Mixtape, but the two classes share no code and
     * each keeps its own copy.
     */
    private String album_artist;
    private String website;
    private String facebook;
    private String twitter;
    private String instagram;
    private String about;

    /**
     * Accessors forward through realmSet$ and realmGet$ as in the other Realm models here, so a
     * proxy can handle them for stored objects.
     */
    public void setId(int id) {
        realmSet$id(id);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setUser_id(String user_id) {
        realmSet$user_id(user_id);
    }

    public String getUser_id() {
        return realmGet$user_id();
    }

    public void setAlbum_id(int album_id) {
        realmSet$album_id(album_id);
    }

    public int getAlbum_id() {
        return realmGet$album_id();
    }

    public void setAlbum_artist(String album_artist) {
        realmSet$album_artist(album_artist);
    }

    public String getAlbum_artist() {
        return realmGet$album_artist();
    }

    public void setWebsite(String website) {
        realmSet$website(website);
    }

    public String getWebsite() {
        return realmGet$website();
    }

    public void setFacebook(String facebook) {
        realmSet$facebook(facebook);
    }

    public String getFacebook() {
        return realmGet$facebook();
    }

    public void setTwitter(String twitter) {
        realmSet$twitter(twitter);
    }

    public String getTwitter() {
        return realmGet$twitter();
    }

    public void setInstagram(String instagram) {
        realmSet$instagram(instagram);
    }

    public String getInstagram() {
        return realmGet$instagram();
    }

    public void setAbout(String about) {
        realmSet$about(about);
    }

    public String getAbout() {
        return realmGet$about();
    }

    /**
     * The realmGet$ and realmSet$ pairs below are the only direct field reads and writes, and they
     * store null strings and any int as given.
     */
    @Override public String realmGet$about() {
        return about;
    }

    @Override public String realmGet$album_artist() {
        return album_artist;
    }

    @Override public int realmGet$album_id() {
        return album_id;
    }

    @Override public String realmGet$facebook() {
        return facebook;
    }

    @Override public int realmGet$id() {
        return id;
    }

    @Override public String realmGet$instagram() {
        return instagram;
    }

    @Override public String realmGet$twitter() {
        return twitter;
    }

    @Override public String realmGet$user_id() {
        return user_id;
    }

    @Override public String realmGet$website() {
        return website;
    }

    @Override public void realmSet$about(String about) {
        this.about = about;
    }

    @Override public void realmSet$album_artist(String album_artist) {
        this.album_artist = album_artist;
    }

    @Override public void realmSet$album_id(int album_id) {
        this.album_id = album_id;
    }

    @Override public void realmSet$facebook(String facebook) {
        this.facebook = facebook;
    }

    @Override public void realmSet$id(int id) {
        this.id = id;
    }

    @Override public void realmSet$instagram(String instagram) {
        this.instagram = instagram;
    }

    @Override public void realmSet$twitter(String twitter) {
        this.twitter = twitter;
    }

    @Override public void realmSet$user_id(String user_id) {
        this.user_id = user_id;
    }

    @Override public void realmSet$website(String website) {
        this.website = website;
    }
}
