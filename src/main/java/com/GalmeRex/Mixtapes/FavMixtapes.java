/*
 * Lists saved favourite mixtapes from a local database and lets the user sort, open or delete
 * them. onCreate opens the database adapter, copies every row into mixes through populateList, and
 * binds a MixAdapter whose rows are drawn from mixes. Sorting and deleting both rebuild mixes from
 * a fresh cursor and then call updateListView to refill the adapter, so mixes and the adapter must
 * change together. Tapping a row opens TrackListing with that mixtape's fields in a bundle, but
 * only while some network is connected.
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

public class FavMixtapes extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	MyDBAdapter mDBAdapter;
	ListView lvFavMixtape;
	List<MixtapeItem> mixList;
	MixtapeList mixes;
	Cursor mCursor;
	MixAdapter mListAdapter;
	/**
	 * Set when open() throws; the sort menu checks it so it never reaches the unset adapter.
	 */
	boolean dbErr = false;
	private MoPubView moPubView;

	//****Font Stuff****
	private Typeface tf;
	private String fontPath;	

	//action bar
	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favmixtape);

		//****Font Stuff****
		fontPath = "fonts/Calibri.ttf";
		// The typeface is loaded once here and applied to every row in populateFrom, so a font is
		// not loaded per row.
		tf = Typeface.createFromAsset(getAssets(), fontPath);

		//action bar
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Fav Mixtapes");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bckgrd));
		
		lvFavMixtape = (ListView) findViewById(R.id.fm_listView);
		mDBAdapter = new MyDBAdapter(this);
		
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
			mixList = mixes.getAllItem();
			mListAdapter = new MixAdapter(mixList);
			lvFavMixtape.setAdapter(mListAdapter);
			lvFavMixtape.setOnItemClickListener(this);
			lvFavMixtape.setOnItemLongClickListener(this);
		}	
		
		//Analytics
		Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
		t.setScreenName("FavoriteMixtape");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		moPubView = (MoPubView) findViewById(R.id.fm_moPubView);
		moPubView.setAdUnitId(getResources().getString(R.string.mopub_misc_pages));
		moPubView.loadAd();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		MenuInflater productmenu = getMenuInflater();
		productmenu.inflate(R.menu.main_actions_favmixtapes, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		int id = item.getItemId();

		if (id == android.R.id.home){
			// The home arrow finishes this activity instead of navigating to a parent.
			finish();
		}else if(id == R.id.action_sort && !dbErr){
			initSortDialog();
		}
		// Every menu item counts as handled, including ones that matched nothing.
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

		// Columns are read by index: 0 key id, 1 title, 2 DJ, 3 image link, 4 mix link. A change
		// to the query's column order would shift these fields.
		mCursor = mDBAdapter.getAllEntries();
		mixes = new MixtapeList();

		// moveToFirst returns false for an empty table, so mixes stays empty and no row is read.
		if (mCursor.moveToFirst()){
			do{
				MixtapeItem _item = new MixtapeItem();
				_item.set_title(mCursor.getString(1));
				_item.set_Dj(mCursor.getString(2));
				_item.set_Image_Link(mCursor.getString(3));
				_item.set_mix_Link(mCursor.getString(4));
				_item.set_keyID(mCursor.getLong(0));
				mixes.additem(_item);
			}while (mCursor.moveToNext());
		}
		// The items already hold copies of the column values, so the cursor can close at once.
		mCursor.close();
	}
	
	private void sortList(String _sortBy){
		
		// Uses the same column mapping as populateList, but the rows come from sort with "dj" or
		// "title" as passed by initSortDialog.
		mCursor = mDBAdapter.sort(_sortBy);
		mixes = new MixtapeList();

		if (mCursor.moveToFirst()){
			do{
				MixtapeItem _item = new MixtapeItem();
				_item.set_title(mCursor.getString(1));
				_item.set_Dj(mCursor.getString(2));
				_item.set_Image_Link(mCursor.getString(3));
				_item.set_mix_Link(mCursor.getString(4));
				_item.set_keyID(mCursor.getLong(0));
				mixes.additem(_item);
			}while (mCursor.moveToNext());
		}
		mCursor.close();
		
		// sortList refreshes the view itself, whereas callers of populateList call updateListView
		// on their own.
		updateListView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isOnline()){
			Intent itemintent = new Intent(FavMixtapes.this, TrackListing.class);

			Bundle b = new Bundle();
			// position indexes mixes, which matches the shown list because updateListView refills
			// the adapter from mixes after each rebuild.
			b.putString("link", mixes.getItem(position).get_mix_Link());
			b.putString("dj", mixes.getItem(position).get_Dj());
			b.putString("title", mixes.getItem(position).get_title());
			b.putString("imglink", mixes.getItem(position).get_Image_Link());

			// The activity also receives the cleaned title from parseTitle, separate from the raw
			// title above.
			b.putString("albumTitle", parseTitle(mixes.getItem(position).get_title()));

			// The whole bundle travels as one extra under EXTRA_INTENT, so the receiving activity
			// must read it back as a Bundle under that key.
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
		Toast.makeText(this, "' "+mixes.getItem(position).get_title() + " ' deleted!", Toast.LENGTH_SHORT).show();
		// The row is removed by its database key, not by its position. The whole list is then
		// re-read so that later positions close the gap.
		mDBAdapter.removeEntry(mixes.getItem(position).get_keyID());
		populateList();
		updateListView();

		// Returning true consumes the long press, so onItemClick does not also fire for it.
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
	
	private void initSortDialog(){
		
		String[] sortList = {"Sort by DJ", "Sort by Mixtapes"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(sortList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is the index into the sortList array: 0 sorts by DJ and 1 by title; the
				// dialog is dismissed either way.
				switch(which){
				case 0:					
					sortList("dj");
					
					break;

				case 1:					
					sortList("title");
					break;
					
				}//eof switch

				dialog.dismiss();
			}
		});

		builder.create().show();
		
	}
	
	private void updateListView() {

		mixList = mixes.getAllItem();
		// Clearing and re-adding through the adapter keeps the ListView bound to the same adapter,
		// and notifyDataSetChanged then redraws it.
		mListAdapter.clear();
		for (MixtapeItem m : mixList) {
			mListAdapter.add(m);
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	// Custom List Adapter
	class MixAdapter extends ArrayAdapter<MixtapeItem> {

		public MixAdapter(List<MixtapeItem> mixList) {
			super(FavMixtapes.this, R.layout.item, mixList);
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
			// Rows are read from mixes by position rather than from the adapter's own items, so
			// both must hold the same order.
			mixHolder.populateFrom(mixes.getItem(position), position);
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

			void populateFrom(MixtapeItem i, int _pos) {
				
				// Text, fonts and background are set on every bind because a recycled row may
				// still carry another position's values. Even positions use list_background2 and
				// odd ones list_background, so neighbouring rows alternate.
				_dj.setText(i.get_Dj());				
				_title.setText(i.get_title());
				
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
		// Returns true as soon as any network reports CONNECTED. It returns false when the
		// connectivity service or its network array is null, or when none of the networks is
		// connected.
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
	
	private String parseTitle(String _title){
		
		String mixtape = _title;
		
		// At most one tag is removed; if both appear in a title, only "(New Today)" goes.
		if (mixtape.contains("(New Today)"))
			mixtape = mixtape.replace("(New Today)", "");
		else if (mixtape.contains("(New)"))
			mixtape = mixtape.replace("(New)", "");
		
		// Keeps only the text between the first and second " - ". For example, "DJ X - Summer Heat
		// (New)" becomes "DJ X - Summer Heat " and then "Summer Heat ", with the trailing space
		// kept.
		if (mixtape.contains(" - "))
			mixtape = mixtape.split(" - ")[1];
				
		return mixtape;
	}

}
