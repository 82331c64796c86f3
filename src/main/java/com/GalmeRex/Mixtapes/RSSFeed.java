/*
 * Collects the RSSItem objects parsed from a feed, in order, under a title that defaults to a
 * fixed name. NewsFeed shows the list from getAllItem in its adapter.
 */
package com.GalmeRex.Mixtapes;

import java.util.List;
import java.util.Vector;

public class RSSFeed {
	private String _title = "HipHopDX"; 
	private int _itemCount = 0;
	private List <RSSItem> _itemList = new Vector<RSSItem>(); 

	RSSFeed()
	{

	}

	public int additem(RSSItem item)
	{
		_itemList.add(item);
		_itemCount++;
		return _itemCount;
	}

	public RSSItem getItem(int location)
	{
		return _itemList.get(location);
	}

	public List <RSSItem> getAllItem()
	{
		return _itemList;
	}

	public int getItemCount()
	{
		// Counts additem calls rather than reading the list size, so it differs once the list from
		// getAllItem is changed directly.
		return _itemCount;
	}

	public void setTitle(String title)
	{
		this._title = title;
	}

	public String getTitle()
	{
		return _title;  
	}
}
