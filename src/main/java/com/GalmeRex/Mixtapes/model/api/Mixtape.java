/*
 * Realm model of a mixtape as it comes from the API, also stored locally. It holds text metadata,
 * counters, a list of tracks, local flags and an insert timestamp, keyed by an integer id. The
 * public string constants repeat the field names so queries can refer to fields as strings.
 * getArtistDjYear builds a display line from the artist, host and upload fields.
 */
package com.GalmeRex.Mixtapes.model.api;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Mixtape extends RealmObject {

	public static final String TYPE_MIXTAPE = "mixtape";
	/**
	 * As the primary key, id must be unique among stored mixtapes. Inserting a second object with
	 * the same id fails unless an update-style insert replaces the first.
	 */
	@PrimaryKey
	private int id;
	private String album_title;
	private String album_artist;
	private String hosted_by;
	private String website;
	private String facebook;
	private String twitter;
	private String instagram;
	private String about;
	private String genre;
	private String image_hi_res;
	private String image_lo_res;
	private String uploaded_by;
	private String uploaded;
	private int status;
	private int stats_likes;
	private int stats_downloads;
	private int stats_streams;

	/**
	 * Gson fills this field from the JSON key "songs_by_album_id", while Realm queries still use
	 * the field name "tracks" (the TRACKS constant).
	 */
	@SerializedName("songs_by_album_id")
	private RealmList<Track> tracks;


	private boolean loadMore;
	private boolean showInfo;

	private int user_mixtape;
	private boolean deleted;
	private boolean isPlaylist;

	private boolean has_info;
	private int info_id;
	/**
	 * Gson reads this field from the JSON key "file_source", but the Realm field name stays
	 * fileSource.
	 */
	@SerializedName("file_source")
	private String fileSource;
	private long fbInsertTs;
	/**
	 * Matches the field name fbInsertTs, for use in Realm queries and sorts.
	 */
	public static final String FIREBASE_INSERT_TS = "fbInsertTs";

	/**
	 * Starts with an empty list, so getTracks on a new unmanaged instance returns a list rather
	 * than null unless setTracks(null) is called.
	 */
	public Mixtape()
	{
		tracks = new RealmList<Track>();
	}

	/**
	 * Each constant equals a Java field name, so renaming a field without renaming its constant
	 * breaks any string-based query that uses it.
	 */
	public static final String ID = "id";
	public static final String ALBUM_TITLE = "album_title";
	public static final String ALBUM_ARTIST = "album_artist";
	public static final String HOSTED_BY = "hosted_by";
	public static final String WEBSITE = "website";
	public static final String FACEBOOK = "facebook";
	public static final String TWITTER = "twitter";
	public static final String INSTAGRAM = "instagram";
	public static final String SHORT_URL = "short_url";
	public static final String PAGE_URL = "page_url";
	public static final String ABOUT = "about";
	public static final String GENRE = "genre";
	//Image
	public static final String IMAGE_HI_RES = "image_hi_res";
	public static final String IMAGE_LO_RES = "image_lo_res";
	public static final String UPLOADED_BY = "uploaded_by";
	public static final String UPLOADED = "uploaded";
	public static final String STATUS = "status";
	public static final String STATS_LIKES = "stats_likes";
	public static final String STATS_DOWNLOADS = "stats_downloads";
	public static final String STATS_STREAMS = "stats_streams";
	public static final String TRACKS = "tracks";
	public static final String DELETED = "deleted";
	public static final String USER_MIXTAPE = "user_mixtape";

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setAlbum_title(String album_title) {
		this.album_title = album_title;
	}

	public String getAlbum_title() {
		return album_title;
	}

	public void setAlbum_artist(String album_artist) {
		this.album_artist = album_artist;
	}

	public String getAlbum_artist() {
		return album_artist;
	}

	public void setHosted_by(String hosted_by) {
		this.hosted_by = hosted_by;
	}

	public String getHosted_by() {
		return hosted_by;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWebsite() {
		return website;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setInstagram(String instagram) {
		this.instagram = instagram;
	}

	public String getInstagram() {
		return instagram;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getAbout() {
		return about;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getGenre() {
		return genre;
	}

	public void setImage_hi_res(String image_hi_res) {
		this.image_hi_res = image_hi_res;
	}

	public String getImage_hi_res() {
		return image_hi_res;
	}

	public void setImage_lo_res(String image_lo_res) {
		this.image_lo_res = image_lo_res;
	}

	public String getImage_lo_res() {
		return image_lo_res;
	}

	public void setUploaded_by(String uploaded_by) {
		this.uploaded_by = uploaded_by;
	}

	public String getUploaded_by() {
		return uploaded_by;
	}

	public void setUploaded(String uploaded) {
		this.uploaded = uploaded;
	}

	public String getUploaded() {
		return uploaded;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStats_likes(int stats_likes) {
		this.stats_likes = stats_likes;
	}

	public int getStats_likes() {
		return stats_likes;
	}

	public void setStats_downloads(int stats_downloads) {
		this.stats_downloads = stats_downloads;
	}

	public int getStats_downloads() {
		return stats_downloads;
	}

	public void setStats_streams(int stats_streams) {
		this.stats_streams = stats_streams;
	}

	public int getStats_streams() {
		return stats_streams;
	}

	public void setTracks(RealmList<Track> trackList) {
		this.tracks = trackList;
	}

	public RealmList<Track> getTracks() {
		return this.tracks;
	}

	public boolean isLoadMore() {
		return loadMore;
	}

	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	public boolean isShowInfo() {
		return showInfo;
	}

	public void setShowInfo(boolean showInfo) {
		this.showInfo = showInfo;
	}

	public int getUser_mixtape() {
		return user_mixtape;
	}

	public void setUser_mixtape(int user_mixtape) {
		this.user_mixtape = user_mixtape;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isPlaylist() {
		return isPlaylist;
	}

	public void setIsPlaylist(boolean playlist) {
		isPlaylist = playlist;
	}

	public boolean isHas_info() {
		return has_info;
	}

	public void setHas_info(boolean has_info) {
		this.has_info = has_info;
	}

	public int getInfo_id() {
		return info_id;
	}

	public void setInfo_id(int info_id) {
		this.info_id = info_id;
	}

	public String getFileSource() {
		return fileSource;
	}

	public void setFileSource(String fileSource) {
		this.fileSource = fileSource;
	}

	public void setFbInsertTs (long fbInsertTs) {
		this.fbInsertTs = fbInsertTs;
	}

	public long getFbInsertTs () {
		return this.fbInsertTs;
	}

	/**
	 * Builds "Artist · Host · Year". For example, artist "A", host "DJ B" and uploaded
	 * "2019-05-01" give "A · DJ B · 2019", and with no upload date "A · DJ B". Artist
	 * "Various Artists" with no host gives "".
	 */
	public String getArtistDjYear() {
		String artistDjYear = "";

		try
		{
			// An artist of "various artists", in any letter case, is left out.
			if(album_artist != null && !album_artist.equalsIgnoreCase("various artists"))
			{
				// The separator is three characters (space, middle dot U+00B7, space), and the
				// trim below relies on that length.
				artistDjYear = album_artist + " \u00B7 ";
			}
		}
		catch (Exception e)
		{

		}

		// A host that is null, the text "null" in any case, or empty is skipped.
		if (hosted_by != null && !hosted_by.equalsIgnoreCase("null") && !hosted_by.equals("")) {
			artistDjYear += hosted_by + " \u00B7 ";
		}

		// The year is only appended when an artist or DJ is shown; without a year in uploaded
		// (null or shorter than four characters) the trailing separator is dropped instead.
		if (!artistDjYear.equals("")) {
			// The year is simply the first four characters of uploaded. Artist "A" with no host
			// and uploaded "19" gives "A · ", which is trimmed to "A". Artist "Various Artists"
			// with host "DJ B" and uploaded "2019-05-01" gives "DJ B · 2019".
			artistDjYear = uploaded != null && uploaded.length() >= 4
					? artistDjYear + uploaded.substring(0,4)
					: artistDjYear.substring(0, artistDjYear.length() - 3);
		}


		return artistDjYear;
	}

	/**
	 * The PAGE_URL and SHORT_URL constants above name these two fields.
	 */
	private String page_url;
	private String short_url;

	public String getPage_url() {
		return page_url;
	}

	public void setPage_url(String page_url) {
		this.page_url = page_url;
	}

	public String getShort_url() {
		return short_url;
	}

	public void setShort_url(String short_url) {
		this.short_url = short_url;
	}
}
