/*
 * Lists saved favourite tracks from a second local database and lets the user sort, play or delete
 * them. populateList or sortList rebuilds tracks from a cursor, and updateListView then points
 * trackList at the new list and refills the adapter from it. Tapping a row while a network is
 * connected packs every listed track into parallel arrays and opens MusicPlayer at the tapped
 * position in favourites mode. The adapter draws its rows from tracks by position, so tracks,
 * trackList and the adapter must stay in step.
 */
package com.GalmeRex.Mixtapes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.util.List;

public class FavTracks extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	MyDBAdapter2 mDBAdapter;
	ListView lvFavTracks;
	List<TrackItem> trackList;
	ItemList tracks;
	Cursor mCursor;
	MixAdapter mListAdapter;
	/**
	 * Set when open() throws; the sort menu checks it so sorting never reaches the unset adapter.
	 */
	boolean dbErr = false;
	private MoPubView moPubView;

	//****Font Stuff****
	private Typeface tf;
	private String fontPath;

	//action bar
	private ActionBar actionBar;
	
	//track data handed to the music player
	String[] _trackTitle;
	/**
	 * These are parallel arrays: index i in each one describes the same track, filled in trackList
	 * order by onItemClick.
	 */
	String[] _trackmp3;
	String[] _artist;
	String[] _songs;
	String[] _imgLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favtracks);

		//****Font Stuff****
		fontPath = "fonts/Calibri.ttf";
		tf = Typeface.createFromAsset(getAssets(), fontPath);

		//action bar
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Fav Tracks");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bckgrd));
		
		lvFavTracks = (ListView) findViewById(R.id.ft_listView);
		mDBAdapter = new MyDBAdapter2(this);

		try{
			mDBAdapter.open();
		}catch(SQLiteException e){
			//database is locked by thread or other error
			dbErr = true;
			Toast.makeText(this,"Problem accessing database", Toast.LENGTH_SHORT).show();
		}
		// The list, adapter and listeners exist only when the database opened. sortList and
		// updateListView rely on mListAdapter being set, so the sort menu does nothing without it.
		if (!dbErr){
			populateList();

			// getAllItem returns the tracks object's own Vector, and the adapter is built on that
			// same list.
			trackList = tracks.getAllItem();
			mListAdapter = new MixAdapter(trackList);

			lvFavTracks.setAdapter(mListAdapter);
			lvFavTracks.setOnItemClickListener(this);
			lvFavTracks.setOnItemLongClickListener(this);
		}
		//Analytics
		Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
		t.setScreenName("FavoriteTracks");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		moPubView = (MoPubView) findViewById(R.id.ft_moPubView);
		moPubView.setAdUnitId(getResources().getString(R.string.mopub_misc_pages));
		moPubView.loadAd();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		MenuInflater productmenu = getMenuInflater();
		// The menu resource from the mixtape screen is reused here; its sort item opens the track
		// sort dialog.
		productmenu.inflate(R.menu.main_actions_favmixtapes, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		int id = item.getItemId();

		if (id == android.R.id.home){
			finish();
		}else if(id == R.id.action_sort && !dbErr){
			sortTracksDialog();
		}
		return true;
	}

	@Override
	protected void onDestroy(){
		moPubView.destroy();
		super.onDestroy();
		mDBAdapter.close();
	}

	@Override
	protected void onResume() {	
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void populateList(){

		// Columns are read by index: 0 key id, 1 song, 2 artist, 3 album, 4 image link, 5 track
		// link. Reordering the query's columns would misassign these fields.
		mCursor = mDBAdapter.getAllEntries();
		tracks = new ItemList();

		// An empty table makes moveToFirst return false, which leaves tracks empty.
		if (mCursor.moveToFirst()){
			do{
				TrackItem _item = new TrackItem();
				_item.set_song(mCursor.getString(1));
				_item.set_artist(mCursor.getString(2));
				_item.set_album(mCursor.getString(3));
				_item.set_Image_Link(mCursor.getString(4));
				_item.set_Link(mCursor.getString(5));				
				_item.set_keyID(mCursor.getLong(0));
				tracks.additem(_item);
			}while (mCursor.moveToNext());
		}
		mCursor.close();
	}
	
	private void sortList(String _sortBy){
		
		// The rows come back from sort using the key "artist" or "song", as chosen in
		// sortTracksDialog, and keep the same column mapping as populateList.
		mCursor = mDBAdapter.sort(_sortBy);
		tracks = new ItemList();

		if (mCursor.moveToFirst()){
			do{
				TrackItem _item = new TrackItem();
				_item.set_song(mCursor.getString(1));
				_item.set_artist(mCursor.getString(2));
				_item.set_album(mCursor.getString(3));
				_item.set_Image_Link(mCursor.getString(4));
				_item.set_Link(mCursor.getString(5));				
				_item.set_keyID(mCursor.getLong(0));
				tracks.additem(_item);
			}while (mCursor.moveToNext());
		}
		mCursor.close();
		
		updateListView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isOnline()){
			Intent itemintent = new Intent(FavTracks.this, MusicPlayer.class);

			// Each array is sized to the whole list, so the player receives every favourite and
			// not only the tapped one; position tells it which track to start at.
			_trackTitle = new String[trackList.size()];
			_trackmp3 = new String[trackList.size()];
			_artist = new String[trackList.size()];
			_songs = new String[trackList.size()];
			_imgLink = new String[trackList.size()];

			for(int i = 0; i < trackList.size(); i++){

				// The display title joins song and artist, so song "Intro" by artist "Ace" gives
				// "Intro - Ace".
				_trackTitle[i] = trackList.get(i).get_song() + " - " + trackList.get(i).get_artist();
				_trackmp3[i] = trackList.get(i).get_Link();
				_artist[i] = trackList.get(i).get_artist();
				_songs[i] = trackList.get(i).get_song();
				_imgLink[i] = trackList.get(i).get_Image_Link();

			}

			Bundle b = new Bundle();
			b.putStringArray("trackTitle", _trackTitle);
			b.putStringArray("trackmp3", _trackmp3);
			b.putStringArray("artist", _artist);
			b.putStringArray("songs", _songs);
			b.putInt("position", position);
			// numberOfTracks equals the length of each array above.
			b.putInt("numberOfTracks", trackList.size());

			// These single-track fields come from tracks while the arrays come from trackList;
			// updateListView reassigns trackList from tracks, so both hold the same order. The
			// album goes under "title".
			b.putString("dj", tracks.getItem(position).get_artist());
			b.putString("title", tracks.getItem(position).get_album());
			b.putString("imglink", "dummy");
			b.putString("link", tracks.getItem(position).get_Link());

			// favImgLink holds one image link per track, with the same indexes as the other
			// arrays.
			b.putStringArray("favImgLink", _imgLink);
			b.putBoolean("favmode", true);		

			itemintent.putExtra (Intent.EXTRA_INTENT,b);
			startActivity(itemintent);
			
		}else{
			Toast.makeText(this,"No Internet Connection!",Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// fires only when the user long presses list item
		Toast.makeText(this, "' "+tracks.getItem(position).get_song() + " - " 
				+ tracks.getItem(position).get_artist() + " ' deleted!", Toast.LENGTH_SHORT).show();
		// The track is deleted by its database key, and the list is then re-read so that positions
		// stay contiguous.
		mDBAdapter.removeEntry(tracks.getItem(position).get_keyID());
		populateList();
		updateListView();

		// Returning true consumes the long press so that no click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {		
		int id = v.getId();
		switch(id){

		default:
			break;
		}
	}
	
	private void sortTracksDialog(){
		
		String[] sortList = {"Sort by Artist", "Sort by Songs"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(sortList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is the dialog row index: 0 sorts by artist and 1 by song, and the dialog
				// closes in both cases.
				switch(which){
				
				case 0:
					sortList("artist");
					break;
					
				case 1:
					sortList("song");
					break;
				}
				dialog.dismiss();
			}
		});
		
		builder.create().show();
		
	}

	private void updateListView() {

		trackList = tracks.getAllItem();
		// The adapter is emptied and refilled in place, so the ListView keeps the same adapter;
		// notifyDataSetChanged then triggers the redraw.
		mListAdapter.clear();
		for (TrackItem m : trackList) {
			mListAdapter.add(m);
		}
		mListAdapter.notifyDataSetChanged();
	}

	// Custom List Adapter
	class MixAdapter extends ArrayAdapter<TrackItem> {

		public MixAdapter(List<TrackItem> trackList) {
			super(FavTracks.this, R.layout.item, trackList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			MixHolder mixHolder = null;

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.item, parent, false);				
				mixHolder = new MixHolder(row);
				row.setTag(mixHolder);

			} else {
				mixHolder = (MixHolder) row.getTag();
			}
			// Rows come from tracks by position, not from the adapter's items, so the two must
			// stay in the same order.
			mixHolder.populateFrom(tracks.getItem(position), position);
			return (row);
		}

		private class MixHolder {

			private TextView _dj = null;
			private TextView _title = null;
			private RelativeLayout rl = null;

			MixHolder(View row) {
				_dj = (TextView) row.findViewById(R.id.item_tvDj);				
				_title = (TextView) row.findViewById(R.id.item_tvMixtape);
				rl = (RelativeLayout) row.findViewById(R.id.item_rl01);
			}

			void populateFrom(TrackItem i, int _pos) {
				// The artist fills the DJ view and the song fills the title view. Everything is
				// reset on each bind because rows are recycled, and the background alternates by
				// even or odd position.
				_dj.setText(i.get_artist());				
				_title.setText(i.get_song());

				//****Font Stuff****
				_title.setTypeface(tf, Typeface.BOLD);
				_dj.setTypeface(tf);				

				//****For alternate colours of list items****
				if (_pos % 2 == 0){ rl.setBackgroundResource(R.drawable.list_background2);
				}else{ rl.setBackgroundResource(R.drawable.list_background);}								
			}			
		} //end MixHolder class
	} //End Custom Adapter

	/*
	 * isOnline - Check if there is a NetworkConnection
	 * @return boolean
	 */
	public boolean isOnline() {
		// Any single network in the CONNECTED state is enough to return true. A null connectivity
		// service or a null network array gives false.
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null){
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null){
				for(int i=0;i<ni.length;i++){
					if(ni[i].getState()==NetworkInfo.State.CONNECTED)
						return true;
				}
			}			
		}
		return false;
	}

}
