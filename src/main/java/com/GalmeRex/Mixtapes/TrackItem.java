/*
 * Holds a track's song, artist, album, image link, link and numeric key, with a getter and setter
 * for each and no checks on the stored values.
 */
package com.GalmeRex.Mixtapes;

/**
 * Holds one track. The strings stay null and _keyID stays 0 until their setters are called.
 */
public class TrackItem {

	// items of interest
	private String _song = null;
	private String _artist = null;
	private String _album = null;
	private String _imgLink = null;
	private String _link = null;

	private long _keyID;

	/**
	 * The parameter is named title, but it sets _song, which get_song returns.
	 */
	public void set_song(String title) {
		_song = title;
	}

	public String get_song() {
		return _song;
	}

	/**
	 * set_Image_Link and get_Image_Link use _imgLink, while set_Link and get_Link use the separate
	 * _link field.
	 */
	public void set_Image_Link(String imgLink) {
		_imgLink = imgLink;
	}

	public String get_Image_Link() {
		return _imgLink;
	}

	public void set_Link(String link) {
		_link = link;
	}

	public String get_Link() {
		return _link;
	}

	public void set_artist(String artist) {
		_artist = artist;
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
