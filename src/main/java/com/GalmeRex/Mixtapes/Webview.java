/*
 * Shows one article handed over in an intent bundle: its title, its date, a plain-text summary
 * built from the paragraph elements of its HTML, and a cover image that is downloaded off the UI
 * thread and scaled to the screen width. onCreate fills the fields through startIntent before any
 * view reads them, starts the image task, sends a screen hit and loads a banner ad. The action
 * bar's up button closes the screen, and the web action opens the stored link in another app. On
 * destroy the ad view is released and the view tree under the root layout is detached recursively.
 */
package com.GalmeRex.Mixtapes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Webview extends ActionBarActivity
implements View.OnClickListener {

	private static final String TAG = "Webview";

	private String fontPath;
	/**
	 * Static, so all instances share it; each onCreate replaces it with a newly created typeface.
	 */
	private static Typeface tf;

	private TextView tvDate, tvDescription, tvTitle;

	// declare variables that will hold the content passed from the intent
	private String _link, _title, _date, _summary, _image;
	
	private ActionBar actionBar;

	Context mContext;

	private MoPubView moPubView;
	
	private ImageView ivImage;


	/**
	 * Reads the five strings from a Bundle nested under Intent.EXTRA_INTENT, not from the
	 * top-level extras; if either the intent or that bundle is null, every field keeps its
	 * previous value, null on first creation.
	 */
	private void startIntent(){
		Intent i = getIntent();
		// if activity was not called from either intent, then data will be null
		if(i != null){
			Bundle b = i.getBundleExtra(Intent.EXTRA_INTENT);
			if(b != null){
				_link = b.getString("link");
				_title = b.getString("title");
				_date = b.getString("date");
				_summary = b.getString("summary");
				_image = b.getString("image");
				
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		mContext = getApplicationContext();

		fontPath = "fonts/Calibri.ttf";
		tf = Typeface.createFromAsset(getAssets(),fontPath);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bckgrd));

		// Must run before the text views and the image task below, since they read the fields it
		// sets.
		startIntent();

		
		tvDescription = (TextView) findViewById(R.id.wv_tvDescription);
		tvDate = (TextView) findViewById(R.id.wv_tvDate);
		tvTitle = (TextView) findViewById(R.id.wv_tvTitle);
		ivImage = (ImageView) findViewById(R.id.wv_Image);
		
		tvDate.setTypeface(tf);
		tvDescription.setTypeface(tf);
		tvTitle.setTypeface(tf);
		
		tvTitle.setText(_title);
		tvDate.setText(_date);
		Document html = Jsoup.parse(_summary);
		// select("p").toString() joins the outer HTML of every p element, and Html.fromHtml then
		// strips the tags, so the view receives plain text only.
		tvDescription.setText(Html.fromHtml(html.select("p").toString()).toString());
		

		LoadImage coverLoading = new LoadImage();
		// The download runs on a background thread, and the image view keeps its layout until
		// onPostExecute replaces it.
		coverLoading.execute();
		
		// Analytics
		Tracker t = ((Analytics) this.getApplication()).getTracker(
				Analytics.TrackerName.APP_TRACKER);
		t.setScreenName("NewsArticle");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		//MoPubView
		moPubView = (MoPubView) findViewById(R.id.wv_moPubView);
		moPubView.setAdUnitId(getResources().getString(R.string.mopub_misc_pages));
		moPubView.loadAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_actions_web, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			// go to Main Activity
			finish();
			break;
			
		case R.id.action_web:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(_link));
			startActivity(i);
			break;
		}
		// Returns true for every item, so ids that neither case matches are also reported as
		// handled.
		return true;
	}

	@Override
	protected void onDestroy() {
		moPubView.destroy();
		super.onDestroy();
		unbindDrawables(findViewById(R.id.wv_rl1));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Clears each background's callback so that drawable no longer calls back into the view, then
	 * recurses into the children before removing them; AdapterView is skipped because it does not
	 * support removeAllViews.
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

	@Override
	public void onClick(View v) {

	}

	private class LoadImage extends AsyncTask<Void, Void, Bitmap> {
		Bitmap img = null;
		boolean exceptionLoadMixCover = false;
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// Removes the literal "?w=170" from the image URL first; any exception thrown here
				// sets the flag checked in onPostExecute.
				img = downloadBitmap(_image.replace("?w=170",""));
			} catch (Exception e) {
				exceptionLoadMixCover = true;
			}

			return img;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(!exceptionLoadMixCover && result != null){
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				// Keeps the aspect ratio at full screen width; for example, a 600x400 bitmap on a
				// 1080-pixel-wide screen gives 400*1080/600 = 720. Multiplying before dividing
				// avoids integer truncation.
				int height = (result.getHeight()*width)/(result.getWidth());
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
				ivImage.setImageBitmap(result);
				ivImage.setLayoutParams(p);
			}
		}
	}
	
	/**
	 * Opens an HTTP connection and decodes the response stream into a Bitmap; an IOException is
	 * swallowed, and the method then returns null.
	 */
	private Bitmap downloadBitmap(String fileUrl) {
		URL myFileUrl = null;

		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		Bitmap bmImg=null;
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
}
