/*
 * Keeps a per-key counter in the "Settings" preferences that cycles from 0 up to limit-1 and back
 * to 0.
 */
package com.GalmeRex.Mixtapes;

import android.content.Context;
import android.content.SharedPreferences;

public class CountIncrement {
	
	// Shared Preferences
    private SharedPreferences settings;
	
    // Shared Preferences Constants
    public static final String PREFS_SETTINGS = "Settings";
    
    private Context mContext;
    private int count,
    	limit;
    private String classCount;
    
    public CountIncrement(Context _context, String _className, int _limit){
		this.mContext = _context;
		this.classCount = _className;
		this.limit = _limit;
	}
    
    /**
     * Must be called before setCount, which reuses the preferences handle and the cached count
     * loaded here.
     */
    public int getCount(){
    	
        settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        
        count = settings.getInt(classCount, 0);
        
		return count;
    }
    
    public void setCount(){
    	
    	count++;
    	
    	// Wraps on reaching the limit: with limit 3, a stored 2 becomes 3 and is saved as 0.
    	if(count == limit){
    		count = 0;
    	}
    	
    	SharedPreferences.Editor editor = settings.edit();
        editor.putInt(classCount, count);
        editor.commit();
    }

}
