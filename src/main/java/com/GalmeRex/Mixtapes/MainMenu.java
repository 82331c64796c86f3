/*
 * Runs the app's start screen: a fixed list of menu labels is drawn by an inner ArrayAdapter with
 * a custom font and a per-label icon, and the position of a tapped row decides whether to open an
 * activity or start an outside action such as email, the store page, a share chooser or a web
 * page. On creation it also checks Play Services. When no usable push registration ID is stored,
 * it registers on a background task, reports the ID through ServerUtilities and saves it in
 * private preferences together with the current version code. getRegistrationId and
 * storeRegistrationId share that preferences file and key pair, so a stored ID counts only while
 * the saved version code matches the running one.
 */
package com.GalmeRex.Mixtapes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class MainMenu extends ActionBarActivity implements AdapterView.OnItemClickListener {
    private ActionBar actionBar;
    private Typeface tf;
    private String fontPath;
    private ListView lv;
    private MenuAdapter mMenuAdapter;

    /**
     * Order matters: onItemClick maps positions 0 to 9 to actions by index, and populateFrom picks
     * icons by exact label text, so reordering or renaming entries here needs matching changes in
     * both places.
     */
    private String[] menuList = {"Browse All","User Submitted","Favorite Mixtapes","Favorite Tracks","News Feeds","Contact Support","Upload Mixtape","Love our App?","Tell your friends!","Settings",};



//GCM STUFF
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Preference key for the stored registration ID, always written together with
     * PROPERTY_APP_VERSION in the same preferences file.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    static final String TAG = "MainMenu";


    Context context;
    String regid;
    GoogleCloudMessaging gcm;
    /**
     * Sender ID passed to gcm.register in the background registration task.
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    AtomicInteger msgId = new AtomicInteger();
    SharedPreferences prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        fontPath = "fonts/Calibri.ttf";

        // Loaded once here and read by every TrackHolder.populateFrom, so it must be set before
        // the adapter below draws any row.
        tf = Typeface.createFromAsset(getAssets(), fontPath);

        actionBar = getSupportActionBar();
        actionBar.setTitle("Mix.Hiphop");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bckgrd));

        lv = (ListView)findViewById(R.id.menu_listview);

        lv.setOnItemClickListener(this);
        mMenuAdapter = new MenuAdapter(menuList);
        lv.setAdapter(mMenuAdapter);



//GCM registration

        context = getApplicationContext();

        try {
            // checkPlayServices returns false when services are missing and may also finish this
            // activity, in which case registration is skipped entirely.
            if (checkPlayServices())
            {
                gcm = GoogleCloudMessaging.getInstance(this);
                // An empty result means either nothing is stored or the stored ID belongs to
                // another version code; both cases start a fresh registration below.
                regid = getRegistrationId(context);

                if (regid.isEmpty())
                {
                    // gcm.register is a blocking network call, so it runs on an AsyncTask; the
                    // task writes regid and the preferences from its worker thread.
                    new regInBackground().execute(null, null, null);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_actions_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions follow menuList order; a position with no matching case does nothing.
        switch (position){
            //Browse All
            case 0:
                Intent intent = new Intent(MainMenu.this,MixLazyList.class);
                startActivity(intent);
                break;

            //User Submitted Mixtapes
            case 1:
                Intent intent2 = new Intent(MainMenu.this,GetUploadMixtapes.class);
                startActivity(intent2);
                break;

            //Fav Mixtapes
            case 2:
                Intent intent3 = new Intent(MainMenu.this,FavMixtapes.class);
                startActivity(intent3);
                break;

            //Fav Tracks
            case 3:
                Intent intent4 = new Intent(MainMenu.this,FavTracks.class);
                startActivity(intent4);
                break;

            //News Feed
            case 4:
                Intent intent5 = new Intent(MainMenu.this,NewsFeed.class);
                startActivity(intent5);
                break;

            //Contact Support
            case 5:
                emailDevs();
                break;

            //Submit Mixtape
            case 6:
                uploadMixtape();
                break;

            //Rate App
            case 7:
                rateApp();
                break;

            //Tell Friends
            case 8:
                shareApp();
                break;

            //Settings
            case 9:
                Intent intent6 = new Intent(MainMenu.this,Preferences.class);
                startActivity(intent6);
                break;
        }
    }


    private void emailDevs() {
        // Stays null if the package lookup fails, and the email text then shows "vnull" as the
        // version.
        String app_version = null;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String version_release = Build.VERSION.RELEASE;
        try {
            app_version = this
                    .getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(); }
        String email_text = "\n\n\n---\nDevice Info: " + manufacturer + " " + model + " " + version_release
                + "\nMix.hiphop v" + app_version;
        String mailId = ("info"+"@" + "studio-site.example");

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses,
        // with subject and device details prefilled.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts(
                "mailto", mailId, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mix.Hiphop Customer Support");
        emailIntent.putExtra(Intent.EXTRA_TEXT, email_text);
        startActivity(Intent.createChooser(emailIntent, "Contact Customer Support:"));
    }

    private void rateApp()
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.GalmeRex.Mixtapes"));
        startActivity(i);
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Stream and Download mixtapes on Mix.HipHop app - https://play.google.com/store/apps/details?id=com.GalmeRex.Mixtapes";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mix.Hiphop");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    private void uploadMixtape() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://studio-site.example/index.html#story"));
        startActivity(i);
    }



    class MenuAdapter extends ArrayAdapter<String> {
        public MenuAdapter(String[] objects)
        {
            // The adapter is backed by the activity's menuList field, so getCount and getItem
            // follow that array.
            super(MainMenu.this, R.layout.menu_item, menuList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row when non-null; its tag holds the TrackHolder built on
            // first inflation, which saves repeated findViewById lookups.
            View row = convertView;
            TrackHolder tracks;

            if (row == null)
            {
                LayoutInflater m_cInflater = getLayoutInflater();
                row = m_cInflater.inflate(R.layout.menu_item, parent, false);
                tracks = new TrackHolder(row);
                row.setTag(tracks);

            } else {
                tracks = (TrackHolder)row.getTag();
            }

            // Indexes the same menuList array the adapter was built on, so position always matches
            // the shown label.
            tracks.populateFrom(menuList[position]);

            return row;
        }

        private class TrackHolder
        {
            private TextView _title = null;
            private ImageView _img = null;

            TrackHolder(View row)
            {
                _title = (TextView)row.findViewById(R.id.menu_title);
                _img = (ImageView)row.findViewById(R.id.menu_img);
            }

            void populateFrom(String title) {
                _title.setText(title);
                _title.setTypeface(tf);

                // Icons are chosen by exact label text; a label matching none of these keeps
                // whatever image a recycled row showed before, and "Upload Mixtape" shares the
                // user-uploads icon with "User Submitted".
                if (title.compareTo("Browse All") == 0)
                {
                    _img.setImageResource(R.drawable.grid_browse_all);

                } else if (title.compareTo("Favorite Mixtapes") == 0) {
                    _img.setImageResource(R.drawable.grid_fav_mixtapes);

                } else if (title.compareTo("User Submitted") == 0) {
                    _img.setImageResource(R.drawable.grid_user_uploads);

                } else if (title.compareTo("Favorite Tracks") == 0) {
                    _img.setImageResource(R.drawable.grid_fav_tracks);

                } else if (title.compareTo("News Feeds") == 0) {
                    _img.setImageResource(R.drawable.grid_rss);

                } else if (title.compareTo("Settings") == 0) {
                    _img.setImageResource(R.drawable.grid_settings);

                } else if (title.compareTo("Contact Support") == 0) {
                    _img.setImageResource(R.drawable.grid_contact);

                } else if (title.compareTo("Upload Mixtape") == 0) {
                    _img.setImageResource(R.drawable.grid_user_uploads);

                } else if (title.compareTo("Love our App?") == 0) {
                    _img.setImageResource(R.drawable.grid_rate);

                } else if (title.compareTo("Tell your friends!") == 0) {
                    _img.setImageResource(R.drawable.grid_share);
                }
            }
        }
    }



    //BEGIN GCM PUSH CODE
    private boolean checkPlayServices()
    {
        // Returns true only for SUCCESS; a recoverable error just returns false without prompting
        // the user, while a non-recoverable one logs and finishes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private String getRegistrationId(Context context) {

        // Returns a non-empty ID only when one is stored and was saved under the current version
        // code.
        String registrationId = "";
        SharedPreferences prefs = getGCMPreferences(context);
        registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A stored registration ID is dropped when the app version changed
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // An ID stored without a version reads as Integer.MIN_VALUE, which never equals a real
        // version code, so it is treated as stale.
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion)
        {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {

        // Both the read and write paths go through here, so they share one private file named
        // after this class's simple name, "MainMenu".
        return getSharedPreferences(MainMenu.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Compares by versionCode, not versionName; failing to find the app's own package is rethrown
     * as an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Runs on the background thread right after registration, before the ID is saved locally.
     */
    private void sendRegistrationIdToBackend() {
        ServerUtilities.register(context, regid);
    }

    /**
     * Creates the gcm instance if onCreate did not, registers, reports the ID, then stores it; if
     * gcm.register throws IOException nothing is sent or stored, so the next onCreate tries again.
     */
    class regInBackground extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            try {
                if (gcm == null)
                {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                regid = gcm.register(SENDER_ID);
                msg = "Device registered, registration ID=" + regid;

                Log.i(TAG, "Device registered");


                sendRegistrationIdToBackend();

                storeRegistrationId(context, regid);
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();

            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
        }
    }

    /**
     * Pairs the ID with the current version code so getRegistrationId can reject it after an app
     * update; commit writes synchronously, which here happens on the worker thread.
     */
    private void storeRegistrationId(Context context, String regid) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
}
