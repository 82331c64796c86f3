/*
 * Runs a mixtape download screen: it reads the album, the track URLs and names, and a checked flag
 * per track from the launching intent, then on a worker thread saves the album art and every
 * checked track into a per-album folder on external storage. Each file is split into byte ranges,
 * and each range is fetched by its own thread that writes into one RandomAccessFile. The part
 * thread that finishes last calls checkPartitions, which moves on from the cover to the first
 * track, from track to track through postDownload, and finally to completeDownload. The chain is
 * driven by shared state: downloadStage, partsDownloded, isCoverDownloading and the volatile
 * isDownloading, which a cancel clears. Progress goes both to the screen and out as broadcasts,
 * and when all is done a Millennial Media interstitial is shown, or an AdMob one as fallback.
 */
package com.GalmeRex.Mixtapes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.RequestListener;
import com.mopub.mobileads.MoPubView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.blinkenlights.jid3.ID3Exception;
import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.MediaFile;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

/**
 * Also acts as the Millennial Media request listener, so the overlay and fetch callbacks below
 * decide when the screen closes or falls back to AdMob.
 */
public class DownloadManager extends Activity implements RequestListener  {
	private static final String TAG = "DownloadManager";
	/**
	 * Action of the status broadcast. Its "status" extra is 1 on the closing paths that do not
	 * cancel (back key while idle, folder failure, ad overlay) and 2 when a running download is
	 * cancelled.
	 */
	public static final String BROADCAST_DOWNLOAD = "com.SynAnk.MixHub.downloadintent";
	/**
	 * Action of the progress broadcast, carrying "title" (the album) and "progress" text: a
	 * percentage with track position and name, or "Download Complete!".
	 */
	public static final String BROADCAST_DOWNLOAD_INFO = "com.SynAnk.MixHub.downloadinfointent";
	
    private TextView tvAlbum, tvArtist, tvSong, tvProgressMB, tvProgressPerc;
	private ProgressBar pbDownload;
	private Thread download;
	
	/**
	 * Built once in onCreate and reused, so each send overwrites the previous value under the same
	 * extra key.
	 */
	Intent downloadService, sendintDownload, sendintDownloadInfo; 
	
	/**
	 * Holds only the most recently started part thread; parts report back through checkPartitions
	 * rather than through this reference.
	 */
	private Thread httpDownloader;
	private static final int BUFFER_SIZE = 4096;
	/**
	 * Static, so the value is shared by all instances. downloadMedia sets it to 1 or 8 for each
	 * file before any part starts, and finished parts are counted against it.
	 */
	private static int numPartitions = 8;
	/**
	 * True while the current file is the album art; checkPartitions uses it to choose between
	 * starting the first track and postDownload.
	 */
	private boolean isCoverDownloading = false;

	/**
	 * downloadStage is the index of the track being fetched, written by whichever thread carries
	 * the chain; downloadMax is the track count set in downloadInProgress.
	 */
	private int downloadStage, downloadMax;
	/**
	 * Parts of the current file that have ended; reset in downloadMedia and incremented under the
	 * instance lock.
	 */
	private int partsDownloded = 0;
	/**
	 * Volatile because part threads poll it in their read loop while the UI thread clears it on
	 * cancel.
	 */
	private volatile boolean isDownloading = false;
	/**
	 * downloadOneshot makes preDownload skip unchecked tracks only on its first call;
	 * exitMainWhile is set once no checked track remains.
	 */
	private boolean downloadOneshot, exitMainWhile;

	/**
	 * Per-album folder; every file written or tagged must resolve inside it (see isInMusicPath).
	 */
	private File musicPath;
	
	private ImageView ivAlbumArt;
	// Mixtape release data
	private String dAlbum, dImgLink;
	/**
	 * Parallel arrays indexed by track, taken from the launching bundle.
	 */
	private String[] dmp3s, dSong, dArtist;
	private int numberOfTracks; 
	/**
	 * checkedItems[i] says whether track i is fetched; it is read for every index below
	 * dSong.length, so it must be at least that long.
	 */
	private boolean[] checkedItems;
	
	private MoPubView moPubView;
	private InterstitialAd admobInterstitial;
	
	long total = 0L;
	byte[] byteAlbumArtwork = null;
	
	 /**
	  * Reads the bundle first so the album name is known before the views are filled, then starts
	  * the service, views, analytics and ads, and only then starts the download.
	  */
	 @Override
     public void onCreate(Bundle icicle) {
         super.onCreate(icicle);

         setContentView(R.layout.download);
         // May call finish() when the bundle is missing; onCreate still runs on, which is why
         // downloadMix below is guarded by isFinishing().
         startIntent(); 
         
         try {
        	 // Start background download service
             downloadService = new Intent(DownloadManager.this, DownloadService.class);
             sendintDownload = new Intent(BROADCAST_DOWNLOAD);
             sendintDownloadInfo = new Intent(BROADCAST_DOWNLOAD_INFO);
         } catch(Exception e){}
     	try{
     		// A failure to start the service is only logged; the download screen carries on.
     		startService(downloadService);
        }catch(Exception e){
        	e.printStackTrace();
        }     	
        
        ivAlbumArt = (ImageView) findViewById(R.id.dld_ivCover);
        tvAlbum = (TextView) findViewById(R.id.dld_tvAlbum);
        tvArtist = (TextView) findViewById(R.id.dld_tvArtist);
        tvSong = (TextView) findViewById(R.id.dld_tvSong);
        
        tvProgressMB = (TextView) findViewById(R.id.dld_tvMB);
        tvProgressPerc = (TextView) findViewById(R.id.dld_tvPerc);
        pbDownload = (ProgressBar) findViewById(R.id.dld_pbDownload);
        
        tvAlbum.setText(dAlbum);
        tvProgressMB.setText("0 / 0 KB");
        tvProgressPerc.setText("0 %");

        Tracker t = ((Analytics) getApplication()).getTracker(
                Analytics.TrackerName.APP_TRACKER);
        t.setScreenName("Download");
        t.send(new HitBuilders.AppViewBuilder().build());
        
        moPubView = (MoPubView) findViewById(R.id.dld_moPubView);
        moPubView.setAdUnitId(getResources().getString(R.string.mopub_download_page));
        moPubView.loadAd();
        
        // LoadMixCover only shows the cover in the view; the image file itself is saved separately
        // by downloadAlbumCover.
        if (dImgLink != null){
        	LoadMixCover coverLoading = new LoadMixCover();
        	coverLoading.execute();
        }
        
        // Millennial Media interstitial
        fetchmMedia();
        
        if (!isFinishing()) downloadMix();
     
	 }
	 
	 @Override
	 protected void onPause() {
	     super.onPause();	     
	 }  	
	
	@Override
	 protected void onResume() {
	     super.onResume();   	
	 }
	
	 @Override
	    protected void onDestroy() {	    
	        super.onDestroy();
	        moPubView.destroy();
	    }
	 	
	/**
	 * Copies the album, the per-track arrays and the cover link from the bundle stored under
	 * Intent.EXTRA_INTENT; without that bundle the activity finishes.
	 */
	private void startIntent()
	{
		Intent startingIntent = getIntent();
		if(startingIntent != null) {
			Bundle b = startingIntent.getBundleExtra(Intent.EXTRA_INTENT);
			if(b == null) {
				finish();
			} else 
			{
				dAlbum = b.getString("album");
				numberOfTracks = b.getInt("numberOfTracks");	
				
				// Each array allocated here is replaced by the bundle's array on the next line, so
				// lengths follow the bundle, not numberOfTracks, and a missing key leaves the
				// field null.
				dmp3s = new String[numberOfTracks];
				dmp3s = b.getStringArray("trackmp3");
	
				checkedItems = new boolean[numberOfTracks];
				checkedItems = b.getBooleanArray("checked");
				
		        dArtist = new String[numberOfTracks];
		        dArtist = b.getStringArray("artist");
		        
		        dSong = new String[numberOfTracks];
		        dSong = b.getStringArray("songs");
		        
		        dImgLink = b.getString("imglink");				
			}
		} else {
			Toast.makeText(this, "Download error... Please try again!", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Back while idle sends status 1 and finishes, then still passes the key to the default
	 * handler. Back while downloading is consumed and asks for confirmation instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {    
			if (!isDownloading)
			{
				sendintDownload.putExtra("status", 1);
				sendBroadcast(sendintDownload);    								
	    		finish();
			}else
			{
				displayCloseDialog();
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Yes cancels and closes the screen; No only dismisses the dialog and leaves the download
	 * running.
	 */
	private void displayCloseDialog() 
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Done Downloading?")
		       .setCancelable(true)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   cancelDownload();
		        	   Log.i("dm.java", "log download: displayCloseDialog()");
		        	   finish();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void cancelDownload()
	{
		// The part threads stop writing and the chain of songs stops once this flag is cleared.
		isDownloading = false;
		Toast.makeText(this, "Download Cancelled!", Toast.LENGTH_LONG).show();	    	
    	
    	updateStorage();
    	sendintDownload.putExtra("status", 2);
		sendBroadcast(sendintDownload);
	}
	
	/**
	 * Removes %, #, *, parentheses, colon, space and slash to build the album folder name, so "My
	 * Tape: Vol. 2 (Live)" becomes "MyTapeVol.2Live". A null name throws NullPointerException,
	 * which downloadMix catches.
	 */
	private String strStrip(String _str)
	{
		_str = _str.replace("%", "");
		_str = _str.replace("#", "");
		_str = _str.replace("*", "");		  		
		_str = _str.replace(")", "");
		_str = _str.replace("(", "");
		_str = _str.replace(":", "");
		_str = _str.replace(" ", "");
		_str = _str.replace("/", "");
		
		return _str;
	}
	
	
	 /**
	  * Runs on the UI thread. It prepares MixHipHop/<stripped album> on external storage and
	  * starts the worker thread that drives the whole chain. isDownloading is set before that
	  * thread starts, because part threads write only while it is true.
	  */
	 private void downloadMix()
	 { 
		String state = Environment.getExternalStorageState(); 
	 	if (!Environment.MEDIA_MOUNTED.equals(state))
	 	{        
	      	Toast.makeText(DownloadManager.this, "Download cancelled. Please check SD Card!", Toast.LENGTH_SHORT).show();
	 	} else 
	 	{
	 		File mixhub = new File(Environment.getExternalStorageDirectory().getAbsolutePath() 
			        + File.separator + "MixHipHop");
	 		
	 		if(!mixhub.exists()) {
	 			// The result of mkdir is not checked here; the existence check on the album folder
	 			// below catches a failure.
	 			mixhub.mkdir();
		    } 
	 		try {
		 		// If dAlbum is null, the catch finishes the activity and musicPath stays null, so
		 		// the null check below also shows its toast.
		 		musicPath = new File(mixhub, strStrip(dAlbum));
		 	} catch (java.lang.NullPointerException e) {
			 	Toast.makeText(DownloadManager.this, "Download error... Please try again!", Toast.LENGTH_LONG).show();
		       	finish();
		    }
	 		
	 		if(musicPath == null) {
		 		Toast.makeText(DownloadManager.this, "Problem writing to SD card.. try again!", Toast.LENGTH_SHORT).show();
		    }else 
		    {
			 	    if(!musicPath.exists()) {
			 		    musicPath.mkdir();
			 	    } 
		       	if(!musicPath.exists()) {
		       		 Toast.makeText(DownloadManager.this, "Problem writing to SD card.. try again!", Toast.LENGTH_SHORT).show();
		        	 
		    		sendintDownload.putExtra("status", 1);
					sendBroadcast(sendintDownload); 
					finish();
		       	}else { 
		       		isDownloading = true;
		       		download = new Thread(){
			        	public void run() {
			        		downloadInProgress();
			        	}
			        };
			        download.start();	      
		       	}	        		
	     	}			
    
		}
	         
	  }	  
	 
	 	 
	/**
	 * Entry point of the worker thread: the cover is always attempted first. A null or bad cover
	 * link throws inside downloadMedia, whose catch moves straight on to the first track.
	 */
	private void downloadInProgress() 
	{
	    downloadStage = 0;
	    downloadMax = dArtist.length;	 
	    downloadAlbumCover();
	}
	
	/**
	 * Picks the track to fetch, shows its artist and position, then fetches it on the calling
	 * thread. Only the first call skips unchecked tracks itself; later stages arrive already
	 * advanced by postDownload.
	 */
	private void preDownload()
	{
		if (!downloadOneshot) 
		{			
			Log.i(TAG, "downloadOneshot: " + downloadOneshot);
			// Skip to the first checked song
			downloadStage = getDownloadStage(downloadStage);
		}
        
		// Copied into a final local so the UI runnable shows this track even if downloadStage
		// moves on before the runnable runs.
		final int stage = downloadStage;
		runOnUiThread(new Runnable() {
	         public void run() {
	        	 pbDownload.setProgress(0);        	 
		         pbDownload.setMax(100);
		                 
		         Log.i(TAG, "downloadStage: "+ downloadStage +"; dArtist.length: " + dArtist.length);
		         
		         tvArtist.setText(dArtist[stage]);
		         tvSong.setText("(" + (stage+1) +"/" + dSong.length +")  " + dSong[stage]);	         
			 }
		});			
		downloadInBackgorund();    	
	}	
	
	private void downloadInBackgorund(){
		try {
	         downloadMedia(dmp3s[downloadStage], dSong[downloadStage]+".mp3");
	     }catch (Exception e) {
	     }
	}
		
	/**
	 * Runs on the part thread that finished the track: it tags the file, then advances to the next
	 * checked track or completes. With checked = {true,false,true}, track 0 leads to stage 1,
	 * which getDownloadStage moves to 2. After track 2, stage 3 is past the end, so exitMainWhile
	 * is set and completeDownload runs.
	 */
	private void postDownload() 
	{
		// Files whose URL contains "music-host" are left untagged; these are also the ones fetched
		// in a single part.
		if (!dmp3s[downloadStage].contains("music-host"))
		{
			writeMetaData(dSong[downloadStage]+".mp3");
		}
		
		if (downloadStage >= downloadMax) {
			// Exit main loop
			exitMainWhile = true;
			
		}else {
			downloadStage = downloadStage+1;
			// Skip to the next checked song
			downloadStage = getDownloadStage(downloadStage);
	    }			
		
		if (!exitMainWhile && downloadStage<dArtist.length) {
			Log.i(TAG, "PostDownload call to preDownload");
			Log.i(TAG, "downloadStage: "+ downloadStage +"; dArtist.length" + dArtist.length );
			preDownload();
		} else {
			completeDownload();
		}
		
	}
	
	/**
	 * Scans and broadcasts completion before clearing isDownloading, then shows the finished state
	 * and an interstitial on the UI thread.
	 */
	private void completeDownload()
	{
		updateStorage();
		
		sendintDownloadInfo.putExtra("title", dAlbum);
		sendintDownloadInfo.putExtra("progress", "Download Complete!");
		sendBroadcast(sendintDownloadInfo);
		
	   	isDownloading = false;	   	
			
	   	runOnUiThread(new Runnable() {
	         public void run() {
	        	 tvSong.setText("Download Complete!");
	        	 displayInterstitial();
			 }
		});			
	}
	
	
	/**
	 * Returns the first index at or after the given one whose checkedItems entry is true, or
	 * checkedItems.length when none is left, in which case exitMainWhile is set. For
	 * {false,false,true} and start 0 it returns 2. It also sets downloadOneshot, so preDownload
	 * skips on its own only once.
	 */
	private int getDownloadStage(int _downloadStage)
	{
		int _stage = _downloadStage;
		boolean exitWhile = false;
		
		downloadOneshot =  true;
		
		while (!exitWhile)
		{
			if ( _stage < checkedItems.length)
			{
				if (!checkedItems[_stage])
				{
					_stage = _stage + 1;
					
				} else
				{
					exitWhile = true;
				}
			} else
			{
				exitWhile = true;
				exitMainWhile = exitWhile;	
			}
		}
		
		return _stage;
	}
	 	
	/**
	 * Acts only when every part of the current file has ended and the download was not cancelled,
	 * so after a cancel the chain goes no further. After the cover it starts the first track;
	 * after a track it hands over to postDownload.
	 */
	private void checkPartitions()
	 {
		if (partsDownloded == numPartitions && isDownloading)
		{
			if (isCoverDownloading){
	        	isCoverDownloading = false;
	        	Log.i("DownloadManager", "checkPartitions call to preDownload");
	        	Log.i(TAG, "downloadStage: "+ downloadStage +"; dArtist.length" + dArtist.length);
	        	preDownload();
			}else 
			{
				postDownload();
			}
	        
		}	
		
	}	

	/**
	 * Marks the cover as the current file, so downloadMedia uses one part and checkPartitions goes
	 * to preDownload afterwards. The image is saved as <album>.jpg in the album folder.
	 */
	private void downloadAlbumCover()
	{		
		isCoverDownloading = true;
		runOnUiThread(new Runnable() {
	         public void run() {
	        	 pbDownload.setProgress(0);        	 
		         pbDownload.setMax(100);
		         tvArtist.setText(dArtist[0]);
		         tvSong.setText("Downloading Album Art...");		        	 
			 }
		});			
    	try {
	         downloadMedia(dImgLink, dAlbum+".jpg");
	     }catch (Exception e) {
	     }    	
	 }
	 
	/**
	 * Asks the server for the length first, then splits 0 to length into numPartitions ranges,
	 * each fetched by its own thread. With length 800 and 8 parts, partition is 100 and the ranges
	 * are 0-100, 100-200 … 600-700, then 700-800. With one part the loop runs zero times and the
	 * single range is 0-800.
	 */
	private void downloadMedia(String fileURL, String fileName ) {
        int mFileLength, sByte, eByte, partition;
 
        try {
            URL mURL = new URL(fileURL);
            HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
            conn.setConnectTimeout(20000);
            HttpURLConnection.setFollowRedirects(true);
            conn.connect();
                     
            mFileLength = conn.getContentLength();
            
            int code = conn.getResponseCode()/ 100;  
            conn.disconnect();
            
            // Both counters are per file and reset before any part of this file starts. Every part
            // of the previous file has already counted itself by then, since only the last of them
            // leads to this call.
            partsDownloded = 0;
            totalBytes = 0;
            
            // Album art and links on our own host are fetched in one piece
            if ( isCoverDownloading )
            	numPartitions = 1;
            else
            {
            	if (dmp3s[downloadStage].contains("music-host"))
                	numPartitions = 1;
                else
                	numPartitions = 8;            	
            }
            
            partition = mFileLength / numPartitions;
            
            sByte = 0;
            eByte = partition;
            
    		Log.i("download.java", "start downloading...");
		    for (int i = 0; i < numPartitions-1; i++) { 	    	
		    	initHttpDownload(mURL, fileName, sByte, eByte, mFileLength, i);
		    	sByte = eByte;
		    	eByte = eByte+partition;
		    }  	
		    // The last range always ends at the full length and takes the remainder of the
		    // division: 805 bytes in 8 parts gives ranges of 100 and a last one of 700-805.
		    eByte = mFileLength;
		    initHttpDownload(mURL, fileName, sByte, eByte, mFileLength, 7);

        } catch (Exception e) {
        	 // error() is empty. The request failed before any part started, so no part will
        	 // count itself: the chain moves on here as if this file's parts had finished.
        	 error();
        	 partsDownloded = numPartitions;
        	 checkPartitions();
        }
        
       
    }
	
	private void error() {
	}
	
	private int totalBytes;
	/**
	 * Synchronized on the activity, the same lock part threads hold when counting themselves, so
	 * progress updates and counts never interleave.
	 */
	private synchronized void publishProgress(int bytesInChunk, final int mFileLength) {
		// This is called from every part thread of the current file, one at a time. totalBytes is
		// reset per file in downloadMedia.
		totalBytes += bytesInChunk;
        // calculate the percentage
        pbDownload.setProgress((int) (totalBytes * 100L / mFileLength));
        runOnUiThread(new Runnable() {
	         public void run() {
	     		// The runnable reads the field when it runs, so it may show a later total than
	     		// this call added; 250,000 of 1,000,000 shows "250 / 1000 KB".
	     		tvProgressMB.setText(totalBytes/1000 + " / " + mFileLength/1000 + " KB");
	     		tvProgressPerc.setText(((totalBytes * 100L) / mFileLength) + " %");
			}
        });
        
        // Sends progress only while downloading, so parts still ending after a cancel broadcast
        // nothing.
        if (isDownloading){
        	if (isCoverDownloading){
            	sendintDownloadInfo.putExtra("title", dAlbum);
            	sendintDownloadInfo.putExtra("progress", ((totalBytes * 100L) / mFileLength) + "% Album art");
            	sendBroadcast(sendintDownloadInfo);   		
        	}else
        	{
            	sendintDownloadInfo.putExtra("title", dAlbum);
            	sendintDownloadInfo.putExtra("progress", ((totalBytes * 100L) / mFileLength) + "% ("+ 
            			(downloadStage+1) +"/"+ dSong.length +") "+ dSong[downloadStage]);
            	sendBroadcast(sendintDownloadInfo);   		
        	}
        }    
    }   
	
	/**
	 * Starts one thread that fetches bytes startByte to endByte and writes them at the same offset
	 * in the target file, so parts may finish in any order.
	 */
	private void initHttpDownload( final URL httpURL, final String mFile, 
    	    final int startByte, final int endByte, final int mFileLength, final int partition) {
    	httpDownloader = new Thread() {
    		@Override
            public void run() {
    	        BufferedInputStream in = null;
    	        RandomAccessFile raf = null;
    	   
    	        try {
	    	        HttpURLConnection conn = (HttpURLConnection) httpURL.openConnection();
	            		
    	        	String byteRange = startByte+"-"+endByte;
	   			conn.setRequestProperty("Range", "bytes=" + byteRange);
	   			conn.connect();
	   			int code = conn.getResponseCode()/ 100; 
	   			// A server that ignores Range sends every part the whole file (200, not 206): the
	   			// part at offset 0 writes it all and the others write nothing.
	   			if (startByte > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
	   				conn.disconnect();
	   				return;
	   			}
	
	   			in = new BufferedInputStream(conn.getInputStream());       
	   			File target = new File(musicPath, mFile);
	   			// The name comes from track or album text. Writing is refused if the name resolves
	   			// outside the album folder, and that IOException is handled like any other failed
	   			// part.
	   			if (!isInMusicPath(target))
	   				throw new IOException("Invalid file name: " + mFile);
	   			raf = new RandomAccessFile(target, "rw");
	              
    	        raf.seek(startByte);
    	           
    	        byte[] data = new byte[BUFFER_SIZE];
    	        int numRead;
    	        
	    	    // isDownloading is checked for each chunk, so a cancel stops writing within one
	    	    // 4096-byte read. Progress is counted before the chunk is written.
	    	    while ((numRead = in.read(data, 0, BUFFER_SIZE)) != -1 && isDownloading) {
               		publishProgress(numRead, mFileLength);
    	            raf.write(data, 0, numRead);
    	        }
    	        	
    	    }catch (IOException e) {  
    	    	 error();       	
    	    } finally {   
    	    	if (raf != null) {
    	            	try { raf.close();} catch (IOException e) {}
    	            }
    	            if (in != null) {
    	            	try { in.close();} catch (IOException e) {}
    	            }
    	        	// Every part counts itself here in finally, even after an IOException. The
    	        	// thread that brings the count to numPartitions carries the chain forward, so
    	        	// later stages run on that part's thread and not on the UI thread. Count and
    	        	// check share one lock, so parts that end together lose no count and only one
    	        	// of them moves on.
    	        	synchronized (DownloadManager.this) {
    	        		partsDownloded = partsDownloded +1;
    	        		checkPartitions();
    	        	}
      	    	
    	     }        			
    	           
            }
        }; httpDownloader.start();
    }
	
	/**
	 * Writes an ID3v2.3 tag with the album, the current track's artist and title, a fixed comment
	 * and genre, and track number downloadStage+1. Unchecked tracks still count, so stage 2
	 * becomes track 3. The file is skipped if it resolves outside the album folder.
	 */
	private void writeMetaData( String name)
	{
		File oSourceFile = new File( musicPath + File.separator + name);
		try {
			if (!isInMusicPath(oSourceFile))
				return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		MediaFile oMediaFile = new MP3File(oSourceFile);
        ID3V2_3_0Tag oID3V2_3_0Tag = new ID3V2_3_0Tag();
        try {
			   oID3V2_3_0Tag.setAlbum(dAlbum);
			   oID3V2_3_0Tag.setArtist(dArtist[downloadStage]);
			   oID3V2_3_0Tag.setComment("Mix.HipHop - Where Mixtapes Live");
			   oID3V2_3_0Tag.setGenre("Hip-Hop/Rap");
			   oID3V2_3_0Tag.setTitle(dSong[downloadStage]);
			   oID3V2_3_0Tag.setTrackNumber(downloadStage+1);		             
		} catch (ID3Exception e) {
			   e.printStackTrace();
		}
		
		oMediaFile.setID3Tag(oID3V2_3_0Tag);

		try {
		   oMediaFile.sync();
		} catch (ID3Exception e) {
		   e.printStackTrace();
		}	
		try {		             
		   oMediaFile.sync();
		} catch (ID3Exception e) {
		   e.printStackTrace();
		}
	}
	
	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. The trailing separator
	 * keeps a sibling folder such as MixHipHop/Tape2 from matching MixHipHop/Tape.
	 */
	private boolean isInMusicPath(File file) throws IOException {
	    String base = musicPath.getCanonicalPath() + File.separator;
	    return file.getCanonicalPath().startsWith(base);
	}
	
	public static byte[] readFile(String file) throws IOException {
	    return readFile(new File(file));
	}
	 
	/**
	 * Reads a whole file into memory. A length that does not fit an int is rejected before
	 * allocating, and the file is closed in finally even when reading fails.
	 */
	public static byte[] readFile(File file) throws IOException {
	    // Open file
	    RandomAccessFile f = new RandomAccessFile(file, "r");
	    try {
	        // Get and check length
	        long longlength = f.length();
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
	
    /**
     * Asks the media scanner to index the .mp3 path of each checked track, with the path built the
     * same way as the download file name.
     */
    protected void updateStorage() {
	 
	    int j = 0;
	    for( j=0; j < dSong.length; j++) {
	        if (checkedItems[j]) {
	        	scanMedia(musicPath + File.separator + dSong[j] +".mp3");
	        }
	    }
    }
 
	
	private void scanMedia(String path) {	
	    File file = new File(path);
	    Uri uri = Uri.fromFile(file);	
	    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
	    sendBroadcast(scanFileIntent);
	}
	
	/**
	 * Returns true if any network from getAllNetworkInfo is CONNECTED, and false when the service
	 * or the list is missing.
	 */
	public boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
         if (connectivity != null) {
             NetworkInfo[] info = connectivity.getAllNetworkInfo();
             if (info != null) {
                 for (int i = 0; i < info.length; i++)
                     if (info[i].getState() == NetworkInfo.State.CONNECTED)
                         return true;
                     }
            }
            return false;
    }	

	/**
	 * Returns null for a malformed URL, a failed connection or data BitmapFactory cannot decode.
	 */
	private Bitmap downloadBitmap(String fileUrl)
	{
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
			conn.connect();
			InputStream is = conn.getInputStream();  
			bmImg = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			
		}
		return bmImg;
	}
	
		
	private MMInterstitial fetchAvailableDisplayInterstitial;
	/**
	 * Starts fetching the Millennial Media interstitial when the screen opens; this activity
	 * receives the result in requestCompleted or requestFailed.
	 */
	private void fetchmMedia(){
		fetchAvailableDisplayInterstitial = new MMInterstitial(this);
    	fetchAvailableDisplayInterstitial.setApid("YOUR_MM_APID"); 

    	fetchAvailableDisplayInterstitial.setListener(this);
		fetchAvailableDisplayInterstitial.fetch();    	
	}
	 
	/**
	 * Prefers a cached Millennial Media ad above Froyo, else an AdMob ad loaded after a Millennial
	 * failure; if neither is ready, nothing is shown. Short-circuiting means isAdAvailable is not
	 * called on Froyo or earlier.
	 */
	public void displayInterstitial() {		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && fetchAvailableDisplayInterstitial.isAdAvailable()) { 
		        fetchAvailableDisplayInterstitial.display();
		} else {
			if (admobInterstitial != null) {
				if (admobInterstitial.isLoaded()) {
					admobInterstitial.show();
				}
			}
		}

	}
	
	 /**
	  * Opening the overlay already sends status 1 and closes the screen; closing it does the same.
	  */
	 @Override  
	    public void MMAdOverlayLaunched( MMAd ad ) {
	        Log.i( "MMSDK", "Millennial Media Ad ("+ ad.getApid() + ") Overlay Launched" );
	        Log.i( "MMSDK", "Millennial Media Ad (" + ad.getApid() + ") Overlay closed" );
        	sendintDownload.putExtra("status", 1);
    		sendBroadcast(sendintDownload); 
        	finish();
	    }
	    @Override  
	    public void MMAdOverlayClosed( MMAd ad ) {
	        Log.i( "MMSDK", "Millennial Media Ad (" + ad.getApid() + ") Overlay closed" );
        	sendintDownload.putExtra("status", 1);
    		sendBroadcast(sendintDownload); 
        	finish();
	    }		
	    @Override
	    public void MMAdRequestIsCaching( MMAd ad ) {
	    	 Log.i( "MMSDK", "Millennial Media Ad (" + ad.getApid() + ") caching started" );
	    }    
	    @Override
	    public void onSingleTap( MMAd ad ) {
	        Log.i( "MMSDK", "Millennial Media Ad (" + ad.getApid() + ") single tap" );
	    }	    
	    @Override
		public void requestCompleted( MMAd mmAd ) { 
			Log.i( "MMSDK", "Millennial Media Ad (" + mmAd.getApid() + ") caching completed successfully." ); 
		} 
	
	    @Override
		public void requestFailed( MMAd mmAd, MMException e ) { 
			// Falls back to AdMob only when Play services is available; checkPlayServices may
			// itself finish the activity.
			Log.i( "MMSDK", String.format( "Millennial Media Ad (" + mmAd.getApid() + ") fetch request failed with error: %d %s.", e.getCode(), e.getMessage() ) ); 
			// Load AdMob interstitial instead
        	if (checkPlayServices())
        		loadAdImg();
		}
	    
	    
	    
	    /**
	     * Request code 0 with RESULT_CANCELED is handled as the Millennial overlay closing and
	     * ends the screen with status 1.
	     */
	    @Override
	    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
	        super.onActivityResult( requestCode, resultCode, data );
	        switch( requestCode ) {
	            case 0: { 
	                if( resultCode == RESULT_CANCELED ) {
	                	Log.i( "MMSDK", "Millennial Ad Overlay Closed" );
	 		        	sendintDownload.putExtra("status", 1);
	 					sendBroadcast(sendintDownload); 
	                	finish();
	                }
	                break;
	            }
	            default: {
	                break;
	            }
	        }
	    } 

	    /**
	     * The listener closes the screen both when the ad opens and when it closes. Load failures
	     * are ignored, so displayInterstitial then finds nothing loaded.
	     */
	    private void loadAdImg(){
	        admobInterstitial = new InterstitialAd(this);
	        admobInterstitial.setAdUnitId(getResources().getString(R.string.ADMOB_INTERSTITIAL_AD));
	        AdRequest adRequest_img = new AdRequest.Builder().build();
	        admobInterstitial.loadAd(adRequest_img);
	        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {           
	            @Override
	            public void onAdClosed() {
	                super.onAdClosed();
	                finish();
	            }
	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	                super.onAdFailedToLoad(errorCode);
	            }
	            @Override
	            public void onAdLeftApplication() {
	                super.onAdLeftApplication();
	            }
	            @Override
	            public void onAdLoaded() {
	                super.onAdLoaded();
	            }
	            @Override
	            public void onAdOpened() {
	                super.onAdOpened();
	                finish();
	            }
	        });
	    } 
	    
	    /**
	     * Loads the cover bitmap off the UI thread for display only. An OutOfMemoryError yields
	     * null, and onPostExecute then leaves the view unchanged.
	     */
	    private class LoadMixCover extends AsyncTask<Void, Void, Bitmap> {      
        protected Bitmap doInBackground(Void... arg0) {
        	Bitmap bg = null;
        	try {
        		bg = downloadBitmap(dImgLink);
        	} catch (java.lang.OutOfMemoryError e) {}        	
           	return bg;
        }
        
        protected void onPostExecute(Bitmap result) {
        	if (result != null)
        	{
        	    ivAlbumArt.setImageBitmap(result);
        	}
        }
        
    	}

	    
	    /**
	     * Returns true only on SUCCESS. A recoverable error just returns false; an unrecoverable
	     * one also finishes the activity.
	     */
	    private boolean checkPlayServices() {
	        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	        if (resultCode != ConnectionResult.SUCCESS) {
	            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	                Log.i(TAG, "This device is not supported.");
	                finish();
	            }
	            return false;
	        }
	        return true;
	    }
	    
}
