/*
 * Holds track items in insertion order, backed by a Vector. getAllItem hands out that same list,
 * so changes made through it show up in the ItemList.
 */
package com.GalmeRex.Mixtapes;

import java.util.List;
import java.util.Vector;

public class ItemList {
	
	private List<TrackItem> _itemList;
	private int _itemCount =0;
		
	public ItemList(){
		_itemList = new Vector<TrackItem>();
	}
	
	public int additem(TrackItem item){
		_itemList.add(item);
		_itemCount++;
		return _itemCount;
	}
	
	public TrackItem getItem(int position){		
		return _itemList.get(position);
	}	
	
	public void clearAllItems(){
		_itemList.clear();
		_itemCount = 0;
	}
	
	public List<TrackItem> getAllItem(){
		return _itemList;
	}
	
	public int getItemCount(){
		return _itemList.size();		
	}
}
