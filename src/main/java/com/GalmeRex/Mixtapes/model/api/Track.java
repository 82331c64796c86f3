/*
 * Defines a Realm-stored music track, keyed by its integer id and linked to an album by album_id.
 * Most fields are plain accessors; three fields marked @Ignore (file_source, usings3, folderPath)
 * exist only on the in-memory object and are never written to the Realm. isSourceDefault and
 * isSourceS3 classify a track by comparing file_source with fixed strings. A new track starts out
 * selected and not using S3.
 */
package com.GalmeRex.Mixtapes.model.api;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

@SuppressWarnings({"unused", "SameParameterValue"})
public class Track extends RealmObject {
    // These strings spell the persisted field names exactly (ALBUM_ID is "album_id",
    // FIREBASE_INSERT_TS is "fbInsertTs"), so renaming a field without its constant leaves them
    // out of step.
    public final static String TYPE_TRACK = "track";
    public final static String ALBUM_ID = "album_id";
    public final static String ID = "id";
    public final static String TRACK_NUMBER = "track_number";
    public final static String TITLE = "title";
    public final static String ARTIST = "artist";
    public final static String DURATION = "duration";
    public final static String URL_HI_QUAL = "url_hi_qual";
    public final static String URL_LO_QUAL = "url_lo_qual";
    public final static String STATUS = "status";
    public final static String FIREBASE_INSERT_TS = "fbInsertTs";
    // Realm keeps primary keys unique, so two stored tracks cannot share an id.
    @PrimaryKey
    private int id;
    private int album_id;
    private int track_number;
    private String title;
    private String artist;
    private String duration;
    private String url_hi_qual;
    private String url_lo_qual;
    // Not persisted: a track saved and read back loses its source, so isSourceDefault and
    // isSourceS3 both return false until setSource is called again.
    @Ignore
    private String file_source;
    private int status;
    private String image_hi_res;
    private String image_lo_res;
    private long fbInsertTs;
    private boolean loadMore;

    private boolean selected;
    @Ignore
    private boolean usings3 ;
    @Ignore
    private String folderPath;

    // Tracks begin selected; usings3 is set to false explicitly, which matches the field's default
    // value.
    public Track() {
        selected = true;
        usings3 = false;
    }

    public void setId(int value) {
        id = value;
    }

    public int getId() {
        return id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setTrack_number(int track_number) {
        this.track_number = track_number;
    }

    public int getTrack_number() {
        return track_number;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String value) {
        artist = value;
    }

    public String getArtist() {
        return artist;
    }

    public void setDuration(String value) {
        duration = value;
    }

    public String getDuration() {
        return duration;
    }

    public void setUrl_hi_qual(String value) {
        url_hi_qual = value;
    }

    public String getUrl_hi_qual() {
        return url_hi_qual;
    }

    public void setUrl_lo_qual(String value) {
        url_lo_qual = value;
    }

    public String getUrl_lo_qual() {
        return url_lo_qual;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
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

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setFbInsertTs(long fbInsertTs) {
        this.fbInsertTs = fbInsertTs;
    }

    public long getFbInsertTs() {
        return fbInsertTs;
    }



    // The getter and setter names differ from the field name file_source.
    public String getSource() {
        return file_source;
    }

    public void setSource(String file_source) {
        this.file_source = file_source;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    // Null-safe and case-sensitive: an unset source gives false, and so does "Default".
    public boolean isSourceDefault() {
        return (file_source!=null && file_source.equals("default"));
    }

    public boolean isUsingS3() {
        return usings3;
    }

    public void setUsingS3(boolean usings3) {
        this.usings3 = usings3;
    }
    // Only the exact string "amazons3" counts. This is separate from the usings3 flag, so a track
    // can report isSourceS3 true while isUsingS3 is false.
    public boolean isSourceS3() {
        return (file_source!=null && file_source.equals("amazons3"));
    }
}
