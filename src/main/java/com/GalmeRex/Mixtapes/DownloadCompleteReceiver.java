/*
 * Handles a DownloadManager completion broadcast by looking up the finished download's id in
 * DBDownloadRefs, where Download stored album, title, artist, track number and source code. For
 * sources other than "jankmixtape" it writes ID3 v2.3 tags and the album cover into the mp3 on a
 * background thread. It then asks the media scanner to re-index the file. The matching row is
 * deleted whether or not tags were written, and ids with no row, such as the cover-art download,
 * are ignored.
 */
package com.GalmeRex.Mixtapes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;

import com.beaglebuddy.id3.enums.PictureType;
import com.beaglebuddy.mp3.MP3;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.blinkenlights.jid3.ID3Exception;
import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.MediaFile;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	// Mp3 Variables
	private String album,
	 song,
	 artist,
	 track_num,
	 album_code;

	private DBDownloadRefs mDBDownloadRef;
    private Cursor mCursor;
    private boolean dbError;
    byte[] byteAlbumArtwork = null;
    
    Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;
		
		// Defaults to -1 when the broadcast carries no id; that value matches no stored row.
		long ref = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		
		
    	mDBDownloadRef = new DBDownloadRefs(context);
       
    
        try {
        	mDBDownloadRef.open();

        } catch (SQLiteException e){
        	dbError = true;
        }
        
        if(!dbError){
        
	        mCursor = mDBDownloadRef.query(String.valueOf(ref), "refID");
			
			if(mCursor.getCount() != 0){
				
				if (mCursor.moveToFirst()) {
					// If several rows share one id, the last row's values win.
					do {
        	    		
        	    		album = mCursor.getString(1);
        	    		song = mCursor.getString(2);
        	    		artist = mCursor.getString(3);
        	    		track_num = mCursor.getString(4);
        	    		album_code = mCursor.getString(5);
        				
        			} while (mCursor.moveToNext());
				}
				
				//Write Meta Data Tags to File
				
				if(!album_code.equals("jankmixtape")){
					// Tag writing runs off the receiver's thread, and any NullPointerException
					// inside it is swallowed.
					new Thread() {
						   public void run() {
						    
						    try{
								//Write Meta Tag
								writeMetaData();
						    } catch (NullPointerException e) {
				
						    }
						   }
						  }.start();
				}
				// deleteTrackfromDB also closes the helper when it is open.
				deleteTrackfromDB(String.valueOf(ref));
			}
			mCursor.close();
        }
        
        if (mDBDownloadRef.isOpen()) {
			mDBDownloadRef.close();
		}

	}
	
	private String remAlphaDigits(String _str){
		return _str.replaceAll("[^\\p{Alpha}\\p{Digit}]+", "");
	}
	
	private boolean isInsideFolder(File base, File file){
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e){
			return false;
		}
	}
	
	/*
	 * Write Meta Data to downloaded mp3 files
	 */
	private void writeMetaData(){
	
		// Rebuilds the folder Download created: the letters and digits of the album name under
		// MixHipHop.
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MixHipHop/" + remAlphaDigits(album) + "/";
		File oSourceFile = new File(filepath + song + ".mp3");
		// Same containment check as in Download, so a song name that escapes the folder writes
		// nothing.
		if(!isInsideFolder(new File(filepath), oSourceFile)){
			return;
		}
		MediaFile oMediaFile = new MP3File(oSourceFile);

		ID3V2_3_0Tag oID3V2_3_0Tag = new ID3V2_3_0Tag();

		try {
			oID3V2_3_0Tag.setAlbum(album);
			oID3V2_3_0Tag.setArtist(artist);
			oID3V2_3_0Tag.setComment("Mix.HipHop - Where Mixtapes Live");
			oID3V2_3_0Tag.setGenre("Hip-Hop/Rap");
			// track_num is the 1-based position stored by Download, e.g. "3" becomes track 3.
			oID3V2_3_0Tag.setTrackNumber(Integer.parseInt(track_num));
			oID3V2_3_0Tag.setTitle(song);
		} catch (ID3Exception e1) {
			e1.printStackTrace();
		}
		
		oMediaFile.setID3Tag(oID3V2_3_0Tag);
		
		try {
			oMediaFile.sync();
		} catch (ID3Exception e) {
			e.printStackTrace();
		}
		
		File _file = new File(filepath + song + ".mp3");
		
		if(_file.exists()){
			//write Album Art
			try {
				 MP3 mp3 = new MP3(filepath + song + ".mp3");
				 // After the jid3 tags are synced, a second tag library embeds coverart.jpeg from
				 // the same folder as the front cover.
				 mp3.setPicture(PictureType.FRONT_COVER, new File(filepath + "coverart.jpeg"));
				 mp3.save();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		//Re-Scan file, so that the meta data can be read
		File file = new File(filepath + song + ".mp3");
		Uri uri = Uri.fromFile(file);
		// The media scan broadcast lets media apps read the new tags.
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		mContext.sendBroadcast(scanFileIntent);

	}
	
	   public static byte[] readFile(String file) throws IOException {
	        return readFile(new File(file));
	    }

	public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // The cast truncates lengths beyond Integer.MAX_VALUE, and a mismatch means the file
            // cannot fit in one array. A 3 GB file, for example, gives a different int and throws.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }
	
	private void deleteTrackfromDB(String _ref){
		
		//Delete track from DB
		mDBDownloadRef.removeEntry(_ref);
		
		if (mDBDownloadRef.isOpen()) {
			mDBDownloadRef.close();
		}
	}
	
}
