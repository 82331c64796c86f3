/*
 * Shows one mixtape's tracks. It reads the mix's link, DJ, title, cover link and album title from
 * a Bundle in the starting Intent, then loads the cover and the track list on background
 * AsyncTasks. The track source depends on whether the cover link contains "music-host": a JSON
 * endpoint queried with the link as id, or an HTML page scraped with Jsoup. Both paths fill the
 * parallel arrays trackTitle, trackmp3, _artistsShow and _songsShow, and the list, the player and
 * both download screens read these arrays. The favorites action stores the mix through
 * MyDBAdapter, and two Runnables ping server counters for uploaded mixes.
 */
package com.GalmeRex.Mixtapes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TrackListing extends ActionBarActivity {
	private ActionBar actionBar;
	private ListView trackList;
	/**
	 * Titles and stream URLs for the tracks, kept parallel so that index i in each array refers to
	 * the same track.
	 */
	private String[] trackTitle,trackmp3;
	private TextView tvDj,tvMixTitle;
	private ImageView ivMixCover;
	/**
	 * The first five are set by startIntent; _albumArtist is worked out at the end of onCreate.
	 */
	private String _link,_dj, _title,_imgLink,_albumShow, _albumArtist;
	/**
	 * Song names and artists per track, using the same indexes as trackTitle.
	 */
	private String[] _songsShow,_artistsShow;
	private String fontPath;
	private Typeface tf;
	/**
	 * Page fetched by parseTracks; it stays null if the fetch fails.
	 */
	private Document html = null;
	boolean coverDownloaded = false;
	/**
	 * Track count set by whichever loader ran, and passed on to the player and the download
	 * screens.
	 */
	private int numberOfTracks;
	/**
	 * Set to true only after a loader has filled the arrays and attached the adapter; the download
	 * menu action waits on it.
	 */
	private boolean trackDownloaded=false;
	/**
	 * One flag per song, built just before a download screen opens and sent to it as "checked".
	 */
	public boolean[] checkedItems = null;
	private TestAdapter adapt;
	private InterstitialAd interstitial; // ad
	/**
	 * The refresh item, which shows a spinner until a loader calls hideProgressBar.
	 */
	private SupportMenuItem refreshMenuItem;
	boolean isDownloaded=false;
	boolean dbErr = false;
	MyDBAdapter mDBAdapter;
	Cursor mCursor;
	/**
	 * Results of initDB's title query and DJ query.
	 */
	Cursor mCursor1;
	// JSON parser class 
	JSONParser jParser = new JSONParser();
	
	// JSON objects
	JSONObject json;
	/**
	 * Folder name from the JSON response, inserted between the base URL and each file name.
	 */
	private String mPath;
	JSONArray tracks = null;

	// base URL of uploaded music
	private static String url_jankmixtapes = "http://music-host.example/music/";
	// url for tracks
	private static String url_all_tracks = "http://music-host.example/php/get_tracks.php";
	// update stream count
	private static String url_count_streams = "http://music-host.example/php/count_streams.php";
	// update download count
	private static String url_count_downloads = "http://music-host.example/php/count_downloads.php";
	
	// JSON node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Keys read from the get_tracks JSON response and from each entry in its "tracks" array.
	 */
	private static final String TAG_PATH = "path";
	private static final String TAG_FILE = "file";
	private static final String TAG_TRACKS = "tracks";
	private static final String TAG_TITLE = "title";
	private static final String TAG_ARTIST = "artist";
	private static final String TAG_DURATION = "duration";

	
	private static final String TAG = "TrackListing";
	
	
	/**
	 * The extras sit in a nested Bundle stored under "android.intent.extra.INTENT", not in the
	 * Intent's own extras. If that Bundle is absent the fields stay null, but onCreate expects
	 * _title and _imgLink to be set.
	 */
	private void startIntent(){
		Intent startingIntent = getIntent();

		if (startingIntent != null) {
			Bundle b = startingIntent
					.getBundleExtra("android.intent.extra.INTENT");
			if (b!= null){
				_link = b.getString("link");
				_dj = b.getString("dj");
				_title = b.getString("title");
				_imgLink=b.getString("imglink");
				_albumShow=b.getString("albumTitle");
			}
		}	
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.track_listings);
		
		// Must run before the views are filled, because the views read _dj and _title.
		startIntent();
		
		fontPath = "fonts/Calibri.ttf";
		tf = Typeface.createFromAsset(getAssets(), fontPath);
		
		// action bar title, up navigation and background
		actionBar = getSupportActionBar();
		actionBar.setTitle("Mix.Hiphop");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bckgrd));

		tvDj=(TextView) findViewById(R.id.tl_tvMixDj);
		tvMixTitle=(TextView) findViewById(R.id.tl_tvMixTitle);
		ivMixCover=(ImageView) findViewById(R.id.tl_ivMixCover);
		trackList = (ListView) findViewById(R.id.track_listView);
		
		tvDj.setText(_dj);
		tvDj.setTypeface(tf);
		// Removes the "new" markers for display only; "Summer (New)" becomes "Summer ", with the
		// trailing space kept.
		tvMixTitle.setText(_title.replace("(New Today)","").replace("(New)", ""));
		tvMixTitle.setTypeface(tf,Typeface.BOLD);
		
		
		fetchAdmob();
		

		// The cover loads independently of the tracks, so it can finish before or after them.
		LoadMixCover coverLoading = new LoadMixCover();
		coverLoading.execute();

		// Mixes whose cover link contains "music-host" get their tracks from the JSON endpoint;
		// all others are scraped from the page at _link.
		if(_imgLink.contains("music-host")){
			LoadMixTracksUploads tracksLoadingUploads = new LoadMixTracksUploads();
			tracksLoadingUploads.execute();
		}else{
			LoadMixTracks tracksLoading = new LoadMixTracks();
			tracksLoading.execute();			
		}
		
		// album artist 
		if (_title.contains(" - ")){
			// Takes the text before the first " - ", so "DJ X - Tape" gives "DJ X". This runs
			// after the loaders start, but their onPostExecute runs on the main thread only after
			// onCreate returns, so _albumArtist is ready when it is read.
			String _albumBits[]= _title.split(" - ");
			_albumArtist= _albumBits[0];
		}
		else _albumArtist=_dj;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	/*---------------------------OVERFLOW MENU----------------------*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_actions_tracklisting, menu);

		// The spinner replaces the refresh item until hideProgressBar removes it.
		refreshMenuItem = (SupportMenuItem) menu.findItem(R.id.tr_action_refresh);
		// Show a progress bar in place of the refresh item.
		MenuItemCompat.setActionView(refreshMenuItem, R.layout.action_progressbar);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			// Up navigation just closes this screen and returns to the one below it.
			finish();
		}else if (itemId == R.id.action_download) {
			if (!trackDownloaded) {
				Toast.makeText(TrackListing.this,
						"Loading tracks. Please wait...", Toast.LENGTH_SHORT)
						.show();
			} else {
				// get status of download manager
				int component_state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
				try {
					// getApplicationEnabledSetting throws IllegalArgumentException when the
					// package is not installed; the catch keeps the ENABLED starting value.
					component_state = getPackageManager()
							.getApplicationEnabledSetting(
									"com.android.providers.downloads");
				} catch (IllegalArgumentException e) {
				}

				// get shared preferences
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(this);
				// A preference that was never set counts as on.
				boolean prefDownload = sharedPref
						.getBoolean(
								getResources().getString(
										R.string.pref_key_download_manager),
								true);

				// Background downloading needs API 11+, the downloads provider in its DEFAULT
				// state, and the preference on. The starting value is ENABLED, not DEFAULT, so a
				// missing provider package or an explicitly enabled one falls back to the
				// selection dialog.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
						&& component_state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
						&& prefDownload) {
					downloadinBackground();
				} else {
					selectTracks();
				}
			}

		}else if (itemId == R.id.action_fav) {
			// Adding to favorites does not depend on the tracks having loaded.
			initDB();
        }
		// Returns true for every item, so no selection is passed on to the superclass.
		return true;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * The null check covers a loader finishing before the options menu has been created.
	 */
	private void hideProgressBar() {
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, null);
			refreshMenuItem.setVisible(false);
		}
	}
	
	/**
	 * Fetches the cover bitmap off the main thread and shows it when done.
	 */
	private class LoadMixCover extends AsyncTask<Void, Void, Bitmap> {
		boolean exceptionLoadMixCover = false;
		Bitmap img=null;
		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				img = downloadBitmap(_imgLink);
				
			} catch (Exception e) {
				// A malformed link leaves downloadBitmap's URL null, so openConnection throws and
				// ends up here.
				exceptionLoadMixCover = true;
			}
			return img;
		}

		protected void onPostExecute(Bitmap result) {
			if (exceptionLoadMixCover == false) {
				// The result can still be null when downloadBitmap hit an IOException, which
				// leaves the ImageView empty. The background below is set in every case.
				ivMixCover.setImageBitmap(result);
			}
			ivMixCover.setBackgroundResource(R.drawable.img_bckgrd);
		}
	}
	
	private void parseTracks() {
		// Include the HTML from a URL
		try {
			// A blocking GET of _link; on IOException html keeps its old value, and setTrackNumber
			// then throws inside LoadMixTracks' try block.
			html = Jsoup.connect(_link).get();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private int setTrackNumber() {
		// counts number of tracks in the tape
		Elements trackNum = html.select("li h3");

		return trackNum.size();
	}

	private void extractTracks() {
		// Get tracks listing
		Elements trackItems = html.select("li h3");
		for (int i = 0; i < trackItems.size(); i++) {
			// trackTitle must already be allocated with at least trackItems.size() slots.
			trackTitle[i] = trackItems.get(i).text();
		}

		// selects tracks
		Elements trackChecks = html.getElementsByClass("track-check");

		// Sets up a [] with links to all tracks
		for (int j = 0; j < trackChecks.size(); j++) {
			// Each link is a fixed play path followed by the element's value attribute.
			trackmp3[j] = "http://www.livemixtapes.com/play/"
					+ (trackChecks.get(j).attr("value"));
		}
	}

	
	
	/**
	 * Scrapes the HTML page for tracks on a background thread, then splits titles into artist and
	 * song and fills the list.
	 */
	public class LoadMixTracks extends AsyncTask<Void, Void, Void> {
		boolean exceptionLoadMixTracks = false;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				parseTracks();
				// The count must be known before the arrays are made, and the arrays must exist
				// before extractTracks writes into them.
				numberOfTracks = setTrackNumber();
				trackTitle = new String[numberOfTracks];
				trackmp3 = new String[numberOfTracks];
				extractTracks();

			} catch (Exception e) {
				// Any failure in the fetch, count or extraction is reported only through this
				// flag, which onPostExecute reads.
				exceptionLoadMixTracks = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Stops the spinner whether loading worked or not.
			hideProgressBar();
			if (exceptionLoadMixTracks == true) {
				// Offline is checked only after a failure, to choose between the two messages.
				if(!isOnline()){
					Toast.makeText(TrackListing.this,
						"Offline... check internet connection!",
						Toast.LENGTH_SHORT).show();
				}else{
				Toast.makeText(TrackListing.this,
						"Problem obtaining tracks...", Toast.LENGTH_SHORT)
						.show();
				}
			} else {
				_artistsShow = new String[numberOfTracks];
				_songsShow = new String[numberOfTracks];

				try {
					String[] titleParts;
					for (int i = 0; i < numberOfTracks; i++) {
						titleParts = trackTitle[i].split(" - ");
						// Keeps the part after the first " - " minus its last seven characters.
						// For example, "Song (03:21)" (12 chars) becomes its first 5, "Song ". A
						// title without " - ", or one shorter than seven, is kept whole under the
						// album artist, so every track has a song and an artist.
						if (titleParts.length < 2 || titleParts[1].length() < 7) {
							_songsShow[i] = trackTitle[i];
							_artistsShow[i] = _albumArtist;
							continue;
						}
						_songsShow[i] = titleParts[1].subSequence(0,
								titleParts[1].length() - 7).toString();
						_artistsShow[i] = titleParts[0];

					}
				} catch (StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException e) {
					Toast.makeText(TrackListing.this,
							"Problem obtaining tracks. Try Again!",
							Toast.LENGTH_SHORT).show();
				}

				
				// The list is attached even if splitting stopped partway, so tracks not yet split
				// keep null song and artist entries.
				trackDownloaded=true;
				adapt = new TestAdapter(TrackListing.this, trackTitle);
				trackList.setAdapter(adapt);
				trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> _adaptView, View _view,
							int pos, long id) {
						// Every array is passed whole, with the tapped position, so the player can
						// move between tracks. A null favImgLink and favmode false mark a play
						// that did not start from favorites.
						if (isOnline()) {

							Intent itemintent = new Intent(TrackListing.this,
									MusicPlayer.class);

							Bundle b = new Bundle();
							b.putStringArray("trackTitle", trackTitle);
							b.putStringArray("trackmp3", trackmp3);
							b.putStringArray("artist", _artistsShow);
							b.putStringArray("songs", _songsShow);
							b.putInt("position", pos);
							b.putInt("numberOfTracks", numberOfTracks);
							b.putString("dj", _dj);
							b.putString("link", _link);
							b.putString("title", _albumShow);
							b.putString("imglink", _imgLink);
							b.putString("mode", "play");
							b.putStringArray("favImgLink", null);
							b.putBoolean("favmode", false);
							
							itemintent.putExtra("android.intent.extra.INTENT", b);
							startActivity(itemintent);

						} else
							Toast.makeText(TrackListing.this,
									"Problem downloading... Check internet connection",
									Toast.LENGTH_SHORT).show();
					}
				});			
			}
		}
	}
	
	/**
	 * Asks the server for the track list as JSON, keyed by _link, and fills all four arrays
	 * directly from it.
	 */
	public class LoadMixTracksUploads extends AsyncTask<Void, Void, Void> {
		boolean exceptionLoadMixTracks = false;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// getting JSON string from URL
			List<NameValuePair> list_params = new ArrayList<NameValuePair>();

			list_params.add(new BasicNameValuePair("id",_link));
			json = jParser.makeHttpRequest(url_all_tracks, "GET", list_params);
			try {
				int success = json.getInt(TAG_SUCCESS);

				// Any success value other than 1 leaves the arrays untouched, and onPostExecute
				// then reports "No Tracks Found" while trackTitle is still null.
				if (success == 1) {
					mPath=json.getString(TAG_PATH);

					// Getting array of tracks
					tracks = json.getJSONArray(TAG_TRACKS);
					numberOfTracks = tracks.length();
					trackTitle = new String[tracks.length()];
					_artistsShow = new String[tracks.length()];
					_songsShow= new String[tracks.length()];
					trackmp3 = new String[tracks.length()];
					
					// looping through all tracks
					for (int i = 0; i < tracks.length(); i++) {
						JSONObject c = tracks.getJSONObject(i);
						
						// Storing each json item in variable
						trackTitle[i] = c.getString(TAG_ARTIST) + " - "
								+ c.getString(TAG_TITLE) + " ("
								+ c.getString(TAG_DURATION) + ")";
						_artistsShow[i]=c.getString(TAG_ARTIST);
						_songsShow[i]=c.getString(TAG_TITLE);
						// With path "p1" and file "t.mp3" this gives the base URL followed by
						// "p1/t.mp3"; the base already ends in "/".
						trackmp3[i] = url_jankmixtapes + mPath + "/"
								+ c.getString(TAG_FILE);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Only JSON errors set the flag, which leads to the offline or problem message.
				exceptionLoadMixTracks = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgressBar();
			if (exceptionLoadMixTracks == true) {
				if(!isOnline()){
					Toast.makeText(TrackListing.this,
							"Offline... check internet connection!",
							Toast.LENGTH_SHORT).show();
				}else{
				Toast.makeText(TrackListing.this,
						"Problem obtaining tracks...", Toast.LENGTH_SHORT)
						.show();
				}
			} else {
				
				if(trackTitle!=null){
					trackDownloaded=true;
					adapt = new TestAdapter(TrackListing.this, trackTitle);
					trackList.setAdapter(adapt);
					trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> _adaptView, View _view,
								int pos, long id) {
							if (isOnline()) {
								// The stream counter is pinged on its own thread, and the player
								// starts without waiting for it.
								if(_imgLink.contains("music-host"))
									new Thread(incrementStream).start();

								Intent itemintent = new Intent(TrackListing.this,
										MusicPlayer.class);

								Bundle b = new Bundle();
								b.putStringArray("trackTitle", trackTitle);
								b.putStringArray("trackmp3", trackmp3);
								b.putStringArray("artist", _artistsShow);
								b.putStringArray("songs", _songsShow);
								b.putInt("position", pos);
								b.putInt("numberOfTracks", numberOfTracks);
								b.putString("dj", _dj);
								b.putString("link", _link);
								b.putString("title", _albumShow);
								// Every "sm" in the cover link becomes "lg", so "cover_sm.jpg" is
								// passed as "cover_lg.jpg".
								b.putString("imglink", _imgLink.replace("sm", "lg"));
								b.putString("mode", "play");
								b.putStringArray("favImgLink", null);
								b.putBoolean("favmode", false);
								
								itemintent.putExtra("android.intent.extra.INTENT", b);
								startActivity(itemintent);

							} else
								Toast.makeText(TrackListing.this,
										"Problem downloading... Check internet connection",
										Toast.LENGTH_SHORT).show();
						}
					});	
					
				}else{
					Toast.makeText(TrackListing.this, "No Tracks Found", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Opens an HTTP connection to the link and decodes the response into a bitmap. It returns null
	 * when the connection or the read raises an IOException.
	 */
	private Bitmap downloadBitmap(String fileUrl) {
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		Bitmap bmImg = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bmImg = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();

		} catch (IOException e) {
		}
		return bmImg;
	}

	public void selectTracks() {
		
		// Every track starts out selected. The dialog writes each toggle into this same array, so
		// the empty listener is enough and downloadMix sends the user's choices.
		checkedItems = new boolean[_songsShow.length];
		for (int check = 0; check < checkedItems.length; check++) {
			checkedItems[check] = true;
		}

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder selTracks = new AlertDialog.Builder(TrackListing.this);
		selTracks.setTitle("Select songs to download");
		selTracks.setMultiChoiceItems(_songsShow, checkedItems, 
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {

					}
				});
		selTracks.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				boolean status = false;
				// Download goes ahead when at least one flag is still set; otherwise a toast asks
				// the user to pick a track.
				for (int status_check = 0; status_check < checkedItems.length; status_check++) {
					if (checkedItems[status_check]) {
						status = true;
					}
				}
				if (status) {
					dialog.cancel();
					downloadMix();
				} else {
					Toast.makeText(TrackListing.this,
							"Please select at least one track!", Toast.LENGTH_LONG).show();
				}
			}
		});
		selTracks.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
				dialog.cancel();
			}
		});
		// Create the AlertDialog
		selTracks.create();
		// Display the AlertDialog
		selTracks.show();
	}
		
	/**
	 * Sends the chosen tracks to the app's DownloadManager screen, pinging the download counter
	 * first for uploaded mixes.
	 */
	private void downloadMix() {
		if(_imgLink.contains("music-host"))
			new Thread(incrementDownload).start();
		Intent itemintent = new Intent(TrackListing.this, DownloadManager.class);
		Bundle b = new Bundle();
		b.putStringArray("trackmp3", trackmp3);
		b.putStringArray("artist", _artistsShow);
		b.putStringArray("songs", _songsShow);
		b.putString("album", _albumShow);
		// The same index order as trackmp3 and _songsShow, so the flags match their tracks.
		b.putBooleanArray("checked", checkedItems);
		b.putInt("numberOfTracks", numberOfTracks);
		b.putString("albumArtist", _albumArtist);
		b.putString("imglink",_imgLink);
		itemintent.putExtra("android.intent.extra.INTENT", b);
		startActivity(itemintent);
	}

	/**
	 * Downloads the whole mix without a selection dialog by marking every track as checked. Unlike
	 * downloadMix it also sends trackTitle and link, and it does not ping the download counter.
	 */
	private void downloadinBackground(){
		// all selected
		checkedItems=new boolean[_songsShow.length];
		for (int check = 0; check < checkedItems.length; check++) {
			checkedItems[check] = true;
		}
		Intent itemintent = new Intent(TrackListing.this, Download.class);
		Bundle b = new Bundle();
			b.putStringArray("trackTitle", trackTitle);
			b.putStringArray("trackmp3", trackmp3);
			b.putStringArray("artist", _artistsShow);
			b.putStringArray("songs", _songsShow);
			b.putString("album", _albumShow);
			b.putString("link", _link);
			b.putBooleanArray("checked", checkedItems);
			b.putInt("numberOfTracks", numberOfTracks);
			b.putString("albumArtist", _albumArtist);
			b.putString("imglink",_imgLink);
		itemintent.putExtra("android.intent.extra.INTENT", b);
		startActivity(itemintent);
	}

	/**
	 * Returns true if any network the system reports is in the CONNECTED state, and false if none
	 * is or the service is unavailable.
	 */
	public boolean isOnline() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}

		}
		return false;
	}
	
	private void initDB() {

		
		mDBAdapter = new MyDBAdapter(this);
		try {
			mDBAdapter.open();
		} catch (SQLiteException e) {
			// dbErr records the failure and a toast tells the user.
			dbErr = true;
			Toast.makeText(this, "Problem accessing database", Toast.LENGTH_SHORT)
					.show();
		}
		// The title and DJ pass through the same cleaning used on insert below, so a mix saved
		// before matches its stored values.
		mCursor = mDBAdapter.query(fixStrings(parseTitle(_title)), "title");
		mCursor1 = mDBAdapter.query(fixStrings(_dj), "dj");

		// The title and dj are matched by two separate queries. The mixtape counts as already
		// saved only when one row is in both results.
		boolean saved = MyDBAdapter.sameRowInBoth(mCursor, mCursor1);
		if (saved) {
			mDBAdapter.close();
			Toast.makeText(this, "Mixtape already in favorites",
					Toast.LENGTH_SHORT).show();
		} else {
			MixtapeItem _item = new MixtapeItem();
			// Stores the cleaned title and DJ, but the image and mix links as they came.
			_item.set_title(fixStrings(parseTitle(_title)));
			_item.set_Dj(fixStrings(_dj));
			_item.set_Image_Link(_imgLink);
			_item.set_mix_Link(_link);
			
			mDBAdapter.insertEntry(_item);
			mDBAdapter.close();
			Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Removes only one marker: if "(New Today)" is present, "(New)" is not checked. "Tape (New
	 * Today)" becomes "Tape ".
	 */
	private String parseTitle(String _title) {
		String albumTitle = _title;
		if (albumTitle.contains("(New Today)")) {
			albumTitle = albumTitle.replace("(New Today)", "");
		} else if (albumTitle.contains("(New)")) {
			albumTitle = albumTitle.replace("(New)", "");
		}
		return albumTitle;
	}
	
	/**
	 * Drops every apostrophe and replaces the literal two-character text "/$" with "s", since
	 * String.replace does not treat its argument as a regex. "Rock'n" becomes "Rockn".
	 */
	private String fixStrings(String _string){
		String string = _string.replace("'","");
		string= string.replace("/$","s");
		return string;
	}
	
	/**
	 * Starts loading an interstitial ad using the unit id from string resources; loadAd returns at
	 * once and the ad loads asynchronously.
	 */
	private void fetchAdmob(){
		// Create the interstitial.
	    	interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.ADMOB_INTERSTITIAL_AD));
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	}

			
	/**
	 * Tells the stream counter endpoint about _link on a worker thread. The response replaces the
	 * shared json field and is not read.
	 */
	private Runnable incrementStream = new Runnable() {
		@Override
	    public void run() {
	    	// Building Parameters
	    	List<NameValuePair> list_params = new ArrayList<NameValuePair>();
	    	list_params.add(new BasicNameValuePair("id", _link));
	    	
	    	json = jParser.makeHttpRequest(url_count_streams, "GET", list_params);
	    	      
	    }
	};
	
	/**
	 * Does the same for the download counter, and is started by downloadMix only for uploaded
	 * mixes.
	 */
	private Runnable incrementDownload = new Runnable() {
		@Override
	    public void run() {
	    	// Building Parameters
	    	List<NameValuePair> list_params = new ArrayList<NameValuePair>();
	    	list_params.add(new BasicNameValuePair("id", _link));
	    	
	    	json = jParser.makeHttpRequest(url_count_downloads, "GET", list_params);
	    	      
	    }
	};
}
