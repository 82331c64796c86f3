/*
 * Realm-persisted mixtape record built from JSON: album title and artist, host, social links,
 * about text, genre, two image strings, uploader, upload text, status, like, download and stream
 * counts, and a Track list. Under Gson's default naming each field is read from a key equal to its
 * name, except tracks, read from songs_by_album_id, and fileSource, read from file_source. Every
 * public accessor forwards to a realmGet$ or realmSet$ method of the Realm proxy interface, which
 * here just reads or writes the field, so a Realm proxy subclass can serve stored values instead.
 */
package galmerex.com.mixtapes.model.api;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.MixtapeRealmProxyInterface;

public class Mixtape extends RealmObject implements MixtapeRealmProxyInterface {
    /**
     * Each constant from ID to DELETED spells a field name of this class; TRACKS gives the field
     * name tracks, not the JSON key songs_by_album_id that Gson reads the list from.
     */
    public static final String ID = "id";
    public static final String TRACKS = "tracks";
    public static final String ALBUM_TITLE = "album_title";
    public static final String ALBUM_ARTIST = "album_artist";
    public static final String HOSTED_BY = "hosted_by";
    public static final String WEBSITE = "website";
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String INSTAGRAM = "instagram";
    public static final String ABOUT = "about";
    public static final String GENRE = "genre";
    public static final String IMAGE_HI_RES = "image_hi_res";
    public static final String IMAGE_LO_RES = "image_lo_res";
    public static final String UPLOADED_BY = "uploaded_by";
    public static final String UPLOADED = "uploaded";
    public static final String STATUS = "status";
    public static final String STATS_LIKES = "stats_likes";
    public static final String STATS_DOWNLOADS = "stats_downloads";
    public static final String STATS_STREAMS = "stats_streams";
    public static final String USER_MIXTAPE = "user_mixtape";
    public static final String DELETED = "deleted";
    /**
     * The three TYPE_ constants match no field here; they are plain text values kept beside the
     * field names, and nothing in this class reads them.
     */
    public static final String TYPE_DJ = "dj";
    public static final String TYPE_ARTIST = "artist";
    public static final String TYPE_MIXTAPE = "mixtape";


    /**
     * id is an int, so a mixtape whose id was never set or parsed reports 0 from getId.
     */
    private int id;
    /**
     * Text fields stay null when absent from the JSON or never set; no getter swaps null for an
     * empty string.
     */
    private String album_title;
    private String album_artist;
    private String hosted_by;
    private String website;
    private String facebook;
    private String twitter;
    private String instagram;
    private String about;
    /**
     * uploaded is kept as plain text; this class neither parses nor checks its format.
     */
    private String uploaded;
    private String genre;
    private String image_hi_res;
    private String image_lo_res;
    private String uploaded_by;
    /**
     * status and the three stats_ counters are ints starting at 0; setters store any int, negative
     * included, with no range check.
     */
    private int status;
    private int stats_likes;
    private int stats_downloads;
    private int stats_streams;
    /**
     * user_mixtape is an int starting at 0 and deleted a boolean starting at false when neither is
     * given.
     */
    private int user_mixtape;
    private boolean deleted;

    /**
     * The list starts as a new empty RealmList, so an object made with the no-arg constructor and
     * no songs_by_album_id key returns an empty list, not null, from getTracks; realmSet$tracks
     * can still replace it with null or another list.
     */
    @SerializedName("songs_by_album_id")
    private RealmList<Track> tracks = new RealmList<Track>();

    /**
     * loadMore and showInfo are plain booleans starting at false; under Gson's default naming they
     * are filled only by keys named loadMore or showInfo, and no constant names them.
     */
    private boolean loadMore;
    private boolean showInfo;

    /**
     * has_info and info_id are set independently; nothing here keeps info_id at 0 when has_info is
     * false.
     */
    private boolean has_info;
    private int info_id;

    /**
     * Because the field is itself named isPlaylist, its accessors are isPlaylist() and
     * setIsPlaylist() rather than an is/set pair built on a bare name.
     */
    private boolean isPlaylist;

    /**
     * fileSource is read from the file_source key and, unlike the other text fields, has no name
     * constant.
     */
    @SerializedName("file_source") private String fileSource;

    /**
     * Returns null until set or parsed from file_source.
     */
    public String getFileSource() {
        return realmGet$fileSource();
    }

    public void setFileSource(String fileSource) {
        realmSet$fileSource(fileSource);
    }

    /**
     * Like every accessor below, this goes through the realmSet$ method rather than the field, so
     * a Realm proxy overriding realmSet$id handles the write for a stored object.
     */
    public void setId(int id) {
        realmSet$id(id);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setAlbum_title(String album_title) {
        realmSet$album_title(album_title);
    }

    public String getAlbum_title() {
        return realmGet$album_title();
    }

    public void setAlbum_artist(String album_artist) {
        realmSet$album_artist(album_artist);
    }

    public String getAlbum_artist() {
        return realmGet$album_artist();
    }

    public void setHosted_by(String hosted_by) {
        realmSet$hosted_by(hosted_by);
    }

    public String getHosted_by() {
        return realmGet$hosted_by();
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

    public void setGenre(String genre) {
        realmSet$genre(genre);
    }

    public String getGenre() {
        return realmGet$genre();
    }

    public void setImage_hi_res(String image_hi_res) {
        realmSet$image_hi_res(image_hi_res);
    }

    public String getImage_hi_res() {
        return realmGet$image_hi_res();
    }

    public void setImage_lo_res(String image_lo_res) {
        realmSet$image_lo_res(image_lo_res);
    }

    public String getImage_lo_res() {
        return realmGet$image_lo_res();
    }

    public void setUploaded_by(String uploaded_by) {
        realmSet$uploaded_by(uploaded_by);
    }

    public String getUploaded_by() {
        return realmGet$uploaded_by();
    }

    public void setUploaded(String uploaded) {
        realmSet$uploaded(uploaded);
    }

    public String getUploaded() {
        return realmGet$uploaded();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStats_likes(int stats_likes) {
        realmSet$stats_likes(stats_likes);
    }

    public int getStats_likes() {
        return realmGet$stats_likes();
    }

    public void setStats_downloads(int stats_downloads) {
        realmSet$stats_downloads(stats_downloads);
    }

    public int getStats_downloads() {
        return realmGet$stats_downloads();
    }

    public void setStats_streams(int stats_streams) {
        realmSet$stats_streams(stats_streams);
    }

    public int getStats_streams() {
        return realmGet$stats_streams();
    }

    /**
     * Stores the given list by reference; passing null makes getTracks return null afterwards.
     */
    public void setTracks(RealmList<Track> tracks) {
        realmSet$tracks(tracks);
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing tracks through the result
     * changes this mixtape's list.
     */
    public RealmList<Track> getTracks() {
        return realmGet$tracks();
    }

    public boolean isLoadMore() {
        return realmGet$loadMore();
    }

    public void setLoadMore(boolean loadMore) {
        realmSet$loadMore(loadMore);
    }

    public boolean isShowInfo() {
        return realmGet$showInfo();
    }

    public void setShowInfo(boolean showInfo) {
        realmSet$showInfo(showInfo);
    }

    public int getUser_mixtape() {
        return realmGet$user_mixtape();
    }

    public void setUser_mixtape(int user_mixtape) {
        realmSet$user_mixtape(user_mixtape);
    }

    /**
     * Reports the deleted flag only; nothing in this class filters out mixtapes marked deleted.
     */
    public boolean isDeleted() {
        return realmGet$deleted();
    }

    public void setDeleted(boolean deleted) {
        realmSet$deleted(deleted);
    }

    public boolean isPlaylist() {
        return realmGet$isPlaylist();
    }

    public void setIsPlaylist(boolean isPlaylist) {
        realmSet$isPlaylist(isPlaylist);
    }

    /**
     * The getter keeps the field's underscore, giving the isHas_info and setHas_info pair.
     */
    public boolean isHas_info() {
        return realmGet$has_info();
    }

    public void setHas_info(boolean has_info) {
        realmSet$has_info(has_info);
    }

    public int getInfo_id() {
        return realmGet$info_id();
    }

    public void setInfo_id(int info_id) {
        realmSet$info_id(info_id);
    }

    /**
     * The realmGet$ and realmSet$ methods below are the only code that reads or writes the fields,
     * apart from the tracks initializer; every public accessor above goes through them.
     */
    @Override public String realmGet$about() {
        return about;
    }

    @Override public String realmGet$album_artist() {
        return album_artist;
    }

    @Override public String realmGet$album_title() {
        return album_title;
    }

    @Override public boolean realmGet$deleted() {
        return deleted;
    }

    @Override public String realmGet$facebook() {
        return facebook;
    }

    @Override public String realmGet$fileSource() {
        return fileSource;
    }

    @Override public String realmGet$genre() {
        return genre;
    }

    @Override public boolean realmGet$has_info() {
        return has_info;
    }

    @Override public String realmGet$hosted_by() {
        return hosted_by;
    }

    /**
     * Returns the raw int id, 0 if never set.
     */
    @Override public int realmGet$id() {
        return id;
    }

    @Override public String realmGet$image_hi_res() {
        return image_hi_res;
    }

    @Override public String realmGet$image_lo_res() {
        return image_lo_res;
    }

    @Override public int realmGet$info_id() {
        return info_id;
    }

    @Override public String realmGet$instagram() {
        return instagram;
    }

    @Override public boolean realmGet$isPlaylist() {
        return isPlaylist;
    }

    @Override public boolean realmGet$loadMore() {
        return loadMore;
    }

    @Override public boolean realmGet$showInfo() {
        return showInfo;
    }

    @Override public int realmGet$stats_downloads() {
        return stats_downloads;
    }

    @Override public int realmGet$stats_likes() {
        return stats_likes;
    }

    @Override public int realmGet$stats_streams() {
        return stats_streams;
    }

    @Override public int realmGet$status() {
        return status;
    }

    /**
     * This returns the raw RealmList type. getTracks hands the same object back as
     * RealmList<Track> with no element check.
     */
    @Override public RealmList realmGet$tracks() {
        return tracks;
    }

    @Override public String realmGet$twitter() {
        return twitter;
    }

    @Override public String realmGet$uploaded() {
        return uploaded;
    }

    @Override public String realmGet$uploaded_by() {
        return uploaded_by;
    }

    @Override public int realmGet$user_mixtape() {
        return user_mixtape;
    }

    @Override public String realmGet$website() {
        return website;
    }

    /**
     * Each realmSet$ method assigns without validation; null strings and any int value are stored
     * as given.
     */
    @Override public void realmSet$about(String about) {
        this.about = about;
    }

    @Override public void realmSet$album_artist(String album_artist) {
        this.album_artist = album_artist;
    }

    @Override public void realmSet$album_title(String album_title) {
        this.album_title = album_title;
    }

    @Override public void realmSet$deleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override public void realmSet$facebook(String facebook) {
        this.facebook = facebook;
    }

    @Override public void realmSet$fileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    @Override public void realmSet$genre(String genre) {
        this.genre = genre;
    }

    @Override public void realmSet$has_info(boolean has_info) {
        this.has_info = has_info;
    }

    @Override public void realmSet$hosted_by(String hosted_by) {
        this.hosted_by = hosted_by;
    }

    /**
     * No uniqueness check happens here; two Mixtape objects can hold the same id.
     */
    @Override public void realmSet$id(int id) {
        this.id = id;
    }

    @Override public void realmSet$image_hi_res(String image_hi_res) {
        this.image_hi_res = image_hi_res;
    }

    @Override public void realmSet$image_lo_res(String image_lo_res) {
        this.image_lo_res = image_lo_res;
    }

    @Override public void realmSet$info_id(int info_id) {
        this.info_id = info_id;
    }

    @Override public void realmSet$instagram(String instagram) {
        this.instagram = instagram;
    }

    @Override public void realmSet$isPlaylist(boolean isPlaylist) {
        this.isPlaylist = isPlaylist;
    }

    @Override public void realmSet$loadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    @Override public void realmSet$showInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    @Override public void realmSet$stats_downloads(int stats_downloads) {
        this.stats_downloads = stats_downloads;
    }

    @Override public void realmSet$stats_likes(int stats_likes) {
        this.stats_likes = stats_likes;
    }

    @Override public void realmSet$stats_streams(int stats_streams) {
        this.stats_streams = stats_streams;
    }

    @Override public void realmSet$status(int status) {
        this.status = status;
    }

    /**
     * The parameter is the raw RealmList type, so any RealmList can be stored here. Whatever its
     * contents, getTracks will later expose it as RealmList<Track>.
     */
    @Override public void realmSet$tracks(RealmList tracks) {
        this.tracks = tracks;
    }

    @Override public void realmSet$twitter(String twitter) {
        this.twitter = twitter;
    }

    @Override public void realmSet$uploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    @Override public void realmSet$uploaded_by(String uploaded_by) {
        this.uploaded_by = uploaded_by;
    }

    @Override public void realmSet$user_mixtape(int user_mixtape) {
        this.user_mixtape = user_mixtape;
    }

    @Override public void realmSet$website(String website) {
        this.website = website;
    }
}
