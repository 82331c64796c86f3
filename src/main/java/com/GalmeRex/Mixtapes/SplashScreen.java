package com.GalmeRex.Mixtapes;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import org.jsoup.nodes.Document;

public class SplashScreen extends ActionBarActivity {

	protected boolean _active = true;
	/**
	 * Time in milliseconds the splash stays up before MainMenu opens.
	 */
	protected int _splashTime = 2000;

	TextView tvJankApps=null, tvVersion=null;
	PackageInfo pInfo = null;

	private ActionBar actionBar;

	public Document html;
	public String url = "https://mixtapes.example/mixhiphop_data.html";

	public boolean networkErr = false, up_to_date = true;

	public int currCount=0;

	private Thread splashTread;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);

		// Get the action bar
		actionBar = this.getSupportActionBar();
		// Hide the action bar
		actionBar.hide();    //hide navigation (Action) bar
		actionBar.setDisplayShowTitleEnabled(false);	//hide activity title in action bar


		// get various GUI object
		tvJankApps    = (TextView) findViewById(R.id.spl_tvJank);
		tvVersion     = (TextView) findViewById(R.id.spl_tvVersion);

		// get application version name from AndroidManifest.xml
		try 
		{
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tvVersion.setText(" v" + pInfo.versionName + " ");
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			tvVersion.setText(" version not found ");
		}

		// Inside the anonymous Thread, this refers to the thread, so the activity is kept here for
		// the Intent.
		final SplashScreen screen = this;

		splashTread = new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// wait() needs the thread's own monitor. Nothing calls notify on it, so it
					// returns after _splashTime.
					synchronized(this)
					{
						// Wait given period of time
						wait(_splashTime);
					}
				} 
				catch(InterruptedException ex) 
				{
					// The finally block still runs after this return, so MainMenu is started even
					// when the wait is interrupted.
					return;
				}

				finally 
				{
					// run this code in any case when try block end, even on exception, unless
					// Back has already finished the splash
					if (!isFinishing())
					{
						finish();

						// call MainMenu
						Intent i = new Intent();
						i.setClass(screen, MainMenu.class);
						startActivity(i);				//start new activity
					}
				}
			}
		};

		splashTread.start();
	}


	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}



}
