// Stand-in for JID3 (a taggable media file); the real library isn't served.
package org.blinkenlights.jid3;

import org.blinkenlights.jid3.v2.ID3V2Tag;

public abstract class MediaFile {
	public abstract void setID3Tag(ID3V2Tag tag);

	public abstract void sync() throws ID3Exception;
}
