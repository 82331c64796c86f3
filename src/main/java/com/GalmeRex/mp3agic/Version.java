/*
 * Reports the library version read from the package manifest, with "UNKNOWN-SNAPSHOT" when the
 * manifest has none, plus a project URL, joined as "version - url".
 */
package com.GalmeRex.mp3agic;

public class Version {

	private static final String VERSION = Version.class.getPackage().getImplementationVersion() == null ? "UNKNOWN-SNAPSHOT" : Version.class.getPackage().getImplementationVersion();
	private static final String URL = "http://github.com/mpatric/mp3agic";
	
	public static String asString() {
		return new StringBuilder(VERSION).append(" - ").append(URL).toString();
	}
	
	public static String getVersion() {
		return VERSION;
	}
	
	public static String getUrl() {
		return URL;
	}
	
}
