package com.GalmeRex.Mixtapes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Streams one track for MusicPlayer, which stops and restarts this service for every track.
 * serviceArray is {mp3 URL, song, artist, album title, image link}. States go out on broadcastbuffer,
 * the position every second on seekprogress; play/pause and seek come in by broadcast, and the
 * notification's buttons send keyprevious, keypause and keynext to MusicPlayer.
 */
public class myPlayService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

	public static final String BROADCAST_ACTION = "com.SynAnk.MixHub.seekprogress";
	public static final String BROADCAST_BUFFER = "com.SynAnk.MixHub.broadcastbuffer";
	private static final int NOTIFICATION_ID_PLAY = 1;
	NotificationManager mNotificationManager;
	String ns = Context.NOTIFICATION_SERVICE;
	private MediaPlayer mediaPlayer;
	private final Handler handler = new Handler();
	private Intent seekIntent, bufferIntent;
	private int bufferPos = 0;
	private boolean prepared = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){
		mNotificationManager = (NotificationManager) getSystemService(ns);
		seekIntent = new Intent(BROADCAST_ACTION);
		bufferIntent = new Intent(BROADCAST_BUFFER);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		registerReceiver(brPlayButton, new IntentFilter("com.SynAnk.MixHub.sendplaybutton"));
		registerReceiver(brSeekBar, new IntentFilter("com.SynAnk.MixHub.sendseekbar"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String[] serviceArray = intent.getStringArrayExtra("serviceArray");

		// MusicPlayer answers 4 with its "no connection" toast and stops this service.
		if(!isOnline()){
			sendBufferBroadcast("4");
			return START_NOT_STICKY;
		}

		initNotification(serviceArray[1], serviceArray[2] + " - " + serviceArray[3]);

		sendBufferBroadcast("1");
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(serviceArray[0]);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			sendBufferBroadcast("5");
		}

		// Not sticky: a restart would come without serviceArray.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		handler.removeCallbacks(sendUpdatesToUI);
		if(prepared)
			mediaPlayer.stop();
		mediaPlayer.release();
		unregisterReceiver(brPlayButton);
		unregisterReceiver(brSeekBar);
		mNotificationManager.cancel(NOTIFICATION_ID_PLAY);
	}

	private boolean isOnline(){

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	private void initNotification(String nTitle, String nMessage){

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_action_download)
		.setContentTitle(nTitle)
		.setContentText(nMessage)
		.setOngoing(true)
		.addAction(android.R.drawable.ic_media_previous, "Previous", keyIntent("com.GalmeRex.Mixtapes.keyprevious"))
		.addAction(android.R.drawable.ic_media_pause, "Play/Pause", keyIntent("com.GalmeRex.Mixtapes.keypause"))
		.addAction(android.R.drawable.ic_media_next, "Next", keyIntent("com.GalmeRex.Mixtapes.keynext"));

		mNotificationManager.notify(NOTIFICATION_ID_PLAY, mBuilder.build());
	}

	// MusicPlayer's broadcastPause receives these; the intent stays inside the app.
	private PendingIntent keyIntent(String action){

		Intent keyIntent = new Intent(action).setPackage(getPackageName());
		return PendingIntent.getBroadcast(getApplicationContext(), 0, keyIntent, 0);
	}

	private void sendBufferBroadcast(String buffering){

		bufferIntent.putExtra("buffering", buffering);
		sendBroadcast(bufferIntent);
	}

	private Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			// MusicPlayer.updateUI parses all three extras as ints.
			seekIntent.putExtra("counter", String.valueOf(mediaPlayer.getCurrentPosition()));
			seekIntent.putExtra("mediamax", String.valueOf(mediaPlayer.getDuration()));
			seekIntent.putExtra("buffer_pos", String.valueOf(bufferPos));
			sendBroadcast(seekIntent);
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mediaPlayer.start();
		sendBufferBroadcast("0");
		handler.post(sendUpdatesToUI);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// MusicPlayer moves on to the next track, restarting this service.
		sendBufferBroadcast("3");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		handler.removeCallbacks(sendUpdatesToUI);
		sendBufferBroadcast("5");
		// true: handled, so onCompletion is not called as well.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			sendBufferBroadcast("1");
			return true;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			sendBufferBroadcast("0");
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPos = percent;
	}

	private BroadcastReceiver brPlayButton = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// btnPress 1 plays, 0 pauses; a missing extra reads as 0.
			switch (intent.getIntExtra("btnPress", 0)) {
			case 0:
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					sendBufferBroadcast("6");
				}
				break;
			case 1:
				if(prepared && !mediaPlayer.isPlaying()){
					mediaPlayer.start();
					sendBufferBroadcast("2");
				}
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver brSeekBar = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(prepared)
				mediaPlayer.seekTo(intent.getIntExtra("seekpos", 0));
		}
	};
}
