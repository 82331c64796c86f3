/*
 * Plays a list of tracks through a separate playback service, driving it with broadcasts and
 * showing the progress broadcasts it sends back in a seek bar, time labels and a three-page pager.
 * The launch bundle fills parallel arrays indexed by trackPosition. onCreate builds the views and
 * then starts the service with a five-element string array describing the current track. Any track
 * change stops the service and both progress receivers, resets the bar and labels, moves
 * trackPosition and starts the service again. Numeric buffer codes from the service drive the
 * spinner, the play button and mpState, while the play button and media-key broadcasts toggle
 * pause through playPauseIntent. Alongside playback it loads artist info from the server or
 * Wikipedia, downloads cover art, saves favorites to a database, shares to Twitter or Facebook,
 * and loads interstitial ads.
 */
package com.GalmeRex.Mixtapes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The activity itself is the listener for seek-bar drags, button clicks and share-menu picks, so
 * each of those callbacks can reach the player state directly.
 */
public class MusicPlayer extends ActionBarActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	
	private FragmentPagerAdapter adapterViewPager;
	/**
	 * These arrays are static so the nested static fragments, which have no reference to the
	 * activity's fields, can read them. The arrays are parallel: index trackPosition in each one
	 * describes the same track.
	 */
	public static String[] _trackTitles, _artists, _songs;
	/**
	 * The length of _trackmp3s is the bound used by nextMedia, playMedia and initMediaPlayer to
	 * detect the last track. _favImgLink is read only when favMode is set.
	 */
	private String[] _trackmp3s, _favImgLink, _favTitles;
	private String _link, _imgLink;
	private ImageButton playButton, nextButton, previousButton;
	private ImageView ivPgIndicator;
	/**
	 * Zero-based index into every track array; it is shown to the user as trackPosition+1 out of
	 * _trackTitles.length.
	 */
	public static int trackPosition;
	private int numberOfTracks;
	private TextView tvDj, tvTitle, tvTrackNos;
	/**
	 * These are set by the fragments' onCreateView and read later by the async tasks. They stay
	 * null until the matching page has been inflated.
	 */
	private static View view, view_coverart;
	
	
	public static final String PREFS_SETTINGS = "Settings";
	private boolean favMode = false;
	/**
	 * Appended to the tweet text; APP_LINK_WWW is the link attached to the Facebook share.
	 */
	final String APP_LINK_PLAYSTORE = "https://play.google.com/store/apps/details?id=com.GalmeRex.Mixtapes";
	final String APP_LINK_WWW = "http://www.musicsite.example";
	// Media Player Constants
	final int MP_IDLE = 1;
	final int MP_INITIALIZED = 2;
	final int MP_PREPARING = 3;
	final int MP_PREPARED = 4;
	final int MP_STARTED = 5;
	final int MP_PAUSED = 6;
	final int MP_STOPPED = 7;
	final int MP_END = 8;
	final int MP_ERRROR = 9;
	final int MP_PLAYING = 10;
	/**
	 * The play button and the key toggle compare only against MP_PLAYING, so every other state
	 * counts as "not playing" and a press resumes playback. MP_PLAYING is set by buffer code 0 or
	 * by unpauseMedia.
	 */
	private int mpState = MP_IDLE;

	private Utilities utils;
	/**
	 * Values from the last progress broadcast. seekProgress and seekMax are milliseconds;
	 * bufferPos is a percentage of the track.
	 */
	public int seekProgress, bufferPos;
	private int seekMax;
	static final String TAG = "MusicPlayer";
	private SeekBar seekBar;
	private ProgressBar loading;
	private TextView ma_tvTrackTitle, songCurrentDurationLabel, songTotalDurationLabel;
	private ImageButton ibDislayTrackList, ibDisplayArtistInfo;

	private UiLifecycleHelper uiHelper;
	
	private InterstitialAd interstitial, interstitial_img;
	
	/**
	 * Actions this activity sends to the service. The receivers below listen on different actions,
	 * which the service broadcasts.
	 */
	public static final String BROADCAST_PLAYBTN = "com.SynAnk.MixHub.sendplaybutton";
	public static final String BROADCAST_SEEKBAR = "com.SynAnk.MixHub.sendseekbar";
	/**
	 * These intents are reused for every send, so each put overwrites the previous "seekpos" or
	 * "btnPress" extra.
	 */
	Intent sBarintent,  playPauseIntent;
	Intent serviceIntent;
	Tracker t;
	MyDBAdapter2 mDBAdapter;
	Cursor mCursor, mCursor1;

	PublisherAdRequest adRequest;
	PublisherAdView adView;
	
	// artist info
	private static String artistWiki = null;
	private String url;
	Document html = null;
	private final int LIMIT_CNT = 4;
	public static String _Title;
	private static View view_artistinfo;
	private TextView tvWiki;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_BIO = "bio";
	boolean dbErr = false;

	/**
	 * cArtist is the key of the current artist lookup: a Wikipedia title for CheckArtistWiki, the
	 * mixtape link for GetArtistInfo. lArtist holds the previous key, and GetArtistInfo skips its
	 * request when the two are equal.
	 */
	public static String cArtist, lArtist;
	private static String url_get_artist = "http://music-host.example/php/get_artist_info.php";
	JSONObject json;
	JSONParser jParser = new JSONParser();
	JSONArray bio = null;
	
	/**
	 * These flags mirror whether each receiver is registered, so registering and unregistering
	 * happen once. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	boolean mBufferBroadcastIsRegistered = false;
	boolean mBroadcastIsRegistered = false;
	
	// Receiver for pause / previous / next key presses
		private BroadcastReceiver broadcastPause = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent serviceIntent) {

				// Only the three actions registered in onCreate reach this receiver. The pause key
				// uses the same toggle rule as the play button.
				if (serviceIntent.getAction().equals(
						"com.GalmeRex.Mixtapes.keypause"))
				{
					if(mpState!= MP_PLAYING)
					{
						unpauseMedia();
					}
					else
					{
						pauseMedia();
					}
				}
				else if (serviceIntent.getAction().equals(
							"com.GalmeRex.Mixtapes.keyprevious"))
				{
					previousMedia();
				}
				else if (serviceIntent.getAction().equals(
						"com.GalmeRex.Mixtapes.keynext"))
				{
					nextMedia();
				}
			}
		};

	// Receiver for seekbar progress updates
		private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent serviceIntent) {
				// Each progress tick from the service repaints the seek bar and the time labels.
				updateUI(serviceIntent);
			}
		};
		
		// Receiver for buffering state changes
		private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent bufferIntent) {
				// Buffer and state codes from the service are handled by showPD.
				showPD(bufferIntent);
			}
		};
		
	/**
	 * Reads the track data from a Bundle nested under Intent.EXTRA_INTENT. finish() does not stop
	 * onCreate from running on, which is why onCreate checks isFinishing() before it starts
	 * playback.
	 */
	private void startIntent() {

			Intent startingIntent = this.getIntent();

			if (startingIntent != null) {

				Bundle b = startingIntent.getBundleExtra(Intent.EXTRA_INTENT);
				
				if(b== null){finish();}
				
				else{
					
				trackPosition = b.getInt("position");

				numberOfTracks = b.getInt("numberOfTracks");
				_trackTitles   = new String[numberOfTracks];
				_trackTitles   = b.getStringArray("trackTitle");	
				_trackmp3s     = new String[numberOfTracks];
				_trackmp3s     = b.getStringArray("trackmp3");		
				_artists 	   = b.getStringArray("artist");	
				_songs  	   = b.getStringArray("songs");	
				_Title  	   = b.getString("title");
				_link          = b.getString("link");
				_imgLink       = b.getString("imglink");
				_favImgLink    = b.getStringArray("favImgLink");

				// determine if list includes favorites
				favMode = b.getBoolean("favmode");
	
				if(favMode)
				{
					_favTitles = new String[numberOfTracks];
	
					// Builds "song - artist" for each index, so _songs and _artists must hold at
					// least numberOfTracks entries.
					for (int i = 0; i < numberOfTracks; i++)
					{
						_favTitles[i] = _songs[i] + " - " + _artists[i];
					}
				}
			}
			}
			else {

				finish();
			}
		}

		
		public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		

		setContentView(R.layout.player);
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// first check for intent data
		startIntent();
		
		// hide action bar
	    	actionBar = getSupportActionBar();
	    	actionBar.hide();
		
		try {

		    	// The same service intent is used to start the service and to stop it, so both
		    	// calls address the same service.
		    	serviceIntent  = new Intent(this, myPlayService.class);	    	
	        	
	    		sBarintent     = new Intent(BROADCAST_SEEKBAR);
	    		playPauseIntent= new Intent(BROADCAST_PLAYBTN);
	    		IntentFilter filter = new IntentFilter();
	            filter.addAction("com.GalmeRex.Mixtapes.keyprevious");
	            filter.addAction("com.GalmeRex.Mixtapes.keypause");
	            filter.addAction("com.GalmeRex.Mixtapes.keynext");
	            // Registered here and unregistered only in onDestroy, so media-key broadcasts keep
	            // working across pause and resume.
	            this.registerReceiver(broadcastPause, filter);

		}
		catch (Exception e) 
		{
			
			e.printStackTrace();
			Toast.makeText(
					getApplicationContext(),
					e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			
		} 
	
		
		
		////////////////////////////////////////////////////////////////////////
		//-- initialize views --//
		//////////////////////////
		ma_tvTrackTitle= (TextView) findViewById(R.id.ma_track);
		playButton     = (ImageButton) findViewById(R.id.ma_play);
		nextButton     = (ImageButton) findViewById(R.id.ma_btnNext);
		previousButton = (ImageButton) findViewById(R.id.ma_btnPrevious);
		tvDj           = (TextView) findViewById(R.id.pl_tvDj);
		tvTitle        = (TextView)findViewById(R.id.pl_tvTitle);
		tvTrackNos     = (TextView)findViewById(R.id.pl_tvTrackNos);
		ivPgIndicator  = (ImageView) findViewById(R.id.pl_ivPgIndicator);
		ibDislayTrackList  = (ImageButton) findViewById(R.id.ma_btnPlaylist);
		ibDisplayArtistInfo= (ImageButton) findViewById(R.id.ma_btnInfo);

		////////////////////////////////////////////////////////////////////////
		//---- setup listeners ----//
		/////////////////////////////
		ibDislayTrackList.setOnClickListener(this);
		ibDisplayArtistInfo.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		
				
		////////////////////////////////////////////////////////////////////////
		//---- initialize ViewPager ----//
		///////////////////////////////////
		vpPager = (ViewPager) findViewById(R.id.pl_ViewPager);		
	    adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
	    vpPager.setAdapter(adapterViewPager);
	    // Opens on the cover-art page. An offscreen limit of 2 keeps all three fragments alive, so
	    // their static view references stay filled.
	    vpPager.setCurrentItem(1);
	    vpPager.setOffscreenPageLimit(2);
	    vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener () {

			@Override
			public void onPageScrollStateChanged(int page) {
				// do nothing
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// do nothing
			}

			@Override
			public void onPageSelected(int page) {

				// Each page index shows its own dot image; any other index leaves the indicator
				// unchanged.
				switch (page) {

				case 0:
					ivPgIndicator.setImageResource(R.drawable.page_indicator_1);
					break;
				case 1:
					ivPgIndicator.setImageResource(R.drawable.page_indicator_2);
					break;
				case 2:
					ivPgIndicator.setImageResource(R.drawable.page_indicator_3);
					break;
				default:
					break;
				}      
	        }
	      });
	    
	    
	    //---- set header text ----//
	    /////////////////////////////
	    try{

    		// If startIntent finished early, the arrays are null and the NullPointerException
    		// closes the activity.
    		ma_tvTrackTitle.setText(_songs[trackPosition]);
    		tvDj.setText(_artists[trackPosition]);
    		tvTitle.setText(_Title);
    	
	     }
	    catch (NullPointerException e) {

		   finish();

	    };
	
		loading = (ProgressBar) findViewById(R.id.loadingSpin);
		loading.setVisibility(View.INVISIBLE);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		// 100 is a placeholder maximum; the first progress broadcast replaces it with the track
		// length in milliseconds.
		seekBar.setMax(100);
		
		//Listeners
		seekBar.setOnSeekBarChangeListener(this);
		
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDuration);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDuration);
		
		// instance of Utilities
		utils = new Utilities();

		//---- facebook ----//
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(icicle);
		
		//---- analytics ----//
	    // Get tracker.
	    t = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
	    t.setScreenName("MediaPlayer");
	    t.send(new HitBuilders.AppViewBuilder().build());
		
		//---- AdMob BANNER Ad ----//
		adView = (PublisherAdView) findViewById(R.id.ma_bannerad);
		adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// check ad counter
		CountIncrement mCount = new CountIncrement(this, "img_ad_musicplayer", 4);
		
		// show ad every fourth time
		try{
			// The image interstitial loads only when the counter reads 3. Any exception from the
			// counter is swallowed so that ad bookkeeping cannot stop playback from starting.
			if(mCount.getCount() == 3)
    		{		
				loadAdImg();
    		}
			
			mCount.setCount();
			
		}
		catch(Exception e){}
		

		//////////////////////////////////////////////////////////////////
		//---- Begin playing selection ----//
		/////////////////////////////////////
		    // lArtist is static: this player's info page starts empty, so its first lookup must run.
		    lArtist = null;
		    if (!isFinishing()) loadMedia();
		
	}
	
	/**
	 * Compares the versionCode stored by onStop with the running one. The default of 0 makes the
	 * first run after install count as newer, and so does any update, and either case shows the
	 * overlay.
	 */
	private void checkSettings(){
		
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
		int appVersion = settings.getInt("appVersion", 0);
		
		int mVersion = 0;
      	try {
      	    mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      	} catch (PackageManager.NameNotFoundException e) {
      	    e.printStackTrace();
      	}
      	
      	if (mVersion > appVersion){

      		showOverlay();
      	}
	}
	
	/**
	 * The overlay hides itself on the first tap.
	 */
	private void showOverlay(){
		
		ImageView overlay = (ImageView) findViewById(R.id.pl_overlay);
		overlay.setVisibility(View.VISIBLE);
		overlay.setOnClickListener(new View.OnClickListener() {
	        
			public void onClick(View v) {
	            v.setVisibility(View.GONE);
	        }
	    });
	}
	
	/**
	 * Artist info comes from the server bio for tracks whose URL contains "music-host", and from
	 * Wikipedia for all others.
	 */
	private void loadMedia(){
		
		// load Mixtape Cover
			if(_imgLink!= null)
		 	new LoadMixCover().execute(); 
		 
			
	  	// load Artist info
	    if (_trackmp3s[trackPosition].contains("music-host"))
	    {new GetArtistInfo().execute();}	    
	    else {new CheckArtistWiki().execute();} 
	    
	    // Starts the service only after both lookups have been queued; the lookups run on their
	    // own threads.
	    initMediaPlayer();
	}
	
	 /*
     * Function to display artist info
     * */
    private void displayArtistInfo(){
    	
    	html = null;
    	url = "http://en.wikipedia.org/wiki/" + cArtist;
    	try {
    		html = Jsoup.connect(url).get();
    	    } catch (IOException e) { }
    	artistWiki = null;
    	
    	    try { 
    	    	Elements es = html.select("p"); // jsoup specified tags
    	    	// Seed text that the loop wraps with each <p> paragraph in turn.
    	    	artistWiki = "   ";
	    	    for (Element e : es) {
	    	    	artistWiki = "<p>" + artistWiki + e.text() + "</p>";
	    	    }

    	    	} catch (Exception e){artistWiki = null;}
    }
    
    /*
     * Function to parse artist
     * */
    private String parseDisplayArtist(){

    	String displayArtist;

    	if(_artists[trackPosition].contains("Feat."))
      	{
      		if(_artists[trackPosition].contains("&"))
      		{
      			displayArtist = _artists[trackPosition].split("Feat.")[0].split("&")[0];
      		}
      		else
      		{
      			displayArtist = _artists[trackPosition].split("Feat.")[0].replace(" ", "_");
      		}
      	}
      	else if(_artists[trackPosition].contains("&") && !_artists[trackPosition].contains("Feat."))
      	{
      		displayArtist = _artists[trackPosition].split("&")[0].replace(" ", "_");
      	}
      	else
      	{
      		displayArtist = _artists[trackPosition].replace(" ", "_");
      	}
		return displayArtist;
    }
	
	///////////////////////////////////////////////////////////////////////////
	// Begin Android Lifecycle
	///////////////////////////////////////////////////////////////////////////	
	private void updateUI(Intent serviceIntent) {

		String counter 		= serviceIntent.getStringExtra("counter");
		String mediamax 	= serviceIntent.getStringExtra("mediamax");
		String strBufferPos = serviceIntent.getStringExtra("buffer_pos");
		
		seekProgress 	= Integer.parseInt(counter);
		bufferPos 		= Integer.parseInt(strBufferPos);
		seekMax 		= Integer.parseInt(mediamax);
		
		seekBar.setMax(seekMax);
		seekBar.setProgress(seekProgress);
		
		// Converts the buffered percentage into the bar's millisecond scale. For example,
		// bufferPos 40 with seekMax 200000 gives a secondary progress of 80000.
		double skBar = (bufferPos/100.0) * seekMax;
		seekBar.setSecondaryProgress((int) skBar);
		
		songTotalDurationLabel.setText(utils.milliSecondsToTimer(seekMax));
		songCurrentDurationLabel.setText(utils.milliSecondsToTimer(seekProgress));
		
	}
	
    @Override
    protected void onStart() {
            super.onStart();
            }
    

    @Override
    protected void onPause() {
            super.onPause();
    }
    
    
    /**
     * stopMyPlayService unregisters both progress receivers, and onPause leaves them in place, so
     * this re-attaches them only when they are missing.
     */
    @Override
    protected void onResume() {
	    
	    if(!mBufferBroadcastIsRegistered)
	    {
	    	registerReceiver(broadcastBufferReceiver, new IntentFilter("com.SynAnk.MixHub.broadcastbuffer"));
	    	mBufferBroadcastIsRegistered = true;
	    }
	    
        if(!mBroadcastIsRegistered)
        {
        	registerReceiver(broadcastReceiver, new IntentFilter("com.SynAnk.MixHub.seekprogress"));
        	mBroadcastIsRegistered = true;
        }
      
      super.onResume();
      uiHelper.onResume();
      
    }
    
    /**
     * Stores the running versionCode so that checkSettings will not show the overlay again until
     * the next update. commit() writes synchronously.
     */
    @Override
    protected void onStop() {
    		super.onStop();
    		
    		// Save preferences
    		SharedPreferences settings = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		// store the current version of the application
            try {
            	editor.putInt("appVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            	e.printStackTrace();
            }
    		editor.commit();
    	}
    
    public ViewPager vpPager;
    private ActionBar actionBar;
	/**
	 * elapsedRealtime of the last seek broadcast, used by onProgressChanged to space broadcasts at
	 * least 250 ms apart.
	 */
	private long mLastSeekEventTime;


    /**
     * Stopping the service here keeps playback from outliving this screen. An error from
     * unregistering broadcastPause is printed and ignored.
     */
    @Override
    protected void onDestroy() {
            super.onDestroy();
            uiHelper.onDestroy();
            
            stopMyPlayService();
            
            try{unregisterReceiver(broadcastPause);}
            catch(Exception e){e.printStackTrace();}
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
               

            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                

            }
        });
        
    }
    
    @Override
    protected void onRestart() {
            super.onRestart();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED. initMediaPlayer calls this before
     * starting the service.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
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
    ///////////////////////////////////////////////////////////////////////////
	// end android lifecycle
	///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
	// Begin on-click implementation
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		
		// The info button calls initDB, which saves the current track to favorites; it does not
		// open the artist page.
		switch (v.getId()) {

		case R.id.ma_play:
			if(mpState!= MP_PLAYING)
			{
				unpauseMedia();
			}
			else
			{
				pauseMedia();
			}
			break;

		case R.id.ma_btnNext:
			nextMedia();
			break;

		case R.id.ma_btnPrevious:
			previousMedia();
			break;
			
		case R.id.ma_btnPlaylist:
			// Opens the NewsFeed screen; the player stays on the back stack.
			Intent itemintent = new Intent(this, NewsFeed.class);
			startActivity(itemintent);
			break;
			
		case R.id.ma_btnInfo:
			initDB();
			break;

		default:
			break;
		}
	
	}
	
	/**
	 * Builds the share menu from mp_menu. Setting the listener after show() still works because
	 * item clicks arrive later.
	 */
	public void shareOptions(View v){
 
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.mp_menu, popup.getMenu());
		popup.show();
		popup.setOnMenuItemClickListener(this);
		
	}
		
	
	@Override
    public boolean onMenuItemClick(MenuItem item) {
		// Returns true only for the Twitter and Facebook items, so the menu handles any other item
		// by itself.
		boolean caught = false;
		
        switch (item.getItemId()) {

            case R.id.menuTwitter:
            	postToTwitter();
                caught = true;
                break;
                
            case R.id.menuFacebook:
            	postToFacebook();
            	caught = true;
            	break;          
        }
		return caught;        
    }
	
	/**
	 * Static, so it holds no reference to the activity; the fragments read the static fields
	 * instead. FragmentPagerAdapter calls getItem only when no fragment for that position exists
	 * yet.
	 */
	public static class MyPagerAdapter extends FragmentPagerAdapter 
	{
	    private static int NUM_ITEMS = 3;
	 
	    public MyPagerAdapter(FragmentManager fragmentManager) {
	    super(fragmentManager);
	    }
	    
	    @Override
	    public int getCount() {
	    	return NUM_ITEMS;
	    }
	 
	    @Override
	    public Fragment getItem(int position) {
	    	
	    	// Positions outside 0–2 return null; getCount limits positions to those three.
	    	Fragment fragment = null;
	    	
	        switch (position) {
            case 0: // Fragment # 0 - This will show PlayList
                
            	fragment = FirstFragment.newInstance(0);
            	break;
            	
            case 1: // Fragment # 1 - This will show coverart
                
            	fragment = SecondFragment.newInstance(1);
            	break;
                
            case 2: // Fragment # 2 - This will show Artist Info
                
            	fragment = ThirdFragment.newInstance(2); 
            	break;

        }
	        return fragment;
	    }
	    
	 
	    // Returns the page title for the top indicator
	    @Override
	    public CharSequence getPageTitle(int position) {
	    return "Page " + position;
	    }
	    
	    
	 
	}
	
	/**
	 * Downloads the cover on a worker thread and sets it on the UI thread. It relies on
	 * SecondFragment having already set view_coverart.
	 */
	private class LoadMixCover extends AsyncTask<Void, Void, Bitmap> {
        
		@Override
		protected Bitmap doInBackground(Void... arg0) 
		{
			Bitmap bitmap = null;
	            
	            try
	            {
			            // get the fav image link if correct request
			            if(favMode) { bitmap = downloadBitmap(_favImgLink[trackPosition]);}
			            else {bitmap = downloadBitmap(_imgLink);} 
	            }
	            catch(OutOfMemoryError e){}
	            return bitmap;
	    }	

    /**
     * A null result from a failed download or decode leaves the ImageView untouched.
     */
    protected void onPostExecute(Bitmap result) {

    // check for image error and pdisplay
	if (result!= null ) {
	
	ImageView ivCoverart = (ImageView) view_coverart.findViewById(R.id.pl2_ivCoverart);
	
	ivCoverart.setImageBitmap(result);

	}
	//---- end null check ----//
	
	} //---- end postExecute ----//
	}
	
	///////////////////////////////////////////////////////////////////////////
	//---- PlayerList Fragment ----//
	/////////////////////////////
	public static class FirstFragment extends Fragment {
	private ListView lvTracklist;
	TestAdapter adapt;

	// newInstance constructor for creating fragment
	public static FirstFragment newInstance(int page) {
	FirstFragment fragmentFirst = new FirstFragment();

	return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	}

	// Inflate the view for the fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
	// Stored in the static field view; the list itself is kept in lvTracklist.
	view = inflater.inflate(R.layout.player_playlist, container, false);
	
	lvTracklist = (ListView) view.findViewById(R.id.pl_lvTracklist);

	return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// Built in onActivityCreated, after the host's onCreate has filled _trackTitles. A tap on a
	// row hands its index to trackSelected.
	adapt = new TestAdapter(getActivity(), _trackTitles);
	lvTracklist.setAdapter(adapt);
	lvTracklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
		long id) {
	
	((MusicPlayer)getActivity()).trackSelected(pos);
	
	}
	});

	}      
	}
	
	public static class SecondFragment extends Fragment {
	

	// newInstance constructor for creating fragment
	public static SecondFragment newInstance(int page) {
	SecondFragment fragmentSecond = new SecondFragment();

	return fragmentSecond;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	}

	// Inflate the view for the fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
	// LoadMixCover looks up the cover ImageView through this static reference.
	view_coverart = inflater.inflate(R.layout.player_coverart, container, false);
	return view_coverart;
	}
	}
	
	public static class ThirdFragment extends Fragment {
	
	TextView wiki;
	
	// newInstance constructor for creating fragment
	public static ThirdFragment newInstance(int page) {
	ThirdFragment fragmentThird = new ThirdFragment();

	return fragmentThird;
	}

	// Inflate the view for the fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
	// CheckArtistWiki and GetArtistInfo find the pl3_tvWiki text view through this static
	// reference.
	view_artistinfo = inflater.inflate(R.layout.player_bio, container, false);
	return view_artistinfo;
	}
	

	}
	
	///////////////////////////////////////////////////////////////////////////
	// Begin Media Control 
	///////////////////////////////////////////////////////////////////////////
	private void playMedia()
	{
		stopMyPlayService();
		
		// set button icon
		    playButton.setImageResource(R.drawable.btn_pause);
		
		String sendImgLink;
		// get the fav image link if correct request
		 if(favMode)
			   sendImgLink = _favImgLink[trackPosition];
		  else
			  sendImgLink = _imgLink;
		
		// save title, path, artist
		String[] send = { _trackmp3s[trackPosition], _songs[trackPosition], _artists[trackPosition], _Title, sendImgLink };	
		serviceIntent.putExtra("serviceArray", send);
		 // A failure to start the service is only printed, so the UI can show a track that never
		 // plays.
		 try{startService(serviceIntent);}
		 catch (Exception e) {e.printStackTrace();}
		// The receivers were removed by stopMyPlayService above, so they are registered again
		// here.
		if(!mBufferBroadcastIsRegistered)
		{
			this.registerReceiver(broadcastBufferReceiver, new IntentFilter("com.SynAnk.MixHub.broadcastbuffer"));
			mBufferBroadcastIsRegistered = true;
		}
	      if(!mBroadcastIsRegistered)
	      {
		        this.registerReceiver(broadcastReceiver, new IntentFilter("com.SynAnk.MixHub.seekprogress"));
				mBroadcastIsRegistered = true;
	      }
		  // On the last index this preloads the interstitial that nextMedia shows when the user
		  // tries to advance past the end.
		  if(trackPosition == _trackmp3s.length -1)
		  {
			  fetchmMedia();
		  }
		
		// display artist info
		if (_trackmp3s[trackPosition].contains("music-host"))
	    {new GetArtistInfo().execute();}
	    else {new CheckArtistWiki().execute();} 
		
	}
	
	/**
	 * btnPress 0 asks the service to pause. mpState changes at once rather than waiting for the
	 * service's code 6.
	 */
	private void pauseMedia()
	{

		// set button icon
		playButton.setImageResource(R.drawable.btn_play);
		
		playPauseIntent.putExtra("btnPress", 0);
		this.sendBroadcast(playPauseIntent);
		 
		mpState = MP_PAUSED;
		
	}
	
	/**
	 * btnPress 1 asks the service to resume.
	 */
	private void unpauseMedia()
	{

		// set button icon
		        playButton.setImageResource(R.drawable.btn_pause);
		
		playPauseIntent.putExtra("btnPress", 1);
		this.sendBroadcast(playPauseIntent);
		mpState = MP_PLAYING;
		
	}
	
	private void nextMedia()
	{
		
		// With 10 tracks, indexes 0–8 advance. Index 9 falls to the else branch, which shows the
		// preloaded interstitial or closes the screen.
		if(trackPosition < _trackmp3s.length - 1)
		{
			stopMyPlayService();
			
			//---- set seekbars, textbars to zero ----//
			seekBar.setProgress(0); // reset progress
			seekBar.setSecondaryProgress(0);
			seekBar.setMax(100);
			songTotalDurationLabel.setText("--:--");
			songCurrentDurationLabel.setText("--:--");
			
			// increment counter
			trackPosition += 1;
			// In favorites mode the album title and cover change per track, so both are refreshed
			// here; otherwise they stay the mixtape's own.
			ma_tvTrackTitle.setText(_songs[trackPosition]);
			tvDj.setText(_artists[trackPosition]);
	    	tvTrackNos.setText(String.valueOf(trackPosition+1) + "/" + String.valueOf(_trackTitles.length));
	    	
	    	if(favMode)
	    	{
	    		tvTitle.setText(_trackTitles[trackPosition]);
	    	    new LoadMixCover().execute(); // update ImageView cover art
	    	}
			
			playMedia();
			// playMedia already left the state at MP_STOPPED; buffer code 0 from the service later
			// switches it to MP_PLAYING.
			mpState = MP_STOPPED;
		}
		
		else{
			
			if(interstitial != null && interstitial.isLoaded()){
				// Closing the ad, or leaving the app from it, finishes the activity through the
				// listener set up in fetchmMedia.
				interstitial.show();
			}
			else{finish();}
		}
	}
	
	private void previousMedia()
	{
		
		Utilities convertTimer = new Utilities();
		
		// If isUnderFiveSeconds returns true for the current time label, move to the previous
		// track. Otherwise broadcast seekpos 0 to restart the current one. At the first track a
		// true result does nothing.
		if(convertTimer.isUnderFiveSeconds(songCurrentDurationLabel.getText().toString()))
		{
		
		// A true result on the first track changes nothing, because there is no earlier index.
		if(trackPosition > 0 )
		{
			//---- stop myService and activity progress bar service ----//
			stopMyPlayService();

			//---- set seekbars, textbars to zero ----//
			seekBar.setProgress(0); // reset progress
			seekBar.setSecondaryProgress(0);
			seekBar.setMax(100);
			songTotalDurationLabel.setText("--:--");
			songCurrentDurationLabel.setText("--:--");
			
			// decrement counter
			trackPosition -= 1;
			ma_tvTrackTitle.setText(_songs[trackPosition]);
			tvDj.setText(_artists[trackPosition]);
	    	tvTrackNos.setText(String.valueOf(trackPosition+1) + "/" + String.valueOf(_trackTitles.length));
	    	
	    	if(favMode)
	    	{
	    		tvTitle.setText(_trackTitles[trackPosition]);
	    	    new LoadMixCover().execute(); // update ImageView cover art
	    	}
			
			playMedia();
			mpState = MP_STOPPED;
			
		}
		
		}
		
		else
		{
			// Broadcasts a seek to 0 ms, which restarts the current track.
			sBarintent.putExtra("seekpos", 0);
			this.sendBroadcast(sBarintent);
		}
		
	}

	/**
	 * Public so FirstFragment can call it with a list row index. That index comes from the list
	 * built over _trackTitles, and it indexes the other arrays as well.
	 */
	public void trackSelected(int _position)
	{

	//---- stop myService and activity progress bar service ----//
	stopMyPlayService();
	
	mpState = MP_STOPPED;

	//---- set seekbars, textbars to zero ----//
	seekBar.setProgress(0); // reset progress
	seekBar.setSecondaryProgress(0);
	seekBar.setMax(100);
	songTotalDurationLabel.setText("--:--");
	songCurrentDurationLabel.setText("--:--");
	
	// set new position
	trackPosition = _position;
	ma_tvTrackTitle.setText(_songs[trackPosition]);
	tvDj.setText(_artists[trackPosition]);
	tvTrackNos.setText(String.valueOf(trackPosition+1) + "/" + String.valueOf(_trackTitles.length));
	if(favMode)
	{
	    tvTitle.setText(_trackTitles[trackPosition]);
	    new LoadMixCover().execute(); // update ImageView cover art
	}
	playMedia();
      
	}
	
	/**
	 * Used for the first track only. Unlike playMedia, it checks connectivity first, closes the
	 * screen if the track data is missing, and leaves artist info to loadMedia.
	 */
	private void initMediaPlayer(){
		
		if(isOnline()){

		stopMyPlayService();
		//---- set button icon to pause to initiate playmedia() ----//
		playButton.setImageResource(R.drawable.btn_pause);
		
		String sendImgLink;
		// get the fav image link if correct request
		 if(favMode)
			   sendImgLink = _favImgLink[trackPosition];
		  else
			  sendImgLink = _imgLink;
		 
		 // A null track array makes building the send array throw. The flag turns that into an
		 // error toast and finish() instead of a crash.
		 boolean nullPointer_exception = false;
		 
		 // save title, path, artist
		 try
		 {
			 String[] send = { _trackmp3s[trackPosition], _songs[trackPosition], _artists[trackPosition], _Title, sendImgLink };
			 serviceIntent.putExtra("serviceArray", send);
		 }
		 catch (NullPointerException e)
		 {
			 nullPointer_exception = true;
		 }
		 if(nullPointer_exception)
		{
			// display error message
			Toast.makeText(this, "Failed to initialize music player", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			try{startService(serviceIntent);}
			catch (Exception e) {e.printStackTrace();}
			
			if(!mBufferBroadcastIsRegistered)
				   {
					   this.registerReceiver(broadcastBufferReceiver, new IntentFilter("com.SynAnk.MixHub.broadcastbuffer"));
					   mBufferBroadcastIsRegistered = true;
				   }
			  
			      if(!mBroadcastIsRegistered)
			      {
				        this.registerReceiver(broadcastReceiver, new IntentFilter("com.SynAnk.MixHub.seekprogress"));
						mBroadcastIsRegistered = true;
			      }
			      // Covers the case where the screen opens directly on the last track, so the
			      // end-of-list ad is still preloaded.
			      if(trackPosition == _trackmp3s.length -1)
				  {
					  fetchmMedia();
				  }
		}
		 
		}
		else{
			displayNoConn();
		}
	}
	
	/**
	 * Removes the receivers before stopping the service, so stray progress from the old track
	 * cannot repaint the bar after the caller resets it. Each flag is cleared only after its
	 * unregister succeeds.
	 */
	private void stopMyPlayService(){
		if(this.mBroadcastIsRegistered)
		{
			try{this.unregisterReceiver(this.broadcastReceiver);
			this.mBroadcastIsRegistered = false;}
			catch(Exception e){e.printStackTrace();}
		}
		if(this.mBufferBroadcastIsRegistered)
		{
			try{this.unregisterReceiver(this.broadcastBufferReceiver);
			this.mBufferBroadcastIsRegistered = false;}
			catch(Exception e){e.printStackTrace();}
		}
		try{stopService(serviceIntent);}
		catch(Exception e){e.printStackTrace();}
		mpState = MP_STOPPED;
	}
	
	/**
	 * Handles the numeric states the service broadcasts, 0 to 7; any other value changes nothing.
	 * A missing or non-numeric "buffering" extra throws in parseInt.
	 */
	private void showPD(Intent bufferIntent){
		
		int bufferIntValue;
		String bufferValue = bufferIntent.getStringExtra("buffering");
		bufferIntValue = Integer.parseInt(bufferValue);
		
		// state and buffering changes
		
		switch (bufferIntValue){
		
		case 0:// preparation to play is completed        
			
			// Ready: hide the spinner, show the track counter and allow presses again.
			loading.setVisibility(View.INVISIBLE);
			tvTrackNos.setVisibility(View.VISIBLE);
			tvTrackNos.setText(String.valueOf(trackPosition+1) + "/" + String.valueOf(_trackTitles.length)); // show track number
			
			mpState = MP_PLAYING;
			playButton.setEnabled(true);
			
			break;
			
		case 1: // buffering
		        
			// While buffering, the play button is disabled and the spinner replaces the track
			// counter.
			loading.setVisibility(View.VISIBLE);
			tvTrackNos.setVisibility(View.INVISIBLE); // hide track number
			tvTrackNos.setText(String.valueOf(trackPosition+1) + "/" + String.valueOf(_trackTitles.length));
			playButton.setEnabled(false); // disable button play

			break;
			
		case 2: // playback resumed
			playButton.setImageResource(R.drawable.btn_pause);
			
			break;
		case 3: // playback complete; increment and play
			
			playButton.setImageResource(R.drawable.btn_pause);
			// Completion advances through nextMedia. On the last track that shows the loaded ad or
			// finishes the screen.
			nextMedia();
			
			break;
			
		case 4: // out of connection

			mediaError("no connection");

			break;
			
		case 5: // error

			mediaError("error");

			break;
			
		case 6: // paused

			playButton.setImageResource(R.drawable.btn_play);
			mpState = MP_PAUSED;

			break;
			
		case 7: // toggle play / pause
	    
			// Code 7 uses the same toggle rule as the play button and the pause key.
			if(mpState!= MP_PLAYING)
			{
				unpauseMedia();
			}
			else
			{
				pauseMedia();
			}

			break;
		
		}
		
	}
	
	/**
	 * Stops the service and its receivers and clears the bar and labels for either error. Only the
	 * "no connection" case also shows a toast.
	 */
	private void mediaError(String error){
		
		stopMyPlayService();
		
		//---- set seekbars, textbars to zero ----//
		seekBar.setProgress(0); // reset progress
		seekBar.setSecondaryProgress(0);
		seekBar.setMax(100);
		songTotalDurationLabel.setText("--:--");
		songCurrentDurationLabel.setText("--:--");
		
		if (error == "no connection")
		{
		displayNoConn();
		}
	}
	
	private void displayNoConn() {

	Toast.makeText(this, "Please connect to a network and try again!", Toast.LENGTH_SHORT).show();
	
	}
	///////////////////////////////////////////////////////////////////////////
	// Begin seekbar implementation
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		// send at most one seek broadcast per 250 ms while the user drags

		if(fromUser)
		{

		long now = SystemClock.elapsedRealtime();

		if((now - mLastSeekEventTime) > 250)
		{

		mLastSeekEventTime = now;

		int seekPosition = sb.getProgress();
		
		sBarintent.putExtra("seekpos", seekPosition);
		this.sendBroadcast(sBarintent);
		
		}

		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Clearing the timestamp lets the first drag event pass the 250 ms check and seek right
		// away.
		mLastSeekEventTime = 0;
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Sends the final position on release, so a last move that the throttle dropped still
		// reaches the service.
		sBarintent.putExtra("seekpos", seekBar.getProgress());
		this.sendBroadcast(sBarintent);
	}
	
	/**
	 * Returns null if the link is not a URL (an empty or missing image link), if the connection
	 * fails with IOException, or if the stream cannot be decoded into a bitmap.
	 */
	private Bitmap downloadBitmap(String fileUrl) {
        
        URL myFileUrl =null; 
        
        try {
             // An empty or null image link fails here and returns null before any connection is
             // made.
             myFileUrl= new URL(fileUrl);
        } catch (MalformedURLException e) {
             e.printStackTrace();
             return null;
        }
        
        Bitmap bmImg = null;
        
        try {
            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            
            conn.connect();
            // The whole stream is decoded in one step; an IOException from connect or read skips
            // the rest and returns null.
            InputStream is = conn.getInputStream();

            bmImg = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            
       } catch (IOException e) {
       }
		return bmImg;
    }
	
	///////////////////////////////////////////////////////////////////////////
	// Begin social post lifecycle
	///////////////////////////////////////////////////////////////////////////
	private void postToTwitter() 
	{
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(getString(R.string.category_social_media))
	    .setAction(getString(R.string.action_button_click))
	    .setLabel(getString(R.string.label_twitter))
	    .build());
		
		String tweet = "Listening to " + _songs[trackPosition] + " by " + _artists[trackPosition] + " | " + APP_LINK_PLAYSTORE;
				
		Intent shareIntent = findTwitterClient();
		
		if (shareIntent!= null)
		{
			shareIntent.putExtra(Intent.EXTRA_TEXT, tweet);
			startActivity(Intent.createChooser(shareIntent, "Share"));
		}
		else
		{
			Toast.makeText(this, "Please install a Twitter app", Toast.LENGTH_SHORT).show();
		}
        
    }
	
	/**
	 * Walks the package names in array order and returns the first installed activity whose
	 * package starts with one of them, so earlier names win. It returns null when none match.
	 */
	public Intent findTwitterClient() 
	{
        final String[]twitterApps = {
                "com.twitter.android", 
                "com.twidroid",
                "com.handmark.tweetcaster",
                "com.thedeck.android"
        };
        Intent tweetIntent = new Intent();
        tweetIntent.setType("text/plain");
        final PackageManager packageManager = getPackageManager();
        // Matches against activities that accept a text/plain intent with default category.
        List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (int i = 0; i < twitterApps.length; i++) 
        {
            for (ResolveInfo resolveInfo : list) {
                String p = resolveInfo.activityInfo.packageName;
                if (p != null && p.startsWith(twitterApps[i])) {
                    tweetIntent.setPackage(p);
                    return tweetIntent;
                }
            }
        }
        
        return null;
    }
	
	private void postToFacebook() {
		
		// Logs an analytics event before deciding whether a share is possible.
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(getString(R.string.category_social_media))
	    .setAction(getString(R.string.action_button_click))
	    .setLabel(getString(R.string.label_facebook))
	    .build());
		
		// Publish the post using the Share Dialog

		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), 
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	    // The share shows the track as "artist - song" with the cover for the current track, or
	    // the mixtape cover outside favorites mode.
	    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
	        .setCaption("Mix.Hiphop")
            .setDescription("Stream & download now on Mix.Hiphop")
            .setPicture(favMode ? _favImgLink[trackPosition] : _imgLink)
            .setName(_artists[trackPosition] + " - " + _songs[trackPosition])
            .setLink(APP_LINK_WWW)
            .build();
	    // Tracking the pending call lets onActivityResult route the dialog's result back through
	    // uiHelper.
	    uiHelper.trackPendingDialogCall(shareDialog.present());
	    
        } else {
        	
        	Toast.makeText(this, "Please install/update the official Facebook app", Toast.LENGTH_SHORT).show();
            
        }
	}
	///////////////////////////////////////////////////////////////////////////
	// End social post lifecycle
	///////////////////////////////////////////////////////////////////////////
	
	private void loadAdImg(){
		
		//============================ AdMob IMG Interstitial ====================================//
			interstitial_img = new InterstitialAd(this);
			interstitial_img.setAdUnitId(getResources().getString(R.string.ADMOB_INTERSTITIAL_IMG));
			AdRequest adRequest_img = new AdRequest.Builder().build();
			interstitial_img.loadAd(adRequest_img);
			interstitial_img.setAdListener(new AdListener() {
			  @Override
			  public void onAdClosed() {
				  super.onAdClosed();
			  }
			  
			  public void onAdFailedToLoad(int errorCode) {
				   super.onAdFailedToLoad(errorCode);
              }

              public void onAdLeftApplication() {
            	  super.onAdLeftApplication();
              }

              public void onAdLoaded() {
            	  super.onAdLoaded();
            	  
            	  interstitial_img.show();
            	  
              }

              public void onAdOpened() {
            	  super.onAdOpened();
              }

			});
			
			
			//============================ End AdMob IMG Interstitial ====================================//
			
			
	}
	
	//================================ AdMob Interstitial ====================================//
		private void fetchmMedia(){
			
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getResources().getString(R.string.ADMOB_INTERSTITIAL_AD));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener() {
			  @Override
			  public void onAdClosed() {
				  finish();
				  super.onAdClosed();
			  }
			  
			  public void onAdFailedToLoad(int errorCode) {
				   super.onAdFailedToLoad(errorCode);
              }

              public void onAdLeftApplication() {
            	 finish();
            	  super.onAdLeftApplication();
            	  
              }

              public void onAdLoaded() {
            	  super.onAdLoaded();
              }

              public void onAdOpened() {
            	  super.onAdOpened();
            	 
              }

			});
			
			
		}
		//================================ End AdMob Interstitial ====================================//
		
		/////////////////////////////////////////////////////////////////////////////////////
	    // begin database communication
	    /////////////////////////////////////////////////////////////////////////////////////
	    private void initDB(){
	    	
	        	mDBAdapter = new MyDBAdapter2(this);
	        	
	        	try
	        	{
	        		mDBAdapter.open();
	        	}
	        	catch(SQLiteException sqle)
	        	{
	        		dbErr = true;
	        		Toast.makeText(this, "Problem accessing database", Toast.LENGTH_SHORT).show();
	        		 			 			
	        	}
	        	
	        	// Both lookups use the same cleaned strings that the insert below stores.
	        	mCursor = mDBAdapter.query(fixStrings(_songs[trackPosition]), "song");
	        	mCursor1 = mDBAdapter.query(fixStrings(_artists[trackPosition]), "artist");
	        	
	        	
	        	// The song and artist are looked up separately. The track counts as a favorite
	        	// only when one entry is in both results.
	        	boolean saved = MyDBAdapter.sameRowInBoth(mCursor, mCursor1);
	        	
	        	if(saved)
	        	{	
		     	   // close database
		     	   mDBAdapter.close();
		     	   Toast.makeText(this, "Song already in favorites", Toast.LENGTH_SHORT).show();
	        	}	
				else
				{
			    // The link is the mp3 URL, and the image link follows the same favorites-mode rule
			    // as the cover download.
			    TrackItem _item = new TrackItem();
				_item.set_song(fixStrings(_songs[trackPosition]));
				_item.set_artist(fixStrings(_artists[trackPosition]));
				_item.set_album(fixStrings(_Title));
				_item.set_Image_Link(favMode ? _favImgLink[trackPosition] : _imgLink);
				_item.set_Link(_trackmp3s[trackPosition]);
				
				// add the track to the database
				mDBAdapter.insertEntry(_item);
				
				// close database
				mDBAdapter.close();
				Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT).show();
				}
			
	    }
	    
		/////////////////////////////////////////////////////////////////////////////////////
	    // end database communication
	    /////////////////////////////////////////////////////////////////////////////////////
	    
		class CheckArtistWiki extends AsyncTask<Void, Void, Void> {
			
			/**
			 * Scrapes Wikipedia paragraphs for the first named artist. stopCheck is set by
			 * OutOfMemoryError or NullPointerException.
			 */
			boolean stopCheck = false;
			
			/**
			 * Runs on the UI thread before the background work, so parseDisplayArtist reads
			 * trackPosition as it is at queue time.
			 */
			@Override
			protected void onPreExecute(){
					
				// parse artist tag for non Feat/& members
				cArtist = parseDisplayArtist();
				
				// Looked up on every track, so the next track by the same artist shows the text
				// again. lArtist tells GetArtistInfo that the page no longer shows the mixtape's bio.
				lArtist = cArtist;
				
			}
			
			/**
			 * Does nothing once stopCheck is set; otherwise it scrapes the page on this worker
			 * thread.
			 */
			protected Void doInBackground(Void... args) {

				if(!stopCheck)
				{
					Log.i(MusicPlayer.TAG, "checking artist info...");
				
				try{
				displayArtistInfo();
				}
				catch(OutOfMemoryError ome)
				{
					stopCheck = true;
				}
				catch(NullPointerException npe)
				{
					stopCheck = true;
				}
				}
				
				return null;
			}
			
			protected void onPostExecute(Void Result){

				// The text view is looked up on each run because the info page can be recreated.
				tvWiki = (TextView) view_artistinfo.findViewById(R.id.pl3_tvWiki);
				
				if(!stopCheck){

				if(artistWiki == null)
				{
					tvWiki.setText("No info available");
				}
				else{
					// strip footnote markers such as [1] and [12]
					tvWiki.setText(Html.fromHtml(artistWiki.replaceAll("\\[.\\]", "").replaceAll("\\[..\\]", "")));
					
				}
				
				}
				else
				{
					tvWiki.setText("No info available");
				}

			}	
		}
		
		
		/**
		 * Fetches the bio from the server for tracks whose URL contains "music-host". The request
		 * is keyed by the mixtape link.
		 */
		class GetArtistInfo extends AsyncTask<Void, Void, Void> {
			
			/**
			 * Set in onPreExecute when the mixtape link equals the last key looked up; the page
			 * then keeps its current bio and no request is made.
			 */
			boolean stopCheck = false;
			
			@Override
			protected void onPreExecute(){
					
				// Every track of one mixtape shares the same link. After the first lookup, further
				// tracks of that mixtape skip the request, unless a Wikipedia lookup has changed
				// lArtist in between.
				cArtist = _link;
							
				if(cArtist.equals(lArtist))
				{stopCheck = true;}
				
				lArtist = cArtist;
				
			}
			
			protected Void doInBackground(Void... args) {

				if(!stopCheck)
				{
					Log.i(MusicPlayer.TAG, "checking artist info...");
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					params.add(new BasicNameValuePair("id", _link));
					
					// The request sends the mixtape link as "id". A response counts only when
					// "success" equals 1, and then "bio" is used.
					json = jParser.makeHttpRequest(url_get_artist, "GET", params);
					// artistWiki is static: cleared here, so any success other than 1 shows
					// "No info available" rather than the previous artist's text.
					artistWiki = null;
					
					try{
						if(json.getInt(TAG_SUCCESS) == 1) 
							{
						 
							 artistWiki = json.getString(TAG_BIO);
							 
							}
					  }
					  catch (JSONException e) 
					  {
						  artistWiki = null;
					  }
				}
				return null;
			}
			
			protected void onPostExecute(Void Result){
				
				// A skipped lookup leaves the page text unchanged.
				if(!stopCheck){
					
				tvWiki = (TextView) view_artistinfo.findViewById(R.id.pl3_tvWiki);

				if(artistWiki == null)
				{
					tvWiki.setText("No info available");
				}
				else{
					// The bio is rendered as HTML, with no footnote stripping.
					tvWiki.setText(Html.fromHtml(artistWiki));
				}
				
				}

			}	
		}

		/**
		 * Removes apostrophes and replaces the literal two-character sequence "/$" with "s"; for
		 * example "Don't" becomes "Dont". The same function is applied to both queries and
		 * inserts, so stored and searched values match.
		 */
		private String fixStrings(String _string)
		{
			return _string.replace("'", "").replace("/$", "s");  
		}

}
