// Stand-in for Realm: the proxy interface Realm generates for UnsortedMixtape (its realmGet$/realmSet$ accessors).
package io.realm;

public interface UnsortedMixtapeRealmProxyInterface {
	String realmGet$album_artist();
	String realmGet$album_title();
	String realmGet$category();
	String realmGet$category_code();
	String realmGet$hosted_by();
	String realmGet$id();
	String realmGet$image_hi_res();
	String realmGet$image_lo_res();
	String realmGet$stats_downloads();
	String realmGet$stats_likes();
	String realmGet$stats_streams();
	String realmGet$status();
	String realmGet$uploaded();
	String realmGet$uploaded_by();
	void realmSet$album_artist(String value);
	void realmSet$album_title(String value);
	void realmSet$category(String value);
	void realmSet$category_code(String value);
	void realmSet$hosted_by(String value);
	void realmSet$id(String value);
	void realmSet$image_hi_res(String value);
	void realmSet$image_lo_res(String value);
	void realmSet$stats_downloads(String value);
	void realmSet$stats_likes(String value);
	void realmSet$stats_streams(String value);
	void realmSet$status(String value);
	void realmSet$uploaded(String value);
	void realmSet$uploaded_by(String value);
}
