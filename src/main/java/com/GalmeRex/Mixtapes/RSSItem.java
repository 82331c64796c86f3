/*
 * Holds the title, link, publication date, description and image URL of one feed entry, each null
 * until its setter runs; RSSHandler fills them from element text and from the thumbnail's url
 * attribute.
 */
package com.GalmeRex.Mixtapes;

public class RSSItem {

	// items of interest
	private String _title = null;
	private String _pubDate = null;
	private String _description = null;
	private String _link = null;
	private String _img = null;

	public RSSItem() {
	}

	public void set_title(String title) {
		_title = title;
	}

	public String get_title() {
		return _title;
	}

	public void set_link(String link) {
		_link = link;
	}

	public String get_link() {
		return _link;
	}

	/**
	 * RSSHandler passes the text of content:encoded here.
	 */
	public void set_description(String description) {

		_description = description;

	}

	public String get_description() {
		return _description;
	}

	public void set_pubDate(String date) {
		_pubDate = date;
	}
	
	public String get_pubDate() {
		return _pubDate;
	}

	public void set_img(String image) {
		_img = image;
	}
	
	public String get_img() {
		return _img;
	}
}
