/*
 * Holds one mixtape's title, DJ, cover image link and mix link, plus an int ID, a status and a
 * long key, each read and written through a plain getter and setter with no checks. MyDBAdapter
 * stores the four text fields in its table and rebuilds items from rows, and the text fields start
 * as null.
 */
package com.GalmeRex.Mixtapes;

public class MixtapeItem {

    private int _id;
    private int _status;
    private String _mixTitle			= null;
    private String _mixDj				= null;
    private String _mixImgLink			= null;
    private String _mixLink				= null;
    /**
     * The numeric fields stay 0 until set; MyDBAdapter.getEntry fills only the four text fields,
     * so items it returns keep 0 here.
     */
    private long _keyID ;
    
    public void set_title(String title){
    	this._mixTitle = title;
    }
    
    public String get_title(){
    	return this._mixTitle;  
    }
    
    public void set_Image_Link(String imgLink){
    	this._mixImgLink = imgLink; 
    }
    
    public String get_Image_Link(){
    	return this._mixImgLink;
    }

 public void set_mix_Link(String mixLink){
    	this._mixLink = mixLink; 
    }
    
    public String get_mix_Link(){
    	return this._mixLink;
    }
    
    public void set_Dj(String dj){
    	this._mixDj = dj; 
    }
    
    public String get_Dj(){
    	return this._mixDj;  
    }
    
	public long get_keyID() {
		return _keyID;
	}
    
    public void set_keyID(long keyID) {
		this._keyID = keyID;
	}

	public int get_Id() {
		return _id;
	}

	public void set_Id(int _Id) {
		this._id = _Id;
	}

	public int get_status() {
		return _status;
	}

	public void set_status(int status) {
		this._status = status;
	}

	

 
}
