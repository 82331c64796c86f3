/*
 * Ordered list of MixtapeItem objects backed by a Vector; getAllItem returns the live list, so a
 * caller that changes it changes this one.
 */
package com.GalmeRex.Mixtapes;

import java.util.List;
import java.util.Vector;

public class MixtapeList {
	
	private int _itemCount = 0;
	private List <MixtapeItem> _itemList = new Vector<MixtapeItem>();

	public MixtapeList (){
		
	}

	   
	/**
	 * Returns a running count of adds, which clearAllItems resets; getItemCount reads the list
	 * size instead, so the two differ if the list from getAllItem is changed directly.
	 */
	public int additem(MixtapeItem item){
    	_itemList.add(item);
    	_itemCount++;
   
		return _itemCount;
    }
    
    public MixtapeItem getItem(int location){
    	return _itemList.get(location);
    }
    
    public void clearAllItems(){
    	_itemList.clear();
    	_itemCount = 0;
    }
    
    public List <MixtapeItem> getAllItem(){
    	return _itemList;
    }
    
	public int getItemCount() {
    	return _itemList.size();
	}
	
	
}
