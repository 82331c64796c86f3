/*
 * Decides whether a page's overlay should appear, keyed by page name in the private "Settings"
 * preferences. showOverlay compares the installed version code with the code last stored for that
 * page, stores the current one either way, and returns true only when the installed code is
 * higher.
 */
package com.GalmeRex.Mixtapes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class OverlaySettings {

	//Constants
	public static final String PREFS_SETTINGS = "Settings"; 

	//Variables
	private int savedAppVersion, appVersion;
	private String mPage;
	private Context mContext;

	private SharedPreferences settings;

	//Constructors
	public OverlaySettings(String page, Context context){
		mPage = page;
		mContext = context;
	}

	public boolean showOverlay(){
		boolean shown = false;
		settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		savedAppVersion = settings.getInt(mPage, 0);
		appVersion = 0;
		try {
			appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 

		// Example: nothing stored reads as 0, so versionCode 3 returns true and stores 3; the next
		// call compares 3 with 3 and returns false until a higher version is installed.
		if(appVersion > savedAppVersion){
			commitAppVersion();
			shown = true;
		}else{
			commitAppVersion();
		}
		return shown;
	}

	private void commitAppVersion(){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(mPage, appVersion);
		editor.commit();
	}
}
