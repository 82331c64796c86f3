/*
 * Shows a paged list of mixtape items, with search, thumbnail loading and a bottom banner ad.
 * onCreate builds the bitmap cache and finds the views, then InitList fetches the first page off
 * the UI thread through MixContainer.updateList, sorts it and attaches the adapter and a scroll
 * listener. Scrolling to the last row starts a thread running loadMoreListItems, which fetches the
 * next page and posts returnRes to append it on the UI thread. These paths share itemPos (the page
 * counter), search_ID and searchText (the query mode), mixtapes (the latest fetched page) and the
 * loadingMore flag. On failure an error panel is shown, and hideError retries through refreshList.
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
import java.util.List;

public class MixLazyList extends ActionBarActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Ad sizes in dp; loadBannerAd takes the first that fits the screen width, trying 728x90, then
	 * 480x60, then falling back to 320x50.
	 */
	private static final int MED_BANNER_WIDTH = 480;
	private static final int MED_BANNER_HEIGHT = 60;
		
	private static final int BANNER_AD_WIDTH = 320;
	private static final int BANNER_AD_HEIGHT = 50;	
	
	private static final int IAB_LEADERBOARD_HEIGHT = 90;
	private static final int IAB_LEADERBOARD_WIDTH = 728;
	
	/**
	 * Backing list for MixAdapter; ArrayAdapter.add appends to this same list, which getView also
	 * reads by position.
	 */
	private List<MixtapeItem> mixtapeList;
	/**
	 * Page fetched by the background thread, handed to returnRes for appending on the UI thread.
	 */
	private List<MixtapeItem> updateMixtape;
	
	RefreshHandler handler;

	private Typeface tf;

	private RelativeLayout rlListView;
	private RelativeLayout rlNotification;	
	private ListView list;
	private MixAdapter adapter;
	private ProgressBar pbLoading;
	private TextView tvNotification;
	private Button btnNotification;
	private SearchView searchView;
	private SupportMenuItem searchByMenuItem;
	/**
	 * Set before a load thread starts and cleared in returnRes, so repeated scroll callbacks at
	 * the list end start only one load at a time.
	 */
	protected boolean loadingMore;
	private String searchText;
	private String fontPath;
	/**
	 * 0 means plain paging; any other value is passed to updateList with searchText. setSearchOpt
	 * sets 1 (toast "Search by Artist") or 2 (toast "Search by Mixtape"), and search() turns 0
	 * into 1.
	 */
	private int search_ID;
	private LruCache<String, Bitmap> mMemoryCache;
	private ActionBar actionBar;
	
	/**
	 * Page index passed to updateList. It is incremented only after a successful, non-empty fetch
	 * and reset to 0 by search(), so a failed page is fetched again on retry.
	 */
	private int itemPos = 0;
	/**
	 * Set by the background fetch and read by returnRes on the UI thread to choose between the
	 * error panel and appending rows.
	 */
	private boolean exceptionLoadingMore = false;
	
	MixContainer mixtapes;
	
	String msgAppInfo = null;
	
	/**searchByMix: true = search by mixtape, false = search by artist**/
	boolean searchByMix = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.main);

	    fontPath = "fonts/Calibri.ttf";
	    tf = Typeface.createFromAsset(getAssets(), fontPath);

	    //Action bar
	    actionBar = getSupportActionBar();
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_bckgrd));
	    
		// The cache must exist before any row is drawn, since populateFrom reads it.
		createCache();
				
		rlListView = (RelativeLayout) findViewById(R.id.main_rl1);
		rlNotification = (RelativeLayout) findViewById(R.id.main_rlNotification);
		list = (ListView) findViewById(R.id.main_listView);
		pbLoading = (ProgressBar) findViewById(R.id.main_pbLoading);
		tvNotification = (TextView) findViewById(R.id.main_tvNotification);
		btnNotification = (Button) findViewById(R.id.main_btnNotification);

		// Started only after the views are found, because onPreExecute and onPostExecute use
		// pbLoading and list.
		new InitList().execute();
		
		Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
        t.setScreenName("BrowseMixtapes");
        t.send(new HitBuilders.AppViewBuilder().build());
		
        // The ad is added to rlListView, so it must run after that view is looked up.
        loadBannerAd();
	}
	
	/**
	 * Runs on a plain Thread started by a scroll listener or refreshList: the fetch blocks off the
	 * UI thread, then returnRes is posted to the UI thread.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		public void run() {
			loadingMore = true;
			updateMixtape = updateList();
			runOnUiThread(returnRes);
		}
		
		// Replaces the shared mixtapes field with the new page, so the scroll listeners' 32-item
		// check then looks at this page. For example, a last page of 20 items stops further loads
		// even while the listener is still attached.
		private List<MixtapeItem> updateList(){
			mixtapes = new MixContainer();
			exceptionLoadingMore = false;
			try{
				if(search_ID == 0){//normal pageing
					mixtapes.updateList(itemPos, null, 0);
				}else{//when searching
					mixtapes.updateList(itemPos, searchText, search_ID);
				}
			}catch (Exception e) {
				exceptionLoadingMore = true;
			}
			// On error or an empty page, load-more is switched off by removing the scroll
			// listener. This is a view change, so it is posted to the UI thread; only on success
			// does the page counter advance.
			if (exceptionLoadingMore || mixtapes.getItemCount() == 0) runOnUiThread(new Runnable() {
				public void run() { list.setOnScrollListener(null); }
			});
			else itemPos++;
			return mixtapes.getAllItem();
		}
	};
	
	/**
	 * On error the panel is shown and itemPos is left as it was, so a retry fetches the same page;
	 * otherwise each fetched item is appended to the adapter.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			hideProgressBar();
			if (exceptionLoadingMore){
				if(!isOnline()){
					showError("No internet connection! Try Again...","REFRESH");
				}else{
					showError("Problem obtaining mixtapes! Try Again...","REFRESH");
				}
				loadingMore = false;
			}else{
				if(updateMixtape != null && updateMixtape.size()>0){
					for(int i=0;i<updateMixtape.size();i++){
						adapter.add(updateMixtape.get(i));
					}
				}
				// returnRes already runs on the UI thread, so runOnUiThread runs this refresh at
				// once.
				runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
				loadingMore = false;
			}
		}
	};
	
	/**
	 * Loads page itemPos (0 after a search) as a fresh list; the progress bar is shown before the
	 * fetch and hidden after it.
	 */
	class InitList extends AsyncTask<Void, Void, Void>{

		boolean exception = false;
		@Override
		protected void onPreExecute() {
			showProgressBar();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mixtapes = new MixContainer();
			try{
				if(search_ID == 0){//normal paging
					mixtapes.updateList(itemPos, null, 0);
				}else{//when searching
					mixtapes.updateList(itemPos, searchText, search_ID);
				}
			}catch (Exception e) {
				exception = true;
			}
			// The page counter is advanced and the list replaced only on a successful, non-empty
			// fetch; onPostExecute does not use mixtapeList otherwise.
			if (!exception && mixtapes.getItemCount() != 0){
				itemPos++;
				mixtapeList = mixtapes.getAllItem();
				sortMixtapes();
			}
		    return null;
		}

		/**
		 * Moves "(New Today)" titles to the front and "(New)" titles right after them, in place.
		 * Inserting at an index at or below i shifts the original to i+1, which is then removed.
		 * Trace [A, B(New Today), C(New)]: at i=1 the list becomes [B, A, C] with ii=1; at i=2 C
		 * goes to index 1, giving [B, C, A]. Because each match is inserted at the head of its
		 * group, several items with the same marker end up in reverse order.
		 */
		private void sortMixtapes() {
			
			int ii=0;
			for(int i=0;i<mixtapeList.size();i++){
				if(mixtapeList.get(i).get_title().contains("(New Today)")){
					mixtapeList.add(0, mixtapeList.get(i));
					mixtapeList.remove(i+1);
					ii++;
				}else if(mixtapeList.get(i).get_title().contains("(New)")){
					mixtapeList.add(ii, mixtapeList.get(i));
					mixtapeList.remove(i+1);
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgressBar();
			
			if (exception){
				if(!isOnline()){
					showError("No internet connection! Try Again...", "REFRESH");
				}else{
					showError("Problem obtaining mixtapes! Try Again...", "REFRESH");
				}
			}
			else if (mixtapes.getItemCount() == 0) {
				Toast.makeText(MixLazyList.this, "No mixtapes found!",
						Toast.LENGTH_SHORT).show();
				 // Clears rows left from an earlier list, for example when a search finds nothing.
				 list.setAdapter(null);
			}
			else{
				// The adapter wraps mixtapeList itself, so later appends and getView lookups use
				// the same list.
				adapter = new MixAdapter(mixtapeList);
				list.setAdapter(adapter);
				list.setOnItemClickListener(MixLazyList.this);
				list.setOnScrollListener(new AbsListView.OnScrollListener() {	
					public void onScrollStateChanged(AbsListView view, int scrollState) {}	
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						
						int lastInScreen = firstVisibleItem + visibleItemCount;
						// More rows are requested only when the latest page had at least 32 items
						// and the last row is visible. For example, firstVisibleItem 20 plus
						// visibleItemCount 12 equals a totalItemCount of 32, which triggers a
						// load.
						if((mixtapes.getItemCount() >= 32) && (lastInScreen == totalItemCount)){
							if(!loadingMore){
								showProgressBar();
								loadingMore = true;
								Thread thread =  new Thread(null, loadMoreListItems);
								thread.start();
							}
						} 
					}

				});
			}
		}
	}
	
	class MixAdapter extends ArrayAdapter<MixtapeItem> {		
		public MixAdapter(List<MixtapeItem> mixtapeList) {
			super(MixLazyList.this, R.layout.item, mixtapeList);
		}
		
		/**
		 * Reuses a recycled row and its MixHolder from the tag when there is one, and inflates a
		 * new row only when convertView is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			MixHolder mixes = null;
			
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.item, parent, false);
				
				mixes = new MixHolder(row);
				row.setTag(mixes);
			}
			else {
				mixes = (MixHolder) row.getTag();
			}
			
			mixes.populateFrom(mixtapeList.get(position), position);
			return (row);		
		}
		
		private class MixHolder{
			
			private TextView _dj = null;
			private TextView _title = null;
			private ImageView _mixCover = null;
			private String _imgLink = null;
			private RelativeLayout rl = null;
			
			
			MixHolder(View row) {
				_dj = (TextView) row.findViewById(R.id.item_tvDj);
				_title = (TextView) row.findViewById(R.id.item_tvMixtape);
				_mixCover = (ImageView) row.findViewById(R.id.image);
				rl = (RelativeLayout) row.findViewById(R.id.item_rl01);
			}
			
			void populateFrom(MixtapeItem i, int _pos){
				_dj.setText(i.get_Dj());
				_title.setText(i.get_title());
				_imgLink = i.get_Image_Link();
				_title.setTypeface(tf, Typeface.BOLD);
				_dj.setTypeface(tf);
				
				// Even and odd positions get alternating backgrounds; this is set on every bind
				// because rows are recycled.
				if(_pos%2 == 0){
					rl.setBackgroundResource(R.drawable.list_background2);
				}
				else{
					rl.setBackgroundResource(R.drawable.list_background);
				}

				// The cache key is the item's string form, so two items share a cached cover only
				// when MixtapeItem's toString gives the same text.
				String imageKey = String.valueOf(i);
				Bitmap bitmap = getBitmapFromMemCache(imageKey);
				if (bitmap != null) {
						_mixCover.setImageBitmap(bitmap);
				} else {
					// On a cache miss a download is started; its progress is tracked through the
					// ImageView's drawable, not through this downloader object.
					ImageDownloader download = new ImageDownloader();
					download.download(_imgLink, _mixCover, imageKey);
				}
			}
		}
	}
	
	/**
	 * Binds each ImageView to at most one download task. A black placeholder drawable holding a
	 * weak reference to the task is set on the view, and a result is applied only if the view's
	 * drawable still points to that task.
	 */
	public class ImageDownloader{
		
		class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		    private final WeakReference<ImageView> imageViewReference;
		    private String url;
		    private String cacheKey;

		    public BitmapDownloaderTask(ImageView imageView) {
		        imageViewReference = new WeakReference<ImageView>(imageView);
		    }
		    
		    // Download and decode image in background.
		    @Override
		    protected Bitmap doInBackground(String... params) {
		    	// The parameters arrive in the order used by download(): url, an unused null, then
		    	// the cache key.
		    	url = params[0];
		    	cacheKey = params[2];
		    	Bitmap bitmap = null;
		    	try{
		    		bitmap = downloadBitmap(params[0]);
		    	}catch (OutOfMemoryError e) {
				}
		        return bitmap;
		    }

		    // Once complete, see if ImageView is still around and set bitmap.
		    @Override
		    protected void onPostExecute(Bitmap bitmap) {
		        if (isCancelled()) {
		            bitmap = null;
		        }

		        if (imageViewReference != null) {
		            ImageView imageView = imageViewReference.get();
		            // If the row was recycled for another item, its drawable now points to another
		            // task, and this result is dropped. If the view was garbage collected, the
		            // lookup returns null and the check also fails.
		            BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		            // Change bitmap only if this process is still associated with it
		            if (this == bitmapDownloaderTask) {
		            	imageView.setImageBitmap(bitmap);
		            	imageView.setBackgroundResource(R.drawable.img_bckgrd);
		            	// Only non-null bitmaps are cached, so a failed download is tried again
		            	// the next time the row is bound.
		            	if((cacheKey != null) && (bitmap != null)) addBitmapToMemoryCache(cacheKey, bitmap);
		            }
		        }
		    }
		}
		
		/**
		 * Placeholder shown while loading; its only role is to carry the task reference that links
		 * a view to its task.
		 */
		class DownloadedDrawable extends ColorDrawable {
		    private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		    public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
		        super(android.graphics.Color.BLACK);
		        bitmapDownloaderTaskReference =
		            new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		    }

		    public BitmapDownloaderTask getBitmapDownloaderTask() {
		        return bitmapDownloaderTaskReference.get();
		    }
		}
		
		/**
		 * Does nothing when the same URL is already loading for this view; otherwise it starts a
		 * new task after any older one has been cancelled.
		 */
		public void download(String url, ImageView imageView, String cacheKey) {
		    if (cancelPotentialDownload(url, imageView)) {
		        BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
		        DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
		        imageView.setImageDrawable(downloadedDrawable);
		        task.execute(url, null, cacheKey);
		    }
		}
		
		private boolean cancelPotentialDownload(String url, ImageView imageView) {
		    BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		    if (bitmapDownloaderTask != null) {
		        // url is assigned only once doInBackground starts, so a queued task still has null
		        // here and is cancelled even if it was for the same URL.
		        String bitmapUrl = bitmapDownloaderTask.url;
		        if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
		            bitmapDownloaderTask.cancel(true);
		        } else {
		            // The same URL is already being downloaded.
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
		 * Returns null for a malformed URL or any IO failure; the connect timeout is 30,000 ms.
		 */
		private Bitmap downloadBitmap(String fileUrl) { 
	        URL myFileUrl = null; 
	        try { 
	             myFileUrl= new URL(fileUrl); 
	        } catch (MalformedURLException e) { 
	             e.printStackTrace(); 
	             return null;
	        } 
	        
	        Bitmap bmImg = null;            
	        try { 
	             HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection(); 
	             conn.setDoInput(true); 
	             conn.setConnectTimeout(30000);
	             conn.connect(); 
	             InputStream is = conn.getInputStream();
	             bmImg = BitmapFactory.decodeStream(is);
	             is.close();
	             conn.disconnect();
	        } catch (IOException e) { 
	        } 
	        return bmImg;
	   }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_actions, menu);
		
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView)MenuItemCompat.getActionView(searchMenuItem);
		// The result is cast to SupportMenuItem, and setSearchOpt later sets its icon.
		searchByMenuItem = (SupportMenuItem)menu.findItem(R.id.action_search_by);
		
		searchByMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				setSearchOpt();
				return false;
			}
		});
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Stores the query for the fetch code and reloads from the first page; returning true
			// marks the submit as handled.
			public boolean onQueryTextSubmit(String query) {
				searchText = query;
				search();
				return true;
			}
			
			public boolean onQueryTextChange(String newText) {return false;}
		});
		searchView.setSubmitButtonEnabled(true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
    /**
     * Home closes the activity; every item, handled or not, reports true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == android.R.id.home) finish();
        return true;
    }

	/**
	 * Toggles the search mode and shows the new mode as an icon and a toast; it takes effect on
	 * the next submitted query.
	 */
	protected void setSearchOpt() {
		if(searchByMix){
			search_ID = 1;
			searchByMix=false;
			searchByMenuItem.setIcon(R.drawable.artist);
			Toast.makeText(MixLazyList.this, "Search by Artist", Toast.LENGTH_SHORT).show();
		}else{
			search_ID = 2;
			searchByMix=true;
			searchByMenuItem.setIcon(R.drawable.mixtape);
			Toast.makeText(MixLazyList.this, "Search by Mixtape", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The scroll listener and adapter are detached first, so no load-more starts from the old list
	 * while InitList fetches page 0 of the search.
	 */
	private void search(){
		list.setOnScrollListener(null);
		list.setAdapter(null);
		itemPos = 0;
		if (search_ID == 0) search_ID = 1;
		showProgressBar();
		new InitList().execute();
	}
	
	private void showProgressBar() {
		// INVISIBLE, not GONE, keeps the bar's layout space, so the views around it do not shift.
		if(!pbLoading.isShown()) pbLoading.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		if(pbLoading.isShown()) pbLoading.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches drawable callbacks and clears view groups under the root layout when the
		// activity is destroyed.
		unbindDrawables(findViewById(R.id.main_rl1));
		System.gc();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // handler is created in loadBannerAd; the null check covers calls made before that.
	    if (handler != null) { handler.onResume(); }
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    if (handler != null) { handler.onPause(); }
	}
	
	private void createCache(){
		final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	    // A quarter of the per-app memory class, in bytes. For example, a memory class of 64 MB
	    // gives 16,777,216 bytes, the same unit that sizeOf returns.
	    final int cacheSize = 1024 * 1024 * memClass / 4;
	    
	    mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap) 
	        {
	            // Each bitmap counts by its pixel storage, row bytes times height.
	            return bitmap.getRowBytes() * bitmap.getHeight();
	        }

	    };
	}
	
	/**
	 * Retry from the error panel. With itemPos 0 no page has loaded yet, so InitList runs;
	 * otherwise the next page is fetched and the scroll listener, which may have been removed
	 * after the failure, is attached again.
	 */
	private void refreshList(){
		showProgressBar();
		if (itemPos == 0){
			new InitList().execute();
		} else{
			Thread thread =  new Thread(null, loadMoreListItems);
			thread.start();
				
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					int lastInScreen = firstVisibleItem + visibleItemCount;
					if((mixtapes.getItemCount() >= 32) && (lastInScreen == totalItemCount)){
						if(!loadingMore){
							loadingMore = true;
							Thread thread =  new Thread(null, loadMoreListItems);
							thread.start();
						}
					} 
				}
			});	
		}
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // Keeps the first bitmap stored under a key and ignores later ones.
	    if (getBitmapFromMemCache(key) == null) {
	        mMemoryCache.put(key, bitmap);
	    }
	}

	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}

	/**
	 * Opens TrackListing only when a network is connected, passing the item's fields in a Bundle
	 * under EXTRA_INTENT.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(isOnline()){
			Intent itemintent = new Intent(this, TrackListing.class);
	    	Bundle bundle = new Bundle();
	    	bundle.putString("link", adapter.getItem(position).get_mix_Link());
	    	bundle.putString("dj", adapter.getItem(position).get_Dj());
	    	bundle.putString("title", adapter.getItem(position).get_title());
	    	// Removes "tn_" from the image link before passing it on.
	    	bundle.putString("imglink", adapter.getItem(position).get_Image_Link().replace("tn_",""));
	    	String title = adapter.getItem(position).get_title();
			String albumTitle;
			if(title.contains("(New Today)")){
				albumTitle = title.replace("(New Today)", "");
			}else if(title.contains("(New)")){
				albumTitle = title.replace("(New)", "");
			}else{
				albumTitle = title;
			}
			// Keeps only the text after the first " - ". For example, "DJ X - Summer Tape (New)"
			// becomes "DJ X - Summer Tape " and then "Summer Tape ", with the trailing space kept.
			if(albumTitle.contains(" - ")){
				albumTitle = albumTitle.split(" - ")[1];
			}
	    	bundle.putString("albumTitle", albumTitle);
	    	itemintent.putExtra(Intent.EXTRA_INTENT, bundle);
	    	startActivity(itemintent);
		}else{
			showError("No internet connection! Try Again...","REFRESH");
		}
		
	}
	
	/**
	 * Recursively clears background callbacks and removes children. AdapterView is skipped because
	 * its removeAllViews throws UnsupportedOperationException.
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
	
	/**
	 * True as soon as any network reports CONNECTED; false when there is no ConnectivityManager or
	 * no network info.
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
	
	private void showError(String error, String btn_error) {
		tvNotification.setText(error);
		btnNotification.setText(btn_error);
		// The panel's text and button label are set on every call, even when the panel is already
		// visible.
		if(!rlNotification.isShown()) rlNotification.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the error panel and retries through refreshList; it takes the clicked View.
	 */
	public void hideError(View v){
		if(rlNotification.isShown()) rlNotification.setVisibility(View.INVISIBLE);
		refreshList();
	}
	
	protected boolean canFit(int adWidth) {
		// Converts dp to pixels before comparing with the screen width. For example, 728 dp at
		// density 2.0 is 1456 px, which does not fit on a 1080 px wide screen.
		int adWidthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels >= adWidthPx;
	}
	
	/** Private method to show a banner ad for the app. */
	private void loadBannerAd() {
		int width, height;
		if (canFit(IAB_LEADERBOARD_WIDTH)) {
			width = IAB_LEADERBOARD_WIDTH;
			height = IAB_LEADERBOARD_HEIGHT;
		}
		else if (canFit(MED_BANNER_WIDTH)) {
			width = MED_BANNER_WIDTH;
			height = MED_BANNER_HEIGHT;
		}
		else {
			width = BANNER_AD_WIDTH;
			height = BANNER_AD_HEIGHT;
		}

		MMAdView adView = new MMAdView(this);
		adView.setApid(getResources().getString(R.string.MM_BANNER_AD));
		MMRequest req = new MMRequest();
		adView.setMMRequest(req);

		// Keeps the ad view so that onPause and onResume can forward to it.
		handler = new RefreshHandler(adView);

		//Set the view id for the ad view.
		adView.setId(MMSDK.getDefaultAdId());

		//Set the width and height for the ad view.
		adView.setWidth(width);
		adView.setHeight(height);

		//Dynamically size the ad to fit different screen resolutions.
		int widthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
		int heightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, heightPx);

		//Align the ad view to the bottom and center it horizontally.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		//Set the ad view layout parameters to the layout parameters instance created above.
		adView.setLayoutParams(params);

		//Add the ad view to the layout.
		rlListView.addView(adView);

		//Call getAd on the adView to trigger a request for a banner ad.
		adView.getAd();
	}
}
