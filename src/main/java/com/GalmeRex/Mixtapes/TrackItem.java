package com.GalmeRex.Mixtapes;

/**
 * Holds one track. The strings stay null and _keyID stays 0 until their setters are called. The
 * setter parameter names do not match the fields they fill.
 */
public class TrackItem {

	// items of interest
	private String _song = null;
	private String _artist = null;
	private String _album = null;
	private String _imgLink = null;
	private String _link = null;

	private long _keyID;

	public void set_song(String title) {
		_song = title;
	}

	public String get_song() {
		return _song;
	}

	public void set_Image_Link(String description) {
		_imgLink = description;
	}

	public String get_Image_Link() {
		return _imgLink;
	}

	public void set_Link(String description) {
		_link = description;
	}

	public String get_Link() {
		return _link;
	}

	public void set_artist(String dj) {
		_artist = dj;
	}

	public String get_artist() {
		return _artist;
	}

	public long get_keyID() {
		return _keyID;
	}

	public void set_keyID(long keyID) {
		this._keyID = keyID;
	}
	
	public String get_album() {
		return _album;
	}

	public void set_album(String album) {
		this._album = album;
	}

}
