/*
 * Holds one mixtape record as a Realm object whose fourteen fields are all strings, including the
 * id, the upload value and the like, download and stream counts. As in the other models, public
 * accessors forward to realmGet$/realmSet$. These read and write the plain fields on an unmanaged
 * instance and are overridden by the Realm proxy once the object is managed. The fourteen
 * constants repeat the field names verbatim.
 */
package galmerex.com.mixtapes.model.api;

import io.realm.RealmObject;
import io.realm.UnsortedMixtapeRealmProxyInterface;

public class UnsortedMixtape extends RealmObject implements UnsortedMixtapeRealmProxyInterface {

    /**
     * Each constant's value is exactly the name of the field it matches, one for one. A field
     * rename needs the constant changed with it.
     */
    public static final String ID = "id";
    public static final String ALBUM_TITLE = "album_title";
    public static final String ALBUM_ARTIST = "album_artist";
    public static final String HOSTED_BY = "hosted_by";
    public static final String IMAGE_HI_RES = "image_hi_res";
    public static final String IMAGE_LO_RES = "image_lo_res";
    public static final String UPLOADED_BY = "uploaded_by";
    public static final String UPLOADED = "uploaded";
    public static final String STATUS = "status";
    public static final String STATS_LIKES = "stats_likes";
    public static final String STATS_DOWNLOADS = "stats_downloads";
    public static final String STATS_STREAMS = "stats_streams";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_CODE = "category_code";

    /**
     * The id is a String here, while Track's id and album_id are ints. Code relating the two has
     * to convert: Track album_id 42 equals id "42" only after Integer.toString or
     * Integer.parseInt.
     */
    private String id;
    private String album_title;
    private String album_artist;
    private String hosted_by;
    private String image_hi_res;
    private String image_lo_res;
    private String uploaded_by;
    private String uploaded;
    /**
     * Status is text here, whereas Track stores its status as an int, so the two cannot be
     * compared without conversion.
     */
    private String status;
    /**
     * The three stats fields are text, so comparing them orders lexicographically. For example,
     * "9".compareTo("10") is positive because '9' follows '1', so any numeric ordering or sum
     * needs parsing first.
     */
    private String stats_likes;
    private String stats_downloads;
    private String stats_streams;
    private String category;
    private String category_code;

    /**
     * Each setter and getter goes through the realm$ pair so that a managed proxy's override is
     * the one that runs.
     */
    public void setId(String id) {
        this.realmSet$id(id);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setAlbum_title(String album_title) {
        this.realmSet$album_title(album_title);
    }

    public String getAlbum_title() {
        return realmGet$album_title();
    }

    public void setAlbum_artist(String album_artist) {
        this.realmSet$album_artist(album_artist);
    }

    public String getAlbum_artist() {
        return realmGet$album_artist();
    }

    public void setHosted_by(String hosted_by) {
        this.realmSet$hosted_by(hosted_by);
    }

    public String getHosted_by() {
        return realmGet$hosted_by();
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

    public void setUploaded_by(String uploaded_by) {
        this.realmSet$uploaded_by(uploaded_by);
    }

    public String getUploaded_by() {
        return realmGet$uploaded_by();
    }

    public void setUploaded(String uploaded) {
        this.realmSet$uploaded(uploaded);
    }

    public String getUploaded() {
        return realmGet$uploaded();
    }

    public void setStatus(String status) {
        this.realmSet$status(status);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStats_likes(String stats_likes) {
        this.realmSet$stats_likes(stats_likes);
    }

    public String getStats_likes() {
        return realmGet$stats_likes();
    }

    public void setStats_downloads(String stats_downloads) {
        this.realmSet$stats_downloads(stats_downloads);
    }

    public String getStats_downloads() {
        return realmGet$stats_downloads();
    }

    public void setStats_streams(String stats_streams) {
        this.realmSet$stats_streams(stats_streams);
    }

    public String getStats_streams() {
        return realmGet$stats_streams();
    }

    public void setCategory(String category) {
        this.realmSet$category(category);
    }

    public String getCategory() {
        return realmGet$category();
    }

    public void setCategory_code(String category_code) {
        this.realmSet$category_code(category_code);
    }

    public String getCategory_code() {
        return realmGet$category_code();
    }

    /**
     * Proxy-interface implementations. On an unmanaged instance each returns or assigns its
     * backing field and nothing more.
     */
    @Override
    public String realmGet$album_artist() {
        return album_artist;
    }

    @Override
    public String realmGet$album_title() {
        return album_title;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public String realmGet$category_code() {
        return category_code;
    }

    @Override
    public String realmGet$hosted_by() {
        return hosted_by;
    }

    @Override
    public String realmGet$id() {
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
    public String realmGet$stats_downloads() {
        return stats_downloads;
    }

    @Override
    public String realmGet$stats_likes() {
        return stats_likes;
    }

    @Override
    public String realmGet$stats_streams() {
        return stats_streams;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$uploaded() {
        return uploaded;
    }

    @Override
    public String realmGet$uploaded_by() {
        return uploaded_by;
    }

    @Override
    public void realmSet$album_artist(String value) {
        album_artist = value;
    }

    @Override
    public void realmSet$album_title(String value) {
        album_title = value;
    }

    @Override
    public void realmSet$category(String value) {
        category = value;
    }

    @Override
    public void realmSet$category_code(String value) {
        category_code = value;
    }

    @Override
    public void realmSet$hosted_by(String value) {
        hosted_by = value;
    }

    @Override
    public void realmSet$id(String value) {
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
    public void realmSet$stats_downloads(String value) {
        stats_downloads = value;
    }

    @Override
    public void realmSet$stats_likes(String value) {
        stats_likes = value;
    }

    @Override
    public void realmSet$stats_streams(String value) {
        stats_streams = value;
    }

    @Override
    public void realmSet$status(String value) {
        status = value;
    }

    @Override
    public void realmSet$uploaded(String value) {
        uploaded = value;
    }

    @Override
    public void realmSet$uploaded_by(String value) {
        uploaded_by = value;
    }
}
