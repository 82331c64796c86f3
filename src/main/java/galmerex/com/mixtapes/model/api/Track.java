/*
 * Holds one track's data as a Realm-persisted object: integer ids and track number, text title,
 * artist and duration, two audio URLs, two image URLs, an integer status and two flags. Every
 * public getter and setter forwards to the matching realmGet$/realmSet$ method rather than
 * touching the field. On a plain in-memory instance those methods read and write the fields
 * declared below. On a managed instance, Realm's generated proxy overrides them to go to the
 * database. Most string constants equal the name of the field they describe.
 */
package galmerex.com.mixtapes.model.api;

import io.realm.RealmObject;
import io.realm.TrackRealmProxyInterface;

public class Track extends RealmObject implements TrackRealmProxyInterface {

    /**
     * TYPE_TRACK is the one constant here whose value names no field of this class.
     */
    public static final String TYPE_TRACK = "track";

    /**
     * Each of these equals the name of the field it matches (ALBUM_ID is "album_id" for album_id),
     * so it can be passed wherever a field name is expected. Renaming a field without its constant
     * breaks that match.
     */
    public static final String ALBUM_ID = "album_id";
    public static final String ID = "id";
    public static final String TRACK_NUMBER = "track_number";
    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    public static final String DURATION = "duration";
    public static final String URL_HI_QUAL = "url_hi_qual";
    public static final String URL_LO_QUAL = "url_lo_qual";
    public static final String STATUS = "status";

    private int id;
    private int track_number;
    private String title;
    private String artist;

    /**
     * Duration is kept as text, not as a number. Any arithmetic on it needs parsing first, and a
     * malformed value only fails at that point.
     */
    private String duration;

    private String url_hi_qual;

    private String url_lo_qual;

    private String image_hi_res;

    private String image_lo_res;

    private int status;

    private boolean loadMore;

    /**
     * Starts true, so a Track built with the no-argument constructor counts as selected until
     * setSelected(false) is called.
     */
    private boolean selected = true;

    /**
     * Refers to the album by an integer id, not an object link, so finding the album means a
     * lookup by this number.
     */
    private int album_id;

    /**
     * Realm builds model instances itself and needs a public no-argument constructor to do so.
     */
    public Track() {

    }

    /**
     * Routing through realmSet$/realmGet$ lets a managed proxy's override take effect. Assigning
     * the field directly would bypass the database on a managed object.
     */
    public void setId(int id) {
        this.realmSet$id(id);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setAlbum_id(int album_id) {
        this.realmSet$album_id(album_id);
    }

    public int getAlbum_id() {
        return realmGet$album_id();
    }

    public void setTrack_number(int track_number) {
        this.realmSet$track_number(track_number);
    }

    public int getTrack_number() {
        return realmGet$track_number();
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setArtist(String artist) {
        this.realmSet$artist(artist);
    }

    public String getArtist() {
        return realmGet$artist();
    }

    public void setDuration(String duration) {
        this.realmSet$duration(duration);
    }

    public String getDuration() {
        return realmGet$duration();
    }

    public void setUrl_hi_qual(String url_hi_qual) {
        this.realmSet$url_hi_qual(url_hi_qual);
    }

    public String getUrl_hi_qual() {
        return realmGet$url_hi_qual();
    }

    public void setUrl_lo_qual(String url_lo_qual) {
        this.realmSet$url_lo_qual(url_lo_qual);
    }

    public String getUrl_lo_qual() {
        return realmGet$url_lo_qual();
    }

    public void setStatus(int status) {
        this.realmSet$status(status);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setImage_hi_res(String image_hi_res) {
        this.realmSet$image_hi_res(image_hi_res);
    }

    public String getImage_hi_res() {
        return realmGet$image_hi_res();
    }

    public void setImage_lo_res(String image_lo_res) {
        this.realmSet$image_lo_res(image_lo_res);
    }

    public String getImage_lo_res() {
        return realmGet$image_lo_res();
    }

    public boolean isLoadMore() {
        return realmGet$loadMore();
    }

    public void setLoadMore(boolean loadMore) {
        this.realmSet$loadMore(loadMore);
    }

    public boolean isSelected() {
        return realmGet$selected();
    }

    public void setSelected(boolean selected) {
        this.realmSet$selected(selected);
    }

    /**
     * Proxy-interface accessors. On an unmanaged Track these are the only methods that read or
     * write the backing fields.
     */
    @Override
    public int realmGet$album_id() {
        return album_id;
    }

    @Override
    public String realmGet$artist() {
        return artist;
    }

    @Override
    public String realmGet$duration() {
        return duration;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image_hi_res() {
        return image_hi_res;
    }

    @Override
    public String realmGet$image_lo_res() {
        return image_lo_res;
    }

    @Override
    public boolean realmGet$loadMore() {
        return loadMore;
    }

    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public int realmGet$track_number() {
        return track_number;
    }

    @Override
    public String realmGet$url_hi_qual() {
        return url_hi_qual;
    }

    @Override
    public String realmGet$url_lo_qual() {
        return url_lo_qual;
    }

    @Override
    public void realmSet$album_id(int value) {
        album_id = value;
    }

    @Override
    public void realmSet$artist(String value) {
        artist = value;
    }

    @Override
    public void realmSet$duration(String value) {
        duration = value;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public void realmSet$image_hi_res(String value) {
        image_hi_res = value;
    }

    @Override
    public void realmSet$image_lo_res(String value) {
        image_lo_res = value;
    }

    @Override
    public void realmSet$loadMore(boolean value) {
        loadMore = value;
    }

    @Override
    public void realmSet$selected(boolean value) {
        selected = value;
    }

    @Override
    public void realmSet$status(int value) {
        status = value;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public void realmSet$track_number(int value) {
        track_number = value;
    }

    @Override
    public void realmSet$url_hi_qual(String value) {
        url_hi_qual = value;
    }

    @Override
    public void realmSet$url_lo_qual(String value) {
        url_lo_qual = value;
    }
}
