/*
 * Builds an RSSFeed from SAX events. startDocument creates the feed and a first RSSItem.
 * startElement clears the text buffer and picks the item field the coming text belongs to.
 * characters collects that text. endElement stores it in the current item, and adds the item to
 * the feed when an item element closes. startDocument must run first, since the other callbacks
 * use the feed and item it creates.
 */
package com.GalmeRex.Mixtapes;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {
	private static final String TAG = "RSSHandler";
	RSSFeed _feed;
	boolean bFoundChannel = false;
	RSSItem _item;


	/**
	 * These are the values of currentstate, where 0 means the closing element's text is not kept.
	 * endElement has no case for THUMBNAIL, since the image URL is taken from an attribute in
	 * startElement.
	 */
	final int RSS_TITLE = 1;
	final int RSS_LINK = 2;
	final int RSS_DESCRIPTION = 3;
	final int THUMBNAIL = 4;
	final int RSS_PUB_DATE = 5;


	String _lastElementName;

	// Collects the text of the element currently being parsed.
	StringBuffer contentBuffer;

	int depth = 0;

	int currentstate = 0;

	RSSFeed getFeed() {
		return _feed;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {

		try {

			contentBuffer.append(new String(ch, start, length));

		} catch (Exception ex) {
		}

	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		depth--;

		// The buffer is reset at every start tag, so this holds only the text after the last
		// opening tag; for <title>A</title> it is "A".
		String theString = new String(contentBuffer);

		
		switch (currentstate) {
		case RSS_TITLE:
			_item.set_title(theString);
			currentstate = 0;
			break;
		case RSS_LINK:
			_item.set_link(theString);
			currentstate = 0;

			break;
		case RSS_PUB_DATE:
			_item.set_pubDate(theString);
			currentstate = 0;
			break;
		case RSS_DESCRIPTION:
			_item.set_description(theString);
			currentstate = 0;
			break;
		}

		// A title or link read before the first item goes into the item made in startDocument. The
		// first item start replaces that item without adding it to the feed.
		if (qName.equals("item") ) {
			_feed.additem(_item);
		}
	}

	/*
	 * This is called at the beginning of our document. We need to initialize
	 * the RSSFeed and RSSItem objects.
	 */
	public void startDocument() throws SAXException {

		_feed = new RSSFeed();
		_item = new RSSItem();
		
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		depth++;
		contentBuffer = new StringBuffer();

		if (localName.equals("channel")) {
			currentstate = 0;
		}
		else if (qName.equals("item")) {
			_item = new RSSItem();
			
			// Title << RSS STYLE
		} else if (qName.equals("title"))
			currentstate = RSS_TITLE;
		else if (qName.equals("content:encoded"))
			currentstate = RSS_DESCRIPTION;
		else if (qName.equals("media:thumbnail"))
		{
			_item.set_img(atts.getValue("url"));
			currentstate = THUMBNAIL;
		}
			// Link << RSS STYLE
		else if (qName.equals("link"))
			currentstate = RSS_LINK;
		else if (qName.equals("pubDate"))
			currentstate = RSS_PUB_DATE;
		// we don't care about other elements.
		// We can safely ignore them.
	}

}
