/*
 * Shows download progress as a foreground notification, driven only by two broadcasts that stay
 * registered while the service lives. Info broadcasts carry a title and progress text. The first
 * one builds the notification and moves the service to the foreground, and later ones rewrite that
 * same notification. A status broadcast with value 1 or 2 removes the notification and stops the
 * service, and onDestroy then unregisters both receivers. The downloading flag decides between
 * building and updating.
 */
package com.GalmeRex.Mixtapes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class DownloadService extends Service {

	NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private static final int NOTIFICATION_ID_DOWNLOAD = 2;
	private Intent notificationIntent;
	private PendingIntent pi;
	private String nTitle;
	private String nMessage;
	String ns = Context.NOTIFICATION_SERVICE;
	/**
	 * Set by initNotification and cleared by cancelNotification; while it is false mBuilder may
	 * still be null, so updateNotification must not run then.
	 */
	private boolean downloading = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}
	
	@Override
	public void onCreate(){
		registerReceiver(brDownloadInfo, new IntentFilter("com.SynAnk.MixHub.downloadinfointent"));
		registerReceiver(brDownloadStatus, new IntentFilter("com.SynAnk.MixHub.downloadintent"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Sticky, so the system may recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		
		unregisterReceiver(brDownloadInfo);
		unregisterReceiver(brDownloadStatus);
	}

	private void initNotification(){
		
		mNotificationManager = (NotificationManager) getSystemService(ns);
		// REORDER_TO_FRONT brings an existing DownloadManager activity forward when the
		// notification is tapped, rather than stacking a new one.
		notificationIntent = new Intent(this, DownloadManager.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
		pi=PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_action_download)
		.setContentTitle(nTitle)
		.setContentText(nMessage)
		.setContentIntent(pi);
		
		startForeground(NOTIFICATION_ID_DOWNLOAD, mBuilder.build());
		downloading = true;
	}

	private void updateNotification(){
		
		mBuilder.setContentTitle(nTitle).setContentText(nMessage);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// Reusing NOTIFICATION_ID_DOWNLOAD replaces the foreground notification in place instead
		// of posting a second one.
		mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mBuilder.build());
	}

	private void cancelNotification(){

		downloading = false;
		// This is null when a status broadcast arrives before any info broadcast, because only
		// initNotification assigns it.
		if (mNotificationManager != null){
			
			mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
			
		}
		stopForeground(true);
		stopSelf();
	}

	private BroadcastReceiver brDownloadInfo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			nTitle = intent.getStringExtra("title");
			nMessage = intent.getStringExtra("progress");
			
			if(!downloading)
				initNotification();
			else
				updateNotification();
		}
	};
	
	private BroadcastReceiver brDownloadStatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status extra reads as 0 and falls to default, so the notification stays in
			// place.
			switch (intent.getIntExtra("status", 0)) {
			case 1:
				cancelNotification();
				break;
			case 2:
				cancelNotification();
				break;				
			default:
				break;
			}
		}
	};
}
