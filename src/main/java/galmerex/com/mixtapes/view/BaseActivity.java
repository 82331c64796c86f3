package galmerex.com.mixtapes.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.Realm;
import io.realm.RealmObject;

import galmerex.com.mixtapes.android.SyncMixtapesService;
import galmerex.com.mixtapes.model.Subscription;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.model.stat.Download;
import galmerex.com.mixtapes.model.stat.Like;
import galmerex.com.mixtapes.model.stat.Stream;
import galmerex.com.mixtapes.network.ApiClient;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.AppUtils;

import java.util.List;

/**
 * What the newer screens share: the layout hook with view binding and the toolbar, Gson, the
 * image loader, the Realm of the signed-in user with favorites and local stats, the banner, the
 * last known location and the share dialog.
 */
public class BaseActivity extends AppCompatActivity {

    protected Gson gson;
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    protected AdView adView;
    protected MixtapeMapper mixtapeMapper;
    protected RequestManager mImageLoader;
    protected Location lastLocation;
    protected GoogleApiClient googleApiClient;

    private Realm realm;

    /**
     * The layout set in onCreate, followed by the view binding and the toolbar. 0 leaves the
     * content view to the subclass.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClient.init(this);
        gson = new GsonBuilder().setExclusionStrategies(new RealmExclusionStrategy()).create();
        mImageLoader = Glide.with(this);
        mixtapeMapper = new MixtapeMapper(this);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            adView = (AdView) findViewById(R.id.ad_view);
        }
        LocationCallbacks locationCallbacks = new LocationCallbacks(this);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(locationCallbacks)
                .addOnConnectionFailedListener(locationCallbacks)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient.isConnected()) googleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) realm.close();
    }

    /** The default Realm, reopened when it was closed. */
    public Realm getRealm() {
        if (realm == null || realm.isClosed()) realm = Realm.getDefaultInstance();
        return realm;
    }

    /** The signed-in user: the anonymous user until someone signs in; null before the first launch. */
    public User getUserData() {
        return getRealm().where(User.class).equalTo("signedIn", true).findFirst();
    }

    /** The user's favorites not removed locally whose title contains query ("" gives all). */
    public List findFavorites(String query) {
        return getUserData().getFavoriteMixtapes()
                .where()
                .equalTo("deleted", false)
                .contains("album_title", query)
                .findAll();
    }

    /** Matched by mixtape id. */
    public boolean isFavorite(Mixtape mixtape) {
        return getUserData().getFavoriteMixtapes().where().equalTo("id", mixtape.getId()).findFirst() != null;
    }

    /**
     * Newest first. The favorite is then posted to the server for a signed-in account
     * (SyncMixtapesService skips the anonymous user).
     */
    public void addToFavorites(Mixtape mixtape) {
        getRealm().beginTransaction();
        getUserData().getFavoriteMixtapes().add(0, mixtape);
        getRealm().commitTransaction();
        Intent intent = new Intent(this, SyncMixtapesService.class);
        intent.putExtra(SyncMixtapesService.postFavoritesExtra, true);
        startService(intent);
    }

    public Like findLike(Mixtape mixtape) {
        return getRealm().where(Like.class).equalTo("albumId", mixtape.getId()).findFirst();
    }

    public Stream findStream(Mixtape mixtape) {
        return getRealm().where(Stream.class).equalTo("albumId", mixtape.getId()).findFirst();
    }

    public Download findDownload(Mixtape mixtape) {
        return getRealm().where(Download.class).equalTo("albumId", mixtape.getId()).findFirst();
    }

    /** The download recorded last for this mixtape (one row per album), or null. */
    public Download getLastDownload(Mixtape mixtape) {
        return findDownload(mixtape);
    }

    /** Replaces the mixtape's download row. */
    public void saveDownload(Download download) {
        getRealm().beginTransaction();
        getRealm().copyToRealmOrUpdate(download);
        getRealm().commitTransaction();
    }

    /** A Basic or a Premium subscription removes the ads. */
    public boolean isAdFree() {
        Subscription subscription = new AppPreferences(this).getSubscription();
        return subscription.isBasic() || subscription.isPremium();
    }

    /** The high quality setting (Settings: image quality 1). */
    public boolean isHighQuality() {
        return new AppPreferences(this).getImageQuality() == 1;
    }

    /** Called once location services connect: reads the last location when it may. */
    public void checkLocationPermission(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
    }

    /**
     * Offers sharing the track (the mixtape when there is no track) through the share chooser or
     * as a tweet. The artwork is not sent.
     */
    public void showShareDialog(Activity activity, Mixtape mixtape, Track track, Bitmap artwork) {
        String title = track != null ? track.getTitle() : mixtape.getAlbum_title();
        String artist = track != null ? track.getArtist() : mixtape.getAlbum_artist();
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.share))
                .setItems(new String[]{getString(R.string.share), getString(R.string.tweet)},
                        new ShareClickListener(activity, title, artist))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The banner, shown and loaded only without a subscription. */
    public void resumeScreen() {
        if (adView != null) {
            if (isAdFree()) {
                adView.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /** The common resume work of a screen: the banner. */
    public void refreshState() {
        resumeScreen();
    }

    /** Detaches Realm-managed mixtapes into plain copies that Gson and the adapters can keep. */
    public static class MixtapeMapper {

        private final BaseActivity activity;

        public MixtapeMapper(BaseActivity activity) {
            this.activity = activity;
        }

        public List<Mixtape> transform(List mixtapes) {
            return activity.getRealm().copyFromRealm((List<Mixtape>) mixtapes);
        }
    }

    /** Leaves out what RealmObject itself declares. */
    static class RealmExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass().equals(RealmObject.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    static class LocationCallbacks
            implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        private final BaseActivity activity;

        LocationCallbacks(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConnected(Bundle bundle) {
            activity.checkLocationPermission(bundle);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            activity.googleApiClient.connect();
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }
    }

    static class ShareClickListener implements DialogInterface.OnClickListener {

        private final Activity activity;
        private final String title;
        private final String artist;

        ShareClickListener(Activity activity, String title, String artist) {
            this.activity = activity;
            this.title = title;
            this.artist = artist;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) AppUtils.shareTrack(activity, title, artist);
            else AppUtils.tweetTrack(activity, title, artist);
        }
    }
}
