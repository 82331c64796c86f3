/*
 * Realm model of a named playlist of tracks that also carries an insert timestamp. The name is the
 * required primary key, so a null name is rejected and two playlists cannot share a name. The
 * separate string id is not a key. The constants give field names for string-based queries.
 */
package com.GalmeRex.Mixtapes.model.api;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Playlist extends RealmObject {

	@PrimaryKey
	@Required
	private String name;
	private RealmList<Track> tracks;
	private long fbInsertTs;
	public static final String FIREBASE_INSERT_TS = "fbInsertTs";
	private String id;

	/**
	 * Starts with an empty track list, so getTracks on a new unmanaged instance does not return
	 * null.
	 */
	public Playlist() {
		tracks = new RealmList<Track>();
	}

	public static final String NAME = "name";
	public static final String TRACKS = "tracks";
	public static final String ID = "id";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTracks(RealmList<Track> trackList) {
		this.tracks = trackList;
	}

	public RealmList<Track> getTracks() {
		return this.tracks;
	}

	public void setFbInsertTs (long fbInsertTs) {
		this.fbInsertTs = fbInsertTs;
	}

	public long getFbInsertTs () {
		return this.fbInsertTs;
	}
}
