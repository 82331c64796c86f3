// Stand-in for JID3 (the ID3v2 tag fields the app sets); the real library isn't served.
package org.blinkenlights.jid3.v2;

import org.blinkenlights.jid3.ID3Exception;

public abstract class ID3V2Tag {

	private String album;
	private String artist;
	private String comment;
	private String genre;
	private String title;
	private Integer trackNumber;

	public void setAlbum(String album) throws ID3Exception {
		this.album = album;
	}

	public void setArtist(String artist) throws ID3Exception {
		this.artist = artist;
	}

	public void setComment(String comment) throws ID3Exception {
		this.comment = comment;
	}

	public void setGenre(String genre) throws ID3Exception {
		this.genre = genre;
	}

	public void setTitle(String title) throws ID3Exception {
		this.title = title;
	}

	public void setTrackNumber(int trackNumber) throws ID3Exception {
		this.trackNumber = trackNumber;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getComment() {
		return comment;
	}

	public String getGenre() {
		return genre;
	}

	public String getTitle() {
		return title;
	}

	public Integer getTrackNumber() {
		return trackNumber;
	}
}
