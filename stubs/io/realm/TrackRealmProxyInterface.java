// Stand-in for Realm: the proxy interface Realm generates for Track (its realmGet$/realmSet$ accessors).
package io.realm;

public interface TrackRealmProxyInterface {
	int realmGet$album_id();
	String realmGet$artist();
	String realmGet$duration();
	int realmGet$id();
	String realmGet$image_hi_res();
	String realmGet$image_lo_res();
	boolean realmGet$loadMore();
	boolean realmGet$selected();
	int realmGet$status();
	String realmGet$title();
	int realmGet$track_number();
	String realmGet$url_hi_qual();
	String realmGet$url_lo_qual();
	void realmSet$album_id(int value);
	void realmSet$artist(String value);
	void realmSet$duration(String value);
	void realmSet$id(int value);
	void realmSet$image_hi_res(String value);
	void realmSet$image_lo_res(String value);
	void realmSet$loadMore(boolean value);
	void realmSet$selected(boolean value);
	void realmSet$status(int value);
	void realmSet$title(String value);
	void realmSet$track_number(int value);
	void realmSet$url_hi_qual(String value);
	void realmSet$url_lo_qual(String value);
}
