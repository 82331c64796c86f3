// Stand-in for JID3 (an ID3 v2.3.0 tag); the real library isn't served.
package org.blinkenlights.jid3.v2;

public class ID3V2_3_0Tag extends ID3V2Tag {
}
