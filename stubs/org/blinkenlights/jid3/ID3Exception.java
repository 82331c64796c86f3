// Stand-in for JID3 (its checked exception); the real library isn't served.
package org.blinkenlights.jid3;

public class ID3Exception extends Exception {
	public ID3Exception(String message) {
		super(message);
	}

	public ID3Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
