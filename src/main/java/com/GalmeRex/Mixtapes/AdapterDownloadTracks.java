/*
 * Renders each download-list row from an "Artist - Title" string. Each row shows its 1-based
 * number, the split title and artist, an alternating background and a download icon whose
 * visibility follows the shared checked array. The adapter holds that boolean array by reference,
 * so the owning screen flips entries and calls notifyDataSetChanged to redraw.
 */
package com.GalmeRex.Mixtapes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdapterDownloadTracks extends ArrayAdapter<String> {
	
	/**
	 * Scratch fields overwritten on every getView call; they hold only the last row drawn.
	 */
	String trackNos,
	 trackTitle,
	 trackArtist;
	
	String[] _tracks;
	Context context;
	/**
	 * Must be at least as long as the track array, because getView indexes it by position.
	 */
	boolean[] _checked;

	
	public AdapterDownloadTracks(Context con, String[] objects, boolean[] checked) {
		super(con, R.layout.track_item, objects);
		this.context = con;
		this._tracks = objects;
		this._checked = checked;

	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled rows are reused as they are; only new rows are inflated.
		if (convertView == null){
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.download_item, null);
        }
		
		RelativeLayout _ll = (RelativeLayout) convertView.findViewById(R.id.di_rl01);
		TextView _nos = (TextView) convertView.findViewById(R.id.di_tvTrackNos);
		TextView _title = (TextView) convertView.findViewById(R.id.di_tvTrackTitle);
		TextView _artist = (TextView) convertView.findViewById(R.id.di_tvTrackArtist);
		ImageView _download = (ImageView) convertView.findViewById(R.id.di_ivDownload);
		
		// Even positions (0, 2, ...) get list_background2 and odd ones list_background, giving
		// striped rows.
		if(position%2 == 0){
			_ll.setBackgroundResource(R.drawable.list_background2);
		} else {
			_ll.setBackgroundResource(R.drawable.list_background);
		}
		
		if(_checked[position]){
			_download.setVisibility(View.VISIBLE);
		} else {
			_download.setVisibility(View.INVISIBLE);
		}
		
		// Position is 0-based, so row 0 shows "1 ".
		trackNos = (position+1) + " ";
		_nos.setText(trackNos);
		
		// Entries are formatted as "Artist - Title"
		String[] parts = _tracks[position].split(" - ");
		
		// Each entry must contain " - ". Without a separator, parts has one element and parts[1]
		// throws. Text after a second " - " is dropped, e.g. "A - B - C" shows title "B".
		trackTitle = parts[1].toString();
		_title.setText(trackTitle);
		
		trackArtist = parts[0];
		_artist.setText(trackArtist);
		
		return convertView;
	}
	
	

}
