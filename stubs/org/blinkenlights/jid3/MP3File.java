// Stand-in for JID3 (writes the ID3v2.3 tag for real, through mp3agic); the real library isn't served.
package org.blinkenlights.jid3;

import com.mpatric.mp3agic.BaseException;
import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v23Tag;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.Mp3File;

import org.blinkenlights.jid3.v2.ID3V2Tag;

import java.io.File;
import java.io.IOException;

public class MP3File extends MediaFile {

	private final File file;
	private ID3V2Tag tag;

	public MP3File(File file) {
		this.file = file;
	}

	@Override
	public void setID3Tag(ID3V2Tag tag) {
		this.tag = tag;
	}

	// Replaces the file's ID3v2 tag with the one set (an ID3v1 tag stays), writing a temporary
	// file beside it first.
	@Override
	public void sync() throws ID3Exception {
		if (tag == null) {
			return;
		}
		File tmp = null;
		try {
			Mp3File mp3 = new Mp3File(file);
			ID3v23Tag v2 = new ID3v23Tag();
			if (tag.getAlbum() != null) v2.setAlbum(tag.getAlbum());
			if (tag.getArtist() != null) v2.setArtist(tag.getArtist());
			if (tag.getComment() != null) v2.setComment(tag.getComment());
			if (tag.getTitle() != null) v2.setTitle(tag.getTitle());
			if (tag.getTrackNumber() != null) v2.setTrack(String.valueOf(tag.getTrackNumber()));
			if (tag.getGenre() != null) setGenreText(v2, tag.getGenre());
			mp3.setId3v2Tag(v2);
			tmp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
			mp3.save(tmp.getPath());
			if (!tmp.renameTo(file)) {
				throw new IOException("Cannot replace " + file);
			}
		} catch (IOException | BaseException e) {
			throw new ID3Exception("Cannot write the ID3 tag of " + file, e);
		} finally {
			if (tmp != null && tmp.exists()) tmp.delete();
		}
	}

	// mp3agic's setGenreDescription takes only ID3v1 genre names, so TCON gets the text itself.
	private static void setGenreText(ID3v23Tag v2, String genre) {
		EncodedText text = new EncodedText(genre);
		byte[] textBytes = text.toBytes(true, false);
		byte[] data = new byte[textBytes.length + 1];
		data[0] = text.getTextEncoding();
		System.arraycopy(textBytes, 0, data, 1, textBytes.length);
		ID3v2FrameSet frameSet = new ID3v2FrameSet("TCON");
		frameSet.addFrame(new ID3v2Frame("TCON", data));
		v2.getFrameSets().put("TCON", frameSet);
	}
}
