/*
 * Activity that downloads an RSS news feed on a background task, parses it with SAX, and lists
 * each item's title and first description paragraph; tapping a row opens Webview with that item's
 * details. onCreate starts LoadFeeds, which fills feed and model off the UI thread, and its
 * onPostExecute then builds RSSAdapter over model and hides the action-bar spinner. Because the
 * task can end before or after the options menu exists, hideProgressBar and onCreateOptionsMenu
 * share feedLoaded and progressMenuItem so the spinner is hidden in either order. The screen view
 * is also sent to Analytics and a MoPub banner is loaded.
 */
package com.GalmeRex.Mixtapes;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubView;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewsFeed extends ActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Set by LoadFeeds; onItemClick reads it by list position, which works because the adapter
     * shows this feed's own item list.
     */
    private RSSFeed feed = null;
    /**
     * Starts empty and is replaced by the feed's item list on a successful load, before RSSAdapter
     * is built over it.
     */
    private List<RSSItem> model = new ArrayList<RSSItem>();
    private RSSAdapter adapter = null;
    private String feedLink = "http://allhiphop.com/feed";

    private MoPubView moPubView;

    private ActionBar actionBar;

    //Font Material
    private static Typeface tf;
    private String fontPath;

    /**
     * Null until onCreateOptionsMenu runs; hideProgressBar checks for that.
     */
    private SupportMenuItem progressMenuItem;
    /**
     * Set once loading ends, success or not, so a menu created later hides the spinner at once.
     */
    private boolean feedLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsfeeds);

        //create the font for the text input
        fontPath = "fonts/Calibri.ttf";
        // tf is static so the static RSSHolder can read it without an activity reference; each
        // onCreate replaces it.
        tf = Typeface.createFromAsset(getAssets(), fontPath);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("News Feed");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bckgrd));

        // Loading starts before the options menu exists. If the task finishes first, hideProgressBar
        // finds no menu item and onCreateOptionsMenu hides it instead.
        LoadFeeds loading = new LoadFeeds();
        loading.execute();
        
        //track page
     	Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
     	t.setScreenName("NewsFeed");
     	t.send(new HitBuilders.AppViewBuilder().build());
        
        moPubView = (MoPubView) findViewById(R.id.nf_moPubView);
        moPubView.setAdUnitId(getResources().getString(R.string.mopub_misc_pages));
        moPubView.loadAd();
        
    }  

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_actions_newsfeed, menu);

        progressMenuItem = (SupportMenuItem) menu.findItem(R.id.action_news_feed);
        // The item's action view becomes the progress layout, which shows the loading spinner
        // until hideProgressBar clears it.
        MenuItemCompat.setActionView(progressMenuItem, R.layout.action_progressbar);
        if (feedLoaded) hideProgressBar();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so each selection counts as handled here.
        return true;
    }

    @Override
    protected void onDestroy(){
    	moPubView.destroy();
        super.onDestroy();	
        // Runs after super.onDestroy and walks the tree from the root layout to drop drawable
        // callbacks and child views.
        unbindDrawables(findViewById(R.id.nf_rl1));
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
     * Recurses into every child first, then empties the group; AdapterView is skipped because it
     * rejects removeAllViews with an UnsupportedOperationException.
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
    
	private void hideProgressBar() {
		feedLoaded = true;
		// Null when the feed finished loading before the options menu was created; the menu then
		// hides it when it is made.
		if (progressMenuItem != null) {
		    MenuItemCompat.setActionView(progressMenuItem, null);
		    progressMenuItem.setVisible(false);

		}
	}
    
    private void showToast(String toast) {  	
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }
    
    //Downloads and parses the RSS feed at the given url; returns null on failure
    private RSSFeed getFeed(String urltoRssFeed)
    {
        RSSFeed feed = null;
        try
        {
            // setup the url
            URL url = new URL(urltoRssFeed);
            // create the factory
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // create a parser
            SAXParser parser = factory.newSAXParser();

            // create the reader (scanner)
            XMLReader xmlreader = parser.getXMLReader();
            // never resolve external entities of the downloaded document
            xmlreader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // instantiate our handler
            RSSHandler theRSSHandler = new RSSHandler();
            // assign our handler
            xmlreader.setContentHandler(theRSSHandler);
            // get our data via the url class
            InputSource is = new InputSource(url.openStream());
            // perform the synchronous parse
            xmlreader.parse(is);
            is.getByteStream().close();
            // get the results - should be a fully populated RSSFeed instance, or null on error
            feed = theRSSHandler.getFeed();
        }

        catch (Exception ee)
        {
        	
        }
        return feed;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {
        // The details go in a Bundle stored under Intent.EXTRA_INTENT, so Webview must read them
        // from that key, with the keys link, title, date, summary and image.
        Intent itemintent = new Intent(this,	Webview.class);

        Bundle b = new Bundle();
        b.putString("link", feed.getItem(position).get_link());
        b.putString("title", feed.getItem(position).get_title());
        b.putString("date", feed.getItem(position).get_pubDate());
        b.putString("summary", feed.getItem(position).get_description());
        b.putString("image", feed.getItem(position).get_img());

        itemintent.putExtra(android.content.Intent.EXTRA_INTENT, b);

        startActivity(itemintent);
    }

    //async loader to download background data while waiting for the rest of the main UI
    public class LoadFeeds extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background step finishes.
         */
        boolean errorLoading = false;
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
                // getFeed returns null instead of throwing, so a failed download surfaces as a
                // NullPointerException from feed.getAllItem(), which sets errorLoading.
                feed = getFeed(feedLink);
                model = feed.getAllItem();
            }catch (Exception e) {
                errorLoading = true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Called on both success and failure, so the spinner never stays after loading ends.
            hideProgressBar();
            if (!errorLoading) {
                adapter = new RSSAdapter();
                ListView itemlist = (ListView)findViewById(R.id.nf_listView);
                try{
                    itemlist.setAdapter(adapter);
                    itemlist.setOnItemClickListener(NewsFeed.this);
                }catch (NullPointerException e) {
                    showToast("Problem obtaining news feeds!");
                }
            }else {
                showToast("Problem obtaining news feeds!");
            }
        }
    }

    class RSSAdapter extends ArrayAdapter<RSSItem>
    {
        public RSSAdapter()
        {
            // Wraps model as it is when the adapter is built, which after a successful load is the
            // feed's own list.
            super(NewsFeed.this, R.layout.news_item, model);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            RSSHolder rSS = null;
            // A recycled row already carries its RSSHolder in its tag, so only new rows are
            // inflated and looked up.
            if (row == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.news_item, parent, false);
                rSS = new RSSHolder(row);
                row.setTag(rSS);
            }
            else
            {
                rSS = (RSSHolder) row.getTag();
            }
            rSS.populateFrom(model.get(position), position);
            return (row);
        }
    }

    /**
     * Caches a row's three views so getView avoids repeated findViewById calls; static, so it uses
     * the static tf field.
     */
    static class RSSHolder
    {
        private TextView htitle = null;
        private TextView hdescription = null;
        private RelativeLayout rl = null;

        RSSHolder(View row)
        {
            htitle = (TextView) row.findViewById(R.id.ni_title);
            hdescription = (TextView)row.findViewById(R.id.ni_description);
            rl = (RelativeLayout) row.findViewById(R.id.ni_rl01);
        }

        void populateFrom(RSSItem i, int _pos)
        {
            htitle.setText(i.get_title());
            htitle.setTypeface(tf, Typeface.BOLD);

            // Only the first paragraph of the HTML description is shown, with its tags stripped by
            // Html.fromHtml; a description without one shows nothing.
            Document html = Jsoup.parse(i.get_description());
            if(i.get_description().contains("<p>")){
                hdescription.setText(Html.fromHtml(html.select("p").first().toString()).toString());
                hdescription.setTypeface(tf);
            }else{
                hdescription.setText("");
            }
            // Rows alternate backgrounds by position: 0, 2, 4 get list_background2 and 1, 3, 5 get
            // list_background.
            if((_pos%2) == 0){
                rl.setBackgroundResource(R.drawable.list_background2);
            }else{
                rl.setBackgroundResource(R.drawable.list_background);
            }
        }
    }
}
