package com.GalmeRex.Mixtapes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. The one setting is read by TrackListing and TrackListingUploads: download through the system
 * download manager (Download) or in the app (DownloadManager).
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
