/*
 * Shows a paged, searchable list of mixtapes fetched as JSON from a web service, with cover images
 * downloaded in the background and kept in a memory cache. LoadMixtapes fetches the first page,
 * builds a new adapter and installs a scroll listener. When the list end is visible and the last
 * page was full, the loadMoreListItems runnable fetches the next page on a worker thread and posts
 * returnRes to the UI thread to append it. Both loaders share pageid, search_ID, searchText,
 * errorLoading and mMixtapes, and pageid only advances after a load without error. Failures show a
 * notification whose button retries the same page.
 */
package com.GalmeRex.Mixtapes;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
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

public class GetUploadMixtapes extends ActionBarActivity implements AdapterView.OnItemClickListener{
	
	private static final String TAG = "GetUploadMixtapes";
	/**
	 * Shared by both loaders; each request's parsed result is written into the json field.
	 */
	JSONParser jParser = new JSONParser();	
	JSONObject json;
	JSONArray mixtapes = null;
	
	/**
	 * Base for cover links, which are built as base + "music/" + path + "/coverart_sm.jpg".
	 */
	private static String url_all_mixtapes = "http://music-host.example/php/get_mixtapes.php";
	private static String url_search_mixtapes = "http://music-host.example/php/search_mixtapes.php";
	private static String url_jankmixtapes = "http://music-host.example/";
	
	/**
	 * Keys read from each response object and from each entry of its mixtape array.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MIXTAPES = "mixtape";
	private static final String TAG_MIXARTIST = "mixartist";
	private static final String TAG_MIXTITLE = "mixtitle";
	private static final String TAG_MIXDJ = "mixdj";
	private static final String TAG_PATH = "path";
	private static final String TAG_ID = "id";
	private static final String TAG_STATUS = "status";
	
	/**
	 * Written on the background thread by a loader and read on the UI thread by the matching
	 * result handler.
	 */
	boolean errorLoading = false;
	
	private RelativeLayout rlListView;
	private RelativeLayout rlNotification;
	private ListView list;
	private List<MixtapeItem> mixtapeList;
	/**
	 * Holds the page fetched by loadMoreListItems until returnRes adds it to the adapter on the UI
	 * thread.
	 */
	private List<MixtapeItem> updateMixtape;
	private MixAdapter adapter;
	/**
	 * Container for the most recently fetched page only; onScroll compares its item count with
	 * numToShow to decide whether another page may exist.
	 */
	private MixContainer mMixtapes;
	private ActionBar actionBar;
	private ProgressBar pbLoading;
	private TextView tvNotification;
	private Button btnNotification;
	private SearchView searchView;
	private SupportMenuItem searchByMenuItem;
	
	/**
	 * Page size sent as "numtoshow". A page of exactly 16 items allows a further fetch; a page of
	 * 10 means the end was reached.
	 */
	private int numToShow = 16;
	boolean searchByMix = false;
	/**
	 * Page index sent as "id". 0 means no page has loaded yet, which hideError uses to choose
	 * between rebuilding the list and appending.
	 */
	private int pageid = 0;	
	RefreshHandler handler;
	private String fontPath;
	private Typeface tf;
	
	/**
	 * 0 lists all mixtapes, 1 adds an "artist" search parameter and 2 adds a "mixtape" one; set by
	 * setSearchOpt and search.
	 */
	private int search_ID;
	private String searchText;
	
	private LruCache<String, Bitmap> mMemoryCache;
	
	/**
	 * Ad sizes in dp; loadBannerAd picks the widest one the screen can hold.
	 */
	private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;
    private static final int IAB_LEADERBOARD_WIDTH = 728;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    private static final int BANNER_AD_WIDTH = 320;
    private static final int BANNER_AD_HEIGHT = 50;
	
	/**
	 * Guards against starting a second page fetch while one is running; cleared in returnRes.
	 */
	protected boolean loadingMore;
	
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {			
			// onScroll has set it before starting this thread, so further onScroll calls don't
			// start another one while this one runs.
			loadingMore = true;
			showProgressBar();
			errorLoading = false;
			updateMixtape = updateList();
			// updateList runs on the background thread started from onScroll or hideError; adding
			// to the adapter is posted to the UI thread.
			runOnUiThread(returnRes);
		}
		
		// Builds the same request and items as LoadMixtapes.doInBackground, but for a later page.
		// Only a JSONException sets errorLoading here; a success value other than 1 returns an
		// empty list without an error.
		private List<MixtapeItem> updateList() {
			
			// Replacing the shared container means onScroll checks this page's count. If this page
			// returns 9 items, 9 != 16 and no further fetch starts.
			mMixtapes = new MixContainer();
			
			try {					
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", String.valueOf(pageid)));
				params.add(new BasicNameValuePair("numtoshow", String.valueOf(numToShow)));
				
				// Both the all-mixtapes and search requests send pageid and numToShow; search adds
				// one field chosen by search_ID.
				if (search_ID == 0) {									
					json = jParser.makeHttpRequest(url_all_mixtapes, "GET", params);						
				} else {
					
					if (search_ID == 1) {
						params.add(new BasicNameValuePair("artist", searchText));
					} else if (search_ID == 2) {
						params.add(new BasicNameValuePair("mixtape", searchText));
					}
					
					json = jParser.makeHttpRequest(url_search_mixtapes, "GET", params);
				}
				
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					mixtapes = json.getJSONArray(TAG_MIXTAPES);
					for (int i = 0; i < mixtapes.length(); i++) {

						JSONObject c = mixtapes.getJSONObject(i);
						MixtapeItem mItem = new MixtapeItem();
						
						// Artist "A" with title "T" gives "A - T"; an empty artist gives just "T".
						// onItemClick splits on the same " - ".
						if (c.getString(TAG_MIXARTIST).equals("")) {
							mItem.set_title(c.getString(TAG_MIXTITLE));
						} else {
							mItem.set_title(c.getString(TAG_MIXARTIST) + " - " + c.getString(TAG_MIXTITLE));
						}
						mItem.set_Dj(c.getString(TAG_MIXDJ));							
						mItem.set_Image_Link(url_jankmixtapes + "music/" + c.getString(TAG_PATH) + "/coverart_sm.jpg");
						mItem.set_Id(c.getInt(TAG_ID));
						mItem.set_status(c.getInt(TAG_STATUS));
						
						mMixtapes.additem(mItem);
					}
				}
			} catch (JSONException e) {
				errorLoading = true;
			} 
			return mMixtapes.getAllItem();
		}
	};		
	
 	/**
 	 * Runs on the UI thread. On error pageid is left as is, so a retry through hideError asks for
 	 * the same page again.
 	 */
 	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			hideProgressBar();
			
			if (errorLoading) {
				if (!isOnline()) {
					showError("No internet connection! Try Again...", "REFRESH");
				} else {
					showError("Problem obtaining mixtapes! Try Again...", "REFRESH");
				}
				loadingMore = false;
			} else {
				if (updateMixtape != null && updateMixtape.size() > 0) {					
					for(int i = 0;i < updateMixtape.size();i++) {
						adapter.add(updateMixtape.get(i));
					}
				}
	            // This runnable already runs on the UI thread, so runOnUiThread runs this action
	            // at once.
	            runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
	            });
	            loadingMore = false;
	            // Advancing only here means the next onScroll fetch asks for the following page.
	            ++pageid;
			}
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);
		// The views are looked up before the first load starts, because LoadMixtapes.onPostExecute
		// uses list and pbLoading.
		setContentView(R.layout.main);
		
		fontPath = "fonts/Calibri.ttf";
		tf = Typeface.createFromAsset(getAssets(), fontPath);

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bckgrd));

		rlListView = (RelativeLayout)findViewById(R.id.main_rl1);
		rlNotification = (RelativeLayout) findViewById(R.id.main_rlNotification);
		list = (ListView) findViewById(R.id.main_listView);		
		pbLoading = (ProgressBar) findViewById(R.id.main_pbLoading);		
		tvNotification = (TextView) findViewById(R.id.main_tvNotification);
		btnNotification = (Button) findViewById(R.id.main_btnNotification);
		
		// The cache must exist before the adapter's getView runs, which first happens after
		// LoadMixtapes finishes.
		createCache();
		new LoadMixtapes().execute(); 
		
		// Sends one screen-view hit through the application's tracker.
		Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
		t.setScreenName("BrowseUploadMixtapes");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Also creates handler, which onResume and onPause forward to.
		loadBannerAd();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches background drawable callbacks and empties every view group under the root
		// layout.
		unbindDrawables(findViewById(R.id.main_rl1));
		System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// handler is set only in loadBannerAd, so it can be null if the ad was never created.
		if (handler != null) {
			handler.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.onPause();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_actions, menu);		
	
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

		// Tapping this item toggles between artist and mixtape search through setSearchOpt.
		searchByMenuItem = (SupportMenuItem)menu.findItem(R.id.action_search_by);		
		searchByMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				setSearchOpt();
				return false;
			}		
		});
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				
				// Stored before search() so the loader that search starts reads this query.
				searchText = query;
				search();
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		searchView.setSubmitButtonEnabled(true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		// Returns true for every item, not only for home.
		return true;
	}
	
	/**
	 * Toggles search_ID between 2 and 1 and swaps the icon. From the start, where searchByMix is
	 * false, the first tap selects mixtape (2) and the second selects artist (1).
	 */
	private void setSearchOpt() {
		
		if (searchByMix) {
			search_ID = 1;
			searchByMix = false;
			searchByMenuItem.setIcon(R.drawable.artist);
			Toast.makeText(this, "Search by Artist", Toast.LENGTH_SHORT).show();
		} else {
			search_ID = 2;
			searchByMix = true;
			searchByMenuItem.setIcon(R.drawable.mixtape);
			Toast.makeText(this, "Search by Mixtape", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void search() {
		
		// Removing the listener and adapter stops onScroll from starting page loads on the old
		// list while the new search runs.
		list.setOnScrollListener(null);
		list.setAdapter(null);
		pageid = 0;
		
		// A search submitted before any mode was chosen searches by artist.
		if (search_ID == 0) {
			search_ID = 1;
		}
		
		showProgressBar();
		new LoadMixtapes().execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(isOnline()) {
		    Intent itemintent = new Intent(GetUploadMixtapes.this, TrackListing.class);
		    Bundle b = new Bundle();
		    b.putString("link", String.valueOf(adapter.getItem(position).get_Id()));
		    b.putString("dj", adapter.getItem(position).get_Dj());
		    b.putString("title", adapter.getItem(position).get_title());
		    // Points to the large cover, e.g. ".../coverart_sm.jpg" becomes ".../coverart_lg.jpg".
		    b.putString("imglink", adapter.getItem(position).get_Image_Link().replace("_sm", "_lg"));

		    String title = adapter.getItem(position).get_title();
			String albumTitle;
			
			// "A - T" gives "T". With more pieces only the second is kept: "A - T - X" gives "T".
			if (title.contains(" - ")) {
				String[] split = title.split(" - ");
		    	albumTitle = split[1];
		    } else {
		    	albumTitle = title;
		    }
		    
		    b.putString("albumTitle", albumTitle);
		    itemintent.putExtra(Intent.EXTRA_INTENT, b);
		    startActivity(itemintent);
		}
	}	
	
	/**
	 * Loads the first page and builds a fresh adapter. It is used on start, on search and on
	 * retry of a failed first page.
	 */
	public class LoadMixtapes extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground, so a previous failure does not leak
			// into this load.
			errorLoading = false;
			mMixtapes = new MixContainer();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {

			try {					
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", String.valueOf(pageid)));
				params.add(new BasicNameValuePair("numtoshow", String.valueOf(numToShow)));
				
				if (search_ID == 0) {									
					json = jParser.makeHttpRequest(url_all_mixtapes, "GET", params);						
				} else {
					
					if (search_ID == 1) {
						params.add(new BasicNameValuePair("artist", searchText));
					} else if (search_ID == 2) {
						params.add(new BasicNameValuePair("mixtape", searchText));
					}
					
					json = jParser.makeHttpRequest(url_search_mixtapes, "GET", params);
				}
				
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					mixtapes = json.getJSONArray(TAG_MIXTAPES);
					for (int i = 0; i < mixtapes.length(); i++) {

						JSONObject c = mixtapes.getJSONObject(i);
						MixtapeItem mItem = new MixtapeItem();
						
						if (c.getString(TAG_MIXARTIST).equals("")) {
							mItem.set_title(c.getString(TAG_MIXTITLE));						
						} else {
							mItem.set_title(c.getString(TAG_MIXARTIST) + " - " + c.getString(TAG_MIXTITLE));							
						}
						mItem.set_Dj(c.getString(TAG_MIXDJ));							
						mItem.set_Image_Link(url_jankmixtapes + "music/" + c.getString(TAG_PATH) + "/coverart_sm.jpg");
						mItem.set_Id(c.getInt(TAG_ID));
						mItem.set_status(c.getInt(TAG_STATUS));
						
						mMixtapes.additem(mItem);
					}
				}
			} catch (Exception e) {
				errorLoading = true;
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			hideProgressBar();
			
			Log.d(TAG, "hideProgressBar()");
			if (errorLoading) {
				if (!isOnline()) {
					showError("No internet connection! Try Again...", "REFRESH");
				} else {
					showError("Problem obtaining mixtapes! Try Again...", "REFRESH");
				}
			} else if (mMixtapes != null) {
				
				// ArrayAdapter keeps this list as its backing list, so items that returnRes adds
				// through adapter.add also appear in mixtapeList, which getView reads by position.
				mixtapeList = mMixtapes.getAllItem();
				adapter = new MixAdapter(mixtapeList);
				
				list.setAdapter(adapter);
				list.setOnItemClickListener(GetUploadMixtapes.this);
				list.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {}
				            	
				    @Override
				    public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,
				            int totalItemCount) {
				    	
				    	// With first visible 10 and 6 visible, lastInScreen is 16; if the list
				    	// holds 16 rows and the last page was full, the next page is fetched.
				    	int lastInScreen = firstVisibleItem + visibleItemCount;
				            
				        // A full page was returned and the end of the list is visible: fetch the next page
				        if(mMixtapes.getItemCount() == numToShow && (lastInScreen == totalItemCount) && !(loadingMore)) {
				        	showProgressBar();
				        	loadingMore = true;
				        	Thread thread =  new Thread(null, loadMoreListItems);
				        	thread.start();
				        }
				    }
				});
				
				// pageid is 1 after the first page, so the first scroll fetch asks for page 1.
				++pageid;
			} else {			
				showError("Problem obtaining mixtapes! Try Again...", "REFRESH");
			}
		}
	}
	
	class MixAdapter extends ArrayAdapter<MixtapeItem> {
		
		public MixAdapter(List<MixtapeItem> mixtapeList) {
			super(GetUploadMixtapes.this, R.layout.item,mixtapeList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row gets a MixHolder stored as its tag, and a reused row
			// reads the holder back instead of looking up its views again.
			View row = convertView;
			MixHolder mixes = null;
			
			if (row == null) {
				
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.item, parent, false);
				mixes = new MixHolder(row);
				row.setTag(mixes);
				
			} else {
				mixes = (MixHolder) row.getTag();
			}
			
			mixes.populateFrom(mixtapeList.get(position), position);
			return row;
		}
		
		private class MixHolder {
			
			private TextView _dj = null;
			private TextView _title = null;
			private ImageView _mixCover = null;
			private RelativeLayout rl = null;
			private String _imgLink = null;
			
			MixHolder(View row) {
				
				_dj = (TextView) row.findViewById(R.id.item_tvDj);
				_title = (TextView) row.findViewById(R.id.item_tvMixtape);
				rl = (RelativeLayout) row.findViewById(R.id.item_rl01);
				_mixCover = (ImageView) row.findViewById(R.id.image);
			}
		
			void populateFrom(MixtapeItem item, int _pos) {
				
				_dj.setText(item.get_Dj());
				_imgLink = item.get_Image_Link();
				
				// Items with status 2 get " (New)" after their title.
				if (item.get_status() == 2) {
					_title.setText(item.get_title() + " (New)");
				} else {
					_title.setText(item.get_title());
				}
				
				_title.setTypeface(tf, Typeface.BOLD);
				_dj.setTypeface(tf);
				
				// Even positions use list_background2 and odd positions list_background, giving
				// alternating rows.
				if (_pos % 2 == 0) {
					rl.setBackgroundResource(R.drawable.list_background2);
				} else {
					rl.setBackgroundResource(R.drawable.list_background);
				}
				
				// The same key is passed to the download task, which stores the bitmap under it
				// once the download finishes.
				String imageKey = String.valueOf(item);
				final Bitmap bitmap = getBitmapFromMemCache(imageKey);
				
				if (bitmap != null) {
					_mixCover.setImageBitmap(bitmap);
				} else {
					
					ImageDownloader download = new ImageDownloader();
					download.download(_imgLink, _mixCover, imageKey);
				}
			}
		}
	}
	
	/**
	 * Binds each ImageView to its latest download by setting a placeholder drawable that holds a
	 * weak reference to the task. A recycled row can then find and cancel a download started for
	 * its previous item.
	 */
	public class ImageDownloader {
		
		public void download(String url, ImageView imageView, String key) {
			
			// A false result means the same URL is already downloading into this view, so no new
			// task is started.
			if (cancelPotentialDownload(url, imageView)) {
				
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
				// The placeholder is set before execute so that getBitmapDownloaderTask finds this
				// task at once.
				imageView.setImageDrawable(downloadedDrawable);
				// doInBackground reads the URL from index 0 and the cache key from index 2; index
				// 1 is not read.
				task.execute(url, null, key);
			}
		}
		
		/**
		 * A task whose url is still null has not reached doInBackground yet; it is cancelled just
		 * like one for a different URL.
		 */
		private boolean cancelPotentialDownload(String url, ImageView imageView) {
			
			BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
			
			if (bitmapDownloaderTask != null) {
				String bitmapUrl = bitmapDownloaderTask.url;
				
				if (bitmapUrl == null || (!bitmapUrl.equals(url))) {
					bitmapDownloaderTask.cancel(true);
				} else {
					return false;
				}
			}
			return true;
		}
		
		private BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
			
			if (imageView != null) {
				
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof DownloadedDrawable) {
					DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
					return downloadedDrawable.getBitmapDownloaderTask();
				}
			}
			return null;
		}		
		
		/**
		 * Opens the connection with a 30 second connect timeout and decodes the stream; an
		 * IOException leaves the result null.
		 */
		private Bitmap downloadBitmap(String url) {
			
			Bitmap bmImg = null;
			URL myFileUrl = null;	
			
			try {
				myFileUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.setConnectTimeout(30000);
				conn.connect();
				InputStream is = conn.getInputStream();
				bmImg = BitmapFactory.decodeStream(is); 
				is.close();
				conn.disconnect();
				
			} catch (IOException e) { }
		
			return bmImg;
		}		
		
		/**
		 * Keeps the ImageView only through a weak reference, so a pending download does not keep
		 * the view alive.
		 */
		class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
			
			private String url;
			private final WeakReference<ImageView> imageViewReference;
			private String cacheKey;
			
			public BitmapDownloaderTask(ImageView imageView) {
				imageViewReference = new WeakReference<ImageView>(imageView);
			}
		
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				url = params[0];
				cacheKey = params[2];
				try {
					bitmap = downloadBitmap(params[0]);
				} catch (OutOfMemoryError e) { }
				
				return bitmap;
			}
		
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				
				if (isCancelled()) {
					bitmap = null;
				}
				
				if (imageViewReference != null) {
					
					ImageView imageView = imageViewReference.get();
					BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
					
					// Applies the result only if the view still points to this task. A recycled
					// row that started another download, or a view already collected, fails this
					// check and the result is dropped.
					if (this == bitmapDownloaderTask) {
						imageView.setImageBitmap(bitmap);
						imageView.setBackgroundResource(R.drawable.img_bckgrd);
						
						// Only non-null bitmaps are cached, so a failed download is retried the
						// next time the row is shown.
						if (cacheKey != null && bitmap != null) {
							addBitmapToMemoryCache(cacheKey, bitmap);
						}
					}
				}
			}
		}
	
		/**
		 * A black placeholder that also marks the view with its pending task.
		 */
		class DownloadedDrawable extends ColorDrawable {
			
			private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;
			
			public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
				
				super(android.graphics.Color.BLACK);
				bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
			}
			
			public BitmapDownloaderTask getBitmapDownloaderTask() {
				return bitmapDownloaderTaskReference.get();
			}
		}
	}	
	
	/**
	 * True if any network reports CONNECTED; with no connectivity service or no network info it
	 * returns false.
	 */
	public boolean isOnline() {
		Log.d(TAG, "isOnline start...");

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(cm != null){
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if(info != null)
				for(int i = 0; i < info.length; i++)
					if(info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
		}
		return false;
	}
	
	private void showProgressBar() {
		if (!(pbLoading.isShown())) {
			pbLoading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * INVISIBLE keeps the bar's space in the layout, unlike GONE.
	 */
	private void hideProgressBar() {
		if (pbLoading.isShown()) {
			pbLoading.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * With a memory class of 32 MB the limit is 1024 * 1024 * 32 / 4 = 8,388,608; sizeOf counts
	 * bytes, so this limit is in bytes.
	 */
	private void createCache() {

		final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/4th of the available memory for this memory cache.
		final int cacheSize = 1024 * 1024 * memClass / 4;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {

				// Bytes per row times the number of rows gives the bitmap's pixel memory.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * An existing entry is kept, so a second download for the same key does not replace it.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		} 
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
	
	/**
	 * Sets the message and button label, then shows the notification if hidden.
	 */
	private void showError(String error, String btn_error) {
		
		tvNotification.setText(error);
		btnNotification.setText(btn_error);
		
		if (!rlNotification.isShown()) {
			rlNotification.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes a View so it can act as a click handler. It reloads with the current pageid and search
	 * mode: a failed first page rebuilds the list, a failed further page is fetched again and added.
	 */
	public void hideError(View v) {
		
    	if (rlNotification.isShown()) {
			rlNotification.setVisibility(View.INVISIBLE);
		}
    	showProgressBar();
    	if (pageid == 0) {
    		new LoadMixtapes().execute();
    	} else {
    		Thread thread =  new Thread(null, loadMoreListItems);
    		thread.start();
    	}
	}
	
    /**
     * Converts the dp width to pixels for this screen. At density 2.0 on a 1080 px wide screen,
     * 728 dp is 1456 px and does not fit, while 480 dp is 960 px and does.
     */
    protected boolean canFit(int adWidth) {
    	
    	final int adWidthPx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
    	
        return metrics.widthPixels >= adWidthPx;
    }
    
    private void loadBannerAd() {
    	
    	// Falls back to the 320x50 banner when neither larger size fits.
    	int placementWidth = BANNER_AD_WIDTH;
    	int placementHeight = BANNER_AD_HEIGHT;
    	
    	if (canFit(IAB_LEADERBOARD_WIDTH)) {
    		placementWidth = IAB_LEADERBOARD_WIDTH;
    		placementHeight = IAB_LEADERBOARD_HEIGHT;
    	} else if (canFit(MED_BANNER_WIDTH)) {
    		placementWidth = MED_BANNER_WIDTH;
    		placementHeight = MED_BANNER_HEIGHT;
    	}
    
    	MMAdView adView = new MMAdView(this);
    	adView.setApid(getResources().getString(R.string.MM_BANNER_AD));
    	MMRequest request = new MMRequest();
    	adView.setMMRequest(request);
    	// The handler wraps the ad view and is resumed and paused along with the activity.
    	handler = new RefreshHandler(adView);    	    	
    	adView.setId(MMSDK.getDefaultAdId());
    	adView.setWidth(placementWidth);
    	adView.setHeight(placementHeight);
    	
    	// Size in pixels for the layout params, aligned to the bottom centre of the list's layout.
    	int layoutWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, placementWidth, getResources().getDisplayMetrics());
    	int layoutHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, placementHeight, getResources().getDisplayMetrics());
    	
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
    	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	adView.setLayoutParams(layoutParams);
    	
    	rlListView.addView(adView);
    	adView.getAd();
    }
    
    /**
     * Recurses through the view tree. AdapterView is skipped because it does not support
     * removeAllViews, which would throw.
     */
    private void unbindDrawables(View view) {
        
    	if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
        	
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            
            ((ViewGroup) view).removeAllViews();
        }
    }
}
