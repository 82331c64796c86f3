package com.GalmeRex.Mixtapes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TestAdapter extends ArrayAdapter<String>{

	Context context; 
	String [] _tracks;

	String trackNos, trackTitle, trackArtist;

	public TestAdapter(Context con, String[] objects) {
		super(con, R.layout.track_item, objects);
		context = con;
		_tracks = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row keeps its old background and texts, so every branch below sets them
		// again.
		if(row==null){
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row=inflater.inflate(R.layout.song_item, null);
		}
		
		RelativeLayout _ll = (RelativeLayout)row.findViewById(R.id.ti_rl01);
		
		TextView _nos = (TextView)row.findViewById(R.id.si_tvTrackNos);
		TextView _title = (TextView)row.findViewById(R.id.si_tvTrackTitle);
		TextView _artist = (TextView)row.findViewById(R.id.si_tvTrackArtist);

		// alternate row backgrounds
		if (position % 2 == 0)
			_ll.setBackgroundResource(R.drawable.list_background2);
		else
			_ll.setBackgroundResource(R.drawable.list_background);

		
		// Numbers start at 1, so position 0 shows "1 ".
		trackNos = String.valueOf(position+1) + " ";
		_nos.setText(trackNos);

		// entries of the form "artist - title"
		if (_tracks[position].contains(" - ")){
		// Splits on every " - ". For "A - B - C" the artist is "A" and the title is "B", and
		// anything after the second separator is not shown. For "A - " the title is empty.
		String [] s1 = _tracks[position].split(" - ", -1);
		trackTitle = s1[1].toString();
		_title.setText(trackTitle);
		trackArtist = s1[0];
		_artist.setText(trackArtist);
		}
		else {
			_title.setText(_tracks[position]);
			_artist.setText("");
		}

		return(row);

	}
}
