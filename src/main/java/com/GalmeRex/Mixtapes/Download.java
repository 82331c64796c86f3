/*
 * Lets the user pick tracks of one album, passed in through a nested Intent bundle, and queues the
 * cover art and each chosen mp3 with the system DownloadManager into a per-album folder on
 * external storage. Each queued track's download id and tag data are written to DBDownloadRefs, so
 * DownloadCompleteReceiver can find them when the download finishes. The selection lives in
 * checkedItems, shared with AdapterDownloadTracks. After queuing, an interstitial is shown,
 * Millennial Media first with AdMob as a fallback. Opening or closing either ad closes the screen.
 */
package com.GalmeRex.Mixtapes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.RequestListener;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Download extends ActionBarActivity implements RequestListener{
	
	private static final String TAG = "Download";
	
    // Server script that counts downloads
    private static String url_count_downloads = "http://music-host.example/php/count_downloads.php";
	
    //Download Manager
    android.app.DownloadManager mDownloadManager;
    /**
     * Id of the most recent enqueue; saveToDB reads it, so it must run right after the matching
     * track's enqueue.
     */
    private long mDownloadRef;
    private DBDownloadRefs mDBDownloadRef;
    
    //Admob Image Interstitial
    private InterstitialAd admobInterstitial;
    
    //Millennial Media Interstitial
    private MMInterstitial fetchAvailableDisplayInterstitial;
    
    // MoPub Ads
 	private MoPubView moPubView;
    
    
    /**
     * Set once tracks are queued; later download presses then do nothing, so the album is not
     * queued twice.
     */
    private boolean isDownload = false;
    
    private ActionBar actionBar;
    private boolean[] checkedItems;   
    /**
     * Parallel arrays indexed by track position: mp3 URLs, file and display names, artists, and
     * "Artist - Title" list labels.
     */
    private String[] dmp3s,
     dSong,
	 dArtist,
	 dtrackTitle;
    private String dAlbum,
	 dImgLink,
	 dLink;
    private int numberOfTracks;
    /**
     * Toggle state for the select-all action; because it starts at false, the first press clears
     * every box.
     */
    private boolean selectAll;
    
    // Where the Downloaded files will be saved
    File appFilepath;
    
    private AdapterDownloadTracks adapt;
    private ListView lvTracks;
    
    JSONObject json;
    
    byte[] byteAlbumArtwork = null;
    
    JSONParser jParser = new JSONParser();
    
	/**
	 * Runs on a background thread because the HTTP request blocks; it sends the album link as the
	 * id parameter.
	 */
	private Runnable incrementDownload = new Runnable() {
		
		public void run() {
			
			List<NameValuePair> list_params = new ArrayList<NameValuePair>();
			list_params.add(new BasicNameValuePair("id", dLink));
			
			// report the download to the server
			json = jParser.makeHttpRequest(url_count_downloads, "GET", list_params);
		}
	};
    
    private void startIntent(){
		Intent startingIntent = getIntent();;

		if(startingIntent != null){
			
			// The data arrive as a Bundle stored under EXTRA_INTENT, not as top-level extras.
			Bundle extras = startingIntent.getBundleExtra(Intent.EXTRA_INTENT);

			if(extras == null){
				finish();
			} else {
				dAlbum = extras.getString("album");
				
				numberOfTracks = extras.getInt("numberOfTracks");
				dmp3s = new String[numberOfTracks];
				dmp3s = extras.getStringArray("trackmp3");
				checkedItems = new boolean[numberOfTracks];
				checkedItems = extras.getBooleanArray("checked");
				dArtist = new String[numberOfTracks];
				dArtist = extras.getStringArray("artist");
				dSong = new String[numberOfTracks];
				dSong = extras.getStringArray("songs");
				dtrackTitle = new String[numberOfTracks];
				dtrackTitle = extras.getStringArray("trackTitle");
				dImgLink = extras.getString("imglink");
				dLink = extras.getString("link");
				
				Log.i(TAG, "dImgLink: " + dImgLink);
				Log.i(TAG, "dLink: " + dLink);
			}
		} else {
			Toast.makeText(Download.this, "Download error... Please try again!", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download2);
		
		startIntent();
		
		actionBar = getSupportActionBar();
        
        actionBar.setTitle("Select tracks to download");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bckgrd));
        
        lvTracks = (ListView)findViewById(R.id.dn2_lvTracks);
        
        // dtrackTitle supplies the "Artist - Title" labels and checkedItems the shared selection
        // the adapter reads.
        adapt = new AdapterDownloadTracks(this, dtrackTitle, checkedItems);
        
        lvTracks.setAdapter(adapt);
        
        lvTracks.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos,
                                    long id) {
            	// Flips the row's selection in place; the adapter sees the change because it holds
            	// the same array.
            	if(checkedItems[pos]){
            		checkedItems[pos] = false;
            	} else {
            		checkedItems[pos] = true;
            	}
            	adapt.notifyDataSetChanged();
            }
        });
        
        selectAll = false;
        
        // Preload upcoming Millennial Media Interstitial Ad
 		fetchAd();

 		moPubView = (MoPubView) findViewById(R.id.dn2_moPubView);
 		moPubView.setAdUnitId(getResources().getString(R.string.mopub_download_page));
 		moPubView.loadAd();
        
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any database helper that saveToDB left open.
        if (mDBDownloadRef != null) {
			if (mDBDownloadRef.isOpen()) {
				mDBDownloadRef.close();
			}
		}
        // Releases the banner loaded in onCreate.
        moPubView.destroy();
    }
	
	// Show overlay for first time
	private void checkSettings(){
		
		// Shared Preferences
		OverlaySettings _settings = new OverlaySettings("DownloadPage", this);
		
		// Any exception while reading the setting just skips the overlay.
		try {
			if(_settings.showOverlay()){
				showOverlay();
			}
		} catch (Exception e){
			// Overlay will not show		
		}
	}
	
	private void showOverlay(){
		
    	// Full-screen transparent dialog without a title; tapping outside it or its button
    	// dismisses it.
    	final Dialog dialog = new Dialog(this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	dialog.setContentView(R.layout.overlay_download);
    	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	dialog.setCanceledOnTouchOutside(true);
    	
    	View btn_dialog = dialog.findViewById(R.id.overlay_download_btn);
    	btn_dialog.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();				
			}
		}); 
    	dialog.show();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_actions_download, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.mad_download:

			boolean isChecked = false;
        	
        	// Scans every box; one checked track is enough to allow downloading.
        	for(int i = 0 ; i < checkedItems.length ; i++){
        		if(checkedItems[i]){
        			isChecked = true;
        		}
        	}
        	
		   if(!isDownload){
	        	
	        	if(isChecked){
	        		
	        		// The download count is reported only for image links containing this marker.
	        		if(dImgLink.contains("music-host")){
	        			// The counter request runs off the UI thread, so it does not delay queuing
	        			// the downloads.
	        			Thread downloadCount = new Thread(incrementDownload);
	        			downloadCount.start();
	        		}
	        		setFolders();
	        		
	        	} else {
		        	Toast.makeText(Download.this, "Please select at least one song", Toast.LENGTH_SHORT).show();
		        }
	        }
			return true;
		case R.id.mad_selectall:
			// When selectAll is true, every box is checked and the flag flips to false; otherwise
			// every box is cleared and it flips to true. Successive presses therefore alternate
			// none, all, none.
			if(selectAll){
				selectall();
				selectAll = false;
			} else {
				selectnone();
				selectAll = true;
			}
			
			return true;
		case android.R.id.home:
			finish();
			return true;
		}
		// Unhandled items are also reported as consumed.
		return true;
	}
	
	private void setFolders() {
        
	    // Are external storage devices available?
		String state = Environment.getExternalStorageState();
		
		// Any state other than MEDIA_MOUNTED, such as read-only or removed media, cancels the
		// download.
		if(!Environment.MEDIA_MOUNTED.equals(state)){
	    	
	        Toast.makeText(Download.this, "Download cancelled. Please check SD Card!", Toast.LENGTH_SHORT).show();
	        return;
		}

		// The folder name keeps only letters and digits, e.g. album "Tape: Vol. 2" gives
		// /MixHipHop/TapeVol2. DownloadCompleteReceiver rebuilds the same path to find the files.
		appFilepath = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/MixHipHop/" + remAlphaDigits(dAlbum));
		
		try{

			if(!appFilepath.exists()){
				appFilepath.mkdirs();
			}
		} catch (Exception e){
		}


		// The result of mkdirs is ignored; this existence check decides whether to continue.
		if(appFilepath.exists()){
			initDownload();
		} else {
			Toast.makeText(Download.this, "Problem writing to SD card.. Please check!", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initDownload(){
		
		mDownloadManager = (android.app.DownloadManager)Download.this.getSystemService(Download.DOWNLOAD_SERVICE);
		
    	// Cover art is saved as coverart.jpeg in the album folder, where the receiver reads it for
    	// each finished mp3. Its id is not stored in the database, so its own completion finds no
    	// row.
    	Uri uri_coverart = Uri.parse(dImgLink);
    	
    	Log.i(TAG, "dImgLink is " + dImgLink);
    	
    	android.app.DownloadManager.Request req_coverart = new android.app.DownloadManager.Request(uri_coverart)
        .setDescription(dAlbum)
        .setTitle("Cover Art")
        .setDestinationUri(Uri.fromFile(new File(appFilepath, "coverart.jpeg")));
    	
    	mDownloadRef = mDownloadManager.enqueue(req_coverart);
    	for(int i=0; i<checkedItems.length; i++){        		
    		// The file name is the raw song name plus .mp3, so a name with separators or ".."
    		// could point outside the album folder; such checked tracks are skipped.
    		File mp3File = new File(appFilepath, dSong[i] + ".mp3");
    		if(checkedItems[i] && !isInsideFolder(appFilepath, mp3File)){
    			Log.w(TAG, "Skipping track with invalid file name: " + dSong[i]);
    		} else if(checkedItems[i]){
    	        //download .mp3's
    	    	Uri uri = Uri.parse(dmp3s[i]);
    	    	
    	    	Log.i(TAG, "dmp3s[i] is " + dmp3s[i]);
    	    	
    	    	
    	    	android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri)
    	        .setDescription(dAlbum)
    	        .setTitle(dSong[i])
    	        .setDestinationUri(Uri.fromFile(mp3File));
    	    	
    	    	Log.i(TAG, "dSong[i] is " + dSong[i]);
    	    	
    	    	// Overwrites mDownloadRef so that saveToDB, called next, stores this track's id.
    	    	mDownloadRef = mDownloadManager.enqueue(request);
			    		
			   	saveToDB(i);
    		}
        	
        	// Set on every loop pass, so it becomes true whenever the loop runs at least once.
        	isDownload = true;
    	}
    	// Shown after all requests are queued; DownloadManager keeps downloading even if the ad
    	// closes this screen.
    	displayAd();
	}
	
	private String remAlphaDigits(String _str){
		// Drops every run of characters that are not letters or digits, e.g. "A.B c!" becomes
		// "ABc".
		return _str.replaceAll("[^\\p{Alpha}\\p{Digit}]+", "");
	}
	
	private boolean isInsideFolder(File base, File file){
		try {
			// Canonical paths resolve ".." and links. The trailing separator keeps /x/Tape from
			// matching /x/Tape2/a.mp3. A path that cannot be resolved counts as outside.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e){
			return false;
		}
	}
	
	/*
	 * Save to download refernence Database
	 */
	private void saveToDB(int i){
		
		// A new helper is opened and closed for every saved track.
		mDBDownloadRef = new DBDownloadRefs(Download.this);

		
		try {
			mDBDownloadRef.open();

		} catch (SQLiteException e){
			Toast.makeText(Download.this, "Problem accessing database", Toast.LENGTH_SHORT).show();
		}

		// Only slots 0 to 5 are filled and the rest stay null; DownloadCompleteReceiver reads
		// columns 1 to 5 back by index.
		String [] _info = new String[11];
		_info[0] = String.valueOf(mDownloadRef); //refID
		_info[1] = dAlbum;
		_info[2] = dSong[i]; //track title
		_info[3] = dArtist[i];
		// Stored as a 1-based track number, later parsed as the ID3 track number.
		_info[4] = String.valueOf(i+1);
		// URLs containing music-host are marked "jankmixtape", which the receiver skips when
		// writing tags; all others get "livemixtape".
		if(dmp3s[i].contains("music-host")){
			_info[5] = "jankmixtape";
		} else {
			_info[5] = "livemixtape";
		}

		mDBDownloadRef.insertEntry(_info);

		if (mDBDownloadRef.isOpen()) {
			mDBDownloadRef.close();
		}
	}
	
	 public void selectnone(){
	        for(int i = 0 ; i < checkedItems.length ; i++){
	        	checkedItems[i] = false;
	        }
	        adapt.notifyDataSetChanged();
	    }
	    
	    public void selectall(){
	        for(int i = 0 ; i < checkedItems.length ; i++){
	        	checkedItems[i] = true;
	        }
	        adapt.notifyDataSetChanged();
	    }
	
		/*
		 * Preload Millennial Media Interstitial Ad
		 */
		private void fetchAd(){

			// The interstitial is preloaded here so displayAd can show it at once; this activity
			// receives its request callbacks.
			fetchAvailableDisplayInterstitial = new MMInterstitial(this);
			fetchAvailableDisplayInterstitial.setApid("YOUR_MM_APID"); // Set your ad placement ID
			fetchAvailableDisplayInterstitial.setListener(this);
			fetchAvailableDisplayInterstitial.fetch();  //now start preloading process
		}
		
		public void displayAd(){
			
			// The Millennial ad takes precedence. The AdMob ad exists only after a Millennial
			// fetch failed with Play Services present, and it is shown only if already loaded; if
			// neither is ready, nothing shows.
			if(fetchAvailableDisplayInterstitial != null){
				if(fetchAvailableDisplayInterstitial.isAdAvailable()){
					fetchAvailableDisplayInterstitial.display();
		        } else if (admobInterstitial != null){ //If Millennial Media Ad not available, then check for admob image ad
			        if (admobInterstitial.isLoaded()) {
			        	admobInterstitial.show();
			        } 
				}
			}
	 	}
		
		// Millennial Media Interstitial Ad
		@Override
		public void MMAdOverlayLaunched(MMAd mmAd) {
			Log.i("MMSDK", "Millennial Media Ad (" + mmAd.getApid() + ") Overlay Launched");
			// Opening the Millennial overlay closes this screen, as does closing it.
			finish();
		}

		@Override
		public void MMAdRequestIsCaching(MMAd mmAd) {
			Log.i("MMSDK", "Millennial Media Ad (" + mmAd.getApid() + ") caching started");
		}

		@Override
		public void requestCompleted(MMAd mmAd) {
			Log.i("MMSDK", "Millennial Media Ad (" + mmAd.getApid() + ") caching completed successfully.");

		}

		@Override
		public void requestFailed(MMAd mmAd, MMException exception) {
			Log.i("MMSDK", String.format("Millennial Media Ad (%s) fetch request failed with error: %d %s.", mmAd.getApid(), exception.getCode(), exception.getMessage()));
			
			// Falls back to an AdMob interstitial only when Play Services are available.
			if(checkPlayServices()){
				loadAdImg();
			}
		}
		

		// Millennial Ad Overlay Closed
		@Override
		protected void onActivityResult(int requestCode,
				int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			// Request code 0 with RESULT_CANCELED is treated as the Millennial overlay being
			// dismissed.
			case 0:
				if (resultCode == Activity.RESULT_CANCELED) {
					Log.i("MMSDK", "Millennial Ad Overlay Closed");
					finish();
				}
			}
		}

		@Override
		public void MMAdOverlayClosed(MMAd mmAd) {
			Log.i("MMSDK", "Millennial Media Ad (" + mmAd.getApid() + ") Overlay closed");
			finish();
		}

		@Override
		public void onSingleTap(MMAd mmAd) {
			Log.i("MMSDK", "Millennial Media Ad (" + mmAd.getApid() + ") single tap");
			
		}
		
		// Admob Image Interstitial
				private void loadAdImg(){
					
					admobInterstitial = new InterstitialAd(this);
					 admobInterstitial.setAdUnitId(getResources().getString(R.string.ADMOB_INTERSTITIAL_AD));

					 AdRequest adRequest_img = new AdRequest.Builder().build();

					 // The listener is attached right after loadAd; opening or closing the ad
					 // finishes the activity.
					 admobInterstitial.loadAd(adRequest_img);

					 // Close this screen when the ad opens or closes
					 admobInterstitial.setAdListener(new AdListener() {

						 @Override
						 public void onAdClosed() {
							 super.onAdClosed();
							 finish();
						 }

						 @Override
						 public void onAdFailedToLoad(int errorCode) {
							 super.onAdFailedToLoad(errorCode);
						 }

						 @Override
						 public void onAdLeftApplication() {
							 super.onAdLeftApplication();
						 }

						 @Override
						 public void onAdLoaded() {
							 super.onAdLoaded();
							
						 }

						 @Override
						 public void onAdOpened() {
							 super.onAdOpened();
							 finish();
						 }

					 });
				}
		
		/**
		 * Check the device to make sure it has the Google Play
		 * Services APK. If it is missing and the error cannot be
		 * resolved by the user, this screen is closed.
		 */
		private boolean checkPlayServices() {
			int resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this);
			
			boolean value = false;
			
			// Returns true only on SUCCESS. A user-recoverable error returns false without
			// prompting, and any other error also closes the screen.
			if (resultCode != ConnectionResult.SUCCESS) {
				
				
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					
					return value;
					
				} else {
					Log.i(TAG, "This device is not supported.");
					finish();
					return value;
				}
			} else {
				value = true;
			}
			return value;
		}
		

}
