package com.GalmeRex.Mixtapes;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMSDK;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialModule;

import io.realm.Realm;

import java.util.HashMap;

/**
 * As the Application subclass, onCreate runs once per process before any activity, so the ad SDK
 * is ready for every screen.
 */
public class Analytics extends Application {
	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	public static int GENERAL_TRACKER = 0;

	public enum TrackerName {

		APP_TRACKER, // Tracker used only in this app.

	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	public boolean hasInterstitialRun = false;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		/*
	      Initialize the SDK before executing any other operations
	     */
	    MMSDK.initialize(this);
	    Realm.init(this);
	    Iconify.with(new MaterialModule());
	}

	/**
	 * Creates one tracker per TrackerName on first request and caches it. Synchronized so two
	 * callers never create two trackers for one key.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		
		if(!mTrackers.containsKey(trackerId)){
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
	
	

}
