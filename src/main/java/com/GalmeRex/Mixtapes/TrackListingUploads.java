/*
 * Shows the track list of one mix passed in through an intent bundle, and from it starts playback,
 * downloads and saving to favorites. onCreate reads the bundle, fills the header views, then
 * starts two background tasks: one fetches the cover bitmap, the other requests the track list as
 * JSON by mix id and fills four parallel arrays indexed by track. When the track task succeeds it
 * sets trackDownloaded and gives the list an adapter and a click handler. The download menu action
 * waits on that flag before handing the arrays to a download activity, either at once or after a
 * selection dialog. The favorite action stores the mix in a local database unless a matching row
 * already exists.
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

public class TrackListingUploads extends ActionBarActivity {

	// JSON Node names
	private static final String TAG = "TrackListing";
	/**
	 * Keys read from the track-list JSON response in LoadMixTracks.doInBackground.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_TRACKS = "tracks";
	private static final String TAG_TITLE = "title";
	private static final String TAG_FILE = "file";
	private static final String TAG_PATH = "path";
	private static final String TAG_ARTIST = "artist";

	/**
	 * Filled by startIntent from the launching bundle; onCreate must call startIntent before it
	 * reads _dj and _title for the header.
	 */
	private int _mixId;
	private String _link, _dj, _title;
	private String _imgLink, _albumShow;

	private String fontPath;
	private Typeface tf;
	private ActionBar actionBar;
	private ListView trackList;
	private TextView tvDj, tvMixTitle;
	private ImageView ivMixCover;
	private TestAdapter adapt;
	
	private String _albumArtist;

	// URL to get tracks JSON
	private static String url_all_tracks = "http://music-host.example/php/get_tracks.php";
	private static String url_jankmixtapes = "http://music-host.example/music/";

	// Object parsers
	JSONParser jParser = new JSONParser();

	// JSON array
	JSONArray tracks = null;
	/**
	 * Response of the last track request; stays null until the background task returns.
	 */
	JSONObject json;
	
	//mix path
	private String mPath;
	
	//number of tracks
	private int numberOfTracks;
	
	//mixtape arrays
	private String[] trackTitle;
	/**
	 * Parallel to trackTitle and trackmp3: index i of every array describes the same track, and
	 * all are sized from the same JSON array length.
	 */
	private String[] _artistsShow;
	private String[] _songsShow;
	private String[] trackmp3;
	
	private SupportMenuItem refreshMenuItem;

	//ADMOB
	private InterstitialAd interstitial;

	boolean coverDownloaded = false;

	//DOWNLOADED TRACKS BOOLEAN
	private boolean trackDownloaded = false;
	
	//FOR SELECT TRACKS
	public boolean[] checkedItems = null;

	//DB
	MyDBAdapter mDBAdapter;
	/**
	 * Results of the title and dj lookups in initDB.
	 */
	Cursor mCursor, mCursor1;
	boolean isDownloaded = false, dbErr = false;
	
	/**
	 * Reads the mix fields from the bundle stored under Intent.EXTRA_INTENT; if the intent or
	 * bundle is missing, every field keeps its default.
	 */
	private void startIntent() {
		Intent startingIntent = this.getIntent();
		if(startingIntent != null){
			// Get Bundle from Intent Extras
			Bundle b = startingIntent.getBundleExtra(Intent.EXTRA_INTENT);
			if(b != null){
				_mixId = b.getInt("id");
				_link = b.getString("link");
				_dj = b.getString("dj");
				_title = b.getString("title");
				_imgLink = b.getString("imglink");
				_albumShow = b.getString("albumTitle");
				// album artist 
				if (_title.contains(" - ")){
					// Only the part before the first separator is kept, so "A - B - C" gives album
					// artist "A"; without a separator the DJ name is used instead.
					String _albumBits[]= _title.split(" - ");
					_albumArtist= _albumBits[0];
				}
				else _albumArtist=_dj;
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.track_listings);

		// Must run before the header text is set below, because those views show _dj and _title.
		startIntent();

		fontPath = "fonts/Calibri.ttf";
		tf = Typeface.createFromAsset(this.getAssets(), fontPath);

		actionBar = getSupportActionBar();
		actionBar.setTitle("Mix.Hiphop");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.action_bar_bckgrd));

		tvDj = (TextView) findViewById(R.id.tl_tvMixDj);
		tvMixTitle = (TextView) findViewById(R.id.tl_tvMixTitle);
		ivMixCover = (ImageView) findViewById(R.id.tl_ivMixCover);
		trackList = (ListView) findViewById(R.id.track_listView);

		tvDj.setText(_dj);
		tvDj.setTypeface(tf);
		tvMixTitle.setText(_title);
		tvMixTitle.setTypeface(tf, Typeface.BOLD);


		fetchAdmob();
		
		// Loading MixTape Cover in Background Thread
		LoadMixCover coverLoading = new LoadMixCover();
		// The cover and track tasks run independently, so either may finish first.
		coverLoading.execute();
		
		// Loading all Mix Tracks
		LoadMixTracks tracksLoading = new LoadMixTracks();
		tracksLoading.execute();
	}
    
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_actions_tracklisting, menu);
		refreshMenuItem = (SupportMenuItem) menu.findItem(R.id.tr_action_refresh);
		// Shows a progress spinner in the refresh item until hideProgressBar removes it when the
		// track task finishes.
		MenuItemCompat.setActionView(refreshMenuItem, R.layout.action_progressbar);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
		case R.id.action_download:
			// The track arrays are only filled once LoadMixTracks succeeds, so downloads are
			// refused until then.
			if(!trackDownloaded){
				Toast.makeText(this, "Loading tracks. Please wait...",
						Toast.LENGTH_SHORT).show();
			} else {
				// Starts at ENABLED so that, if the lookup throws, the condition below fails and
				// the selection dialog is used.
				int component_state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
				try {
					// gets current enabled state of download manager package
					// 0: default, 1: enabled 2: disabled
					component_state = getPackageManager()
							.getApplicationEnabledSetting("com.android.providers.downloads");                                                                                                             
				} catch (IllegalArgumentException e) {
				}
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(this);
				boolean prefDownload = sharedPref.getBoolean(
						getResources().getString(
								R.string.pref_key_download_manager), true);
	
				// The full background download is used only when the system download provider is
				// in its default state and the preference, default true, allows it; an explicitly
				// enabled or disabled provider also leads to the selection dialog.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && component_state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
						&& prefDownload) {
					downloadinBackground();
				} else {
					selectTracks();
				}
			}
			break;
		case R.id.action_fav:
			initDB();
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void hideProgressBar(){
		// The menu may not be created yet when the track task finishes, so a null item is skipped.
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, null);
			refreshMenuItem.setVisible(false);
		}
	}

	/**
	 * Opens an HTTP connection to the link and decodes the body as a bitmap; an IOException leaves
	 * the result null, and decodeStream also gives null for data it cannot decode.
	 */
	private Bitmap downloadBitmap(String link) {

		URL myFileUrl = null;
		try {
			myFileUrl = new URL(link);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		Bitmap bmImg = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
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

	private class LoadMixCover extends AsyncTask<Void, Void, Bitmap> {
		Bitmap img = null;
		boolean exceptionLoadMixCover = false;

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// downloadBitmap swallows IOException itself, so this flag is set only by other
				// exceptions.
				img = downloadBitmap(_imgLink);
			} catch (Exception e) {
				exceptionLoadMixCover = true;

			}
			return img;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (!exceptionLoadMixCover) {
				// The result may still be null when the download failed; the framed background
				// below is applied either way.
				ivMixCover.setImageBitmap(result);
			}
			ivMixCover.setBackgroundResource(R.drawable.img_bckgrd);
		}
	}

	public class LoadMixTracks extends AsyncTask<Void, Void, Void> {
		boolean exceptionLoadMixTracks = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The mix id is the only request parameter; the server answers with success, path and
			// tracks.
			params.add(new BasicNameValuePair("id", String.valueOf(_mixId)));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(url_all_tracks, "GET", params);

			// Parsing JSON into track arrays
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any success value other than 1 leaves the arrays null, which onPostExecute
				// reports as "No Tracks Found".
				if (success == 1) {
					mPath = json.getString(TAG_PATH);
					tracks = json.getJSONArray(TAG_TRACKS);
					numberOfTracks = tracks.length();
					
					//Initializing each array with the tracks length value
					trackTitle = new String[tracks.length()];
					_artistsShow = new String[tracks.length()];
					_songsShow = new String[tracks.length()];
					trackmp3 = new String[tracks.length()];

					for (int i = 0; i < tracks.length(); i++) {
						JSONObject c = tracks.getJSONObject(i);
						// Storing each json item in a variable
						trackTitle[i] = c.getString(TAG_ARTIST) + " - " + c.getString(TAG_TITLE);
						_artistsShow[i] = c.getString(TAG_ARTIST);
						_songsShow[i] = c.getString(TAG_TITLE);
						// For example, path "abc" and file "01.mp3" give the base music URL
						// followed by "abc/01.mp3".
						trackmp3[i] = url_jankmixtapes + mPath + "/" + c.getString(TAG_FILE);
					}

					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The offline or generic message is chosen later on the UI thread from this flag.
				exceptionLoadMixTracks = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgressBar();
			if (exceptionLoadMixTracks) {
				// A parse failure is blamed on connectivity when no network is connected.
				if (!isOnline()) {
					Toast.makeText(TrackListingUploads.this,
							"Offline... check internet connection!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TrackListingUploads.this,
							"Problem obtaining tracks...",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// Setting adapter with the track titles
				if(trackTitle != null){
					// Unlocks the download action in onOptionsItemSelected.
					trackDownloaded = true;
					adapt = new TestAdapter(TrackListingUploads.this, trackTitle);
					trackList.setAdapter(adapt);
					trackList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
								public void onItemClick(AdapterView<?> parent,
										View clickedView, int pos, long id) {
									if(isOnline()){
										Intent itemintent = new Intent(TrackListingUploads.this,
												MusicPlayer.class);
										Bundle b = new Bundle();
										b.putStringArray("trackTitle", trackTitle);
										b.putStringArray("trackmp3", trackmp3);
										b.putStringArray("artist", _artistsShow);
										b.putStringArray("songs", _songsShow);
										// The player gets the whole list plus the tapped position
										// so it can step through the remaining tracks.
										b.putInt("position", pos);
										b.putInt("numberOfTracks", numberOfTracks);
										b.putString("dj", _dj);
										b.putString("link", String.valueOf(_mixId));
										b.putString("title", _albumShow);
										// Replaces every "sm" in the link with "lg", not only the
										// first.
										b.putString("imglink", _imgLink.replace("sm", "lg"));
										b.putString("mode", "play");
										b.putStringArray("favImgLink", null);
										b.putBoolean("favmode", false);
										itemintent.putExtra(Intent.EXTRA_INTENT, b);
										startActivity(itemintent);	
									} else {
										Toast.makeText(TrackListingUploads.this,
												"Problem downloading... Check internet connection",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else {
					Toast.makeText(TrackListingUploads.this,
							"No Tracks Found",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Hands the selection left in checkedItems by the dialog to the DownloadManager activity
	 * together with all track arrays; only called from the dialog's Download button.
	 */
	private void downloadMix() {
		Intent itemintent = new Intent(TrackListingUploads.this,
				DownloadManager.class);
		Bundle b = new Bundle();
		b.putStringArray("trackmp3", trackmp3);
		b.putStringArray("artist", _artistsShow);
		b.putStringArray("songs", _songsShow);
		b.putString("album", _albumShow);
		b.putBooleanArray("checked", checkedItems);
		b.putInt("numberOfTracks", numberOfTracks);
		b.putString("albumArtist", _albumArtist);
		// Replaces "tn_cover" with "cover" in the cover link for the download screen.
		b.putString("imglink", _imgLink.replace("tn_cover", "cover"));
		itemintent.putExtra(Intent.EXTRA_INTENT, b);
		startActivity(itemintent);
	}

	private void downloadinBackground() {
		// Marks every track as selected so the Download activity gets the whole mix without asking
		// the user.
		checkedItems = new boolean[_songsShow.length];
		for (int i = 0; i < checkedItems.length; i++) {
			checkedItems[i] = true;
		}
		Intent itemintent = new Intent(TrackListingUploads.this,
				Download.class);
		Bundle b = new Bundle();
		b.putStringArray("trackTitle", trackTitle);
		b.putStringArray("trackmp3", trackmp3);
		b.putString("link", String.valueOf(_mixId));
		b.putStringArray("artist", _artistsShow);
		b.putStringArray("songs", _songsShow);
		b.putString("album", _albumShow);
		b.putBooleanArray("checked", checkedItems);
		b.putInt("numberOfTracks", numberOfTracks);
		b.putString("albumArtist", _albumArtist);
		b.putString("imglink", _imgLink.replace("tn_cover", "cover"));
		itemintent.putExtra(Intent.EXTRA_INTENT, b);
		startActivity(itemintent);
	}
	
	public void selectTracks() {
		// Every song starts checked; this same array is given to the dialog below.
		checkedItems = new boolean[_songsShow.length];
		for (int i = 0; i < checkedItems.length; i++) {
			checkedItems[i] = true;
		}
		AlertDialog.Builder selTracks = new AlertDialog.Builder(this);
		selTracks.setTitle("Select songs to download");
		// AlertDialog writes each toggle straight into checkedItems, so the listener can stay
		// empty and the Download button reads the array.
		selTracks.setMultiChoiceItems(_songsShow, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {

					}
				});

		selTracks.setPositiveButton("Download",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						boolean status = false;

						// Download goes ahead only if at least one entry is still checked.
						for (int index = 0; index < checkedItems.length; index++) {
							if (checkedItems[index])
								status = true;
						}
						
						if(status) {
							dialog.cancel();
							downloadMix();
						} else {
							Toast.makeText(TrackListingUploads.this,
									"Please select at least one track!",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		selTracks.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		selTracks.create();
		selTracks.show();
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service or empty list gives
	 * false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo ni[] = cm.getAllNetworkInfo();
			if (ni != null) {
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Opens the database, looks up the cleaned title and the cleaned DJ name, and inserts a new
	 * favorite only when no row appears in both results.
	 */
	private void initDB() {
		mDBAdapter = new MyDBAdapter(this);
		try {
			mDBAdapter.open();
		} catch (SQLiteException e) {
			dbErr = true;
			Toast.makeText(TrackListingUploads.this,
					"Problem accessing database", Toast.LENGTH_SHORT).show();
		}
		// Title and DJ pass through the same parseTitle and fixStrings steps here as in the insert
		// below, so a stored row matches a later lookup.
		mCursor = mDBAdapter.query(fixStrings(parseTitle(_title)), "title");
		mCursor1 = mDBAdapter.query(fixStrings(_dj), "dj");

		// A new row is inserted unless one row is in both the title and the dj results; only
		// then is the mix treated as already in favorites.
		boolean saved = MyDBAdapter.sameRowInBoth(mCursor, mCursor1);
		if (!saved) {
			MixtapeItem _item = new MixtapeItem();
			_item.set_title(fixStrings(parseTitle(_title)));
			_item.set_Dj(fixStrings(_dj));
			_item.set_Image_Link(_imgLink);
			_item.set_mix_Link(_link);
			mDBAdapter.insertEntry(_item);
			mDBAdapter.close();
			Toast.makeText(TrackListingUploads.this, "Added to favorites",
					Toast.LENGTH_SHORT).show();
		} else {
			mDBAdapter.close();
			Toast.makeText(TrackListingUploads.this,
					"Mixtape already in favorites", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Strips at most one marker: "(New Today)" is checked first so it is removed whole rather than
	 * leaving "Today" behind; "Tape (New)" becomes "Tape " with the trailing space kept.
	 */
	private String parseTitle(String _title) {
		String albumTitle, album;
		album = _title;
		if(album.contains("(New Today)")){
			albumTitle = album.replace("(New Today)", "");
		} else {
			if (album.contains("(New)")) {
				albumTitle = album.replace("(New)", "");
			} else {
				albumTitle = album;
			}
		}
		return albumTitle;
	}
	
	/**
	 * String.replace matches literally, so apostrophes are dropped ("Don't" becomes "Dont") and
	 * only the exact pair "/$" turns into "s".
	 */
	private String fixStrings(String st) {
		st = st.replace("'", "");
		st = st.replace("/$", "s");
		return st;
	}
	
	/**
	 * Starts loading an interstitial ad using the unit id from string resources; the ad is kept in
	 * the interstitial field.
	 */
	private void fetchAdmob() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(this.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD)); 
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}
	
}
