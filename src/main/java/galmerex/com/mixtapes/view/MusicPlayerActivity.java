/*
 * Plays a mixtape or playlist passed in as JSON, with track list, now-playing and info tabs around
 * a shared seekbar and play controls, while playback itself runs in a bound MusicPlayerService.
 * onCreate builds Gson, Realm and the tabs, then a delayed PlayerSetupRunnable waits for the
 * binding and hands the service the mixtape. From then on the service drives the screen through
 * EventBus events, which small runnables replay on the UI thread. Like, stream and download counts
 * are kept in Realm and merged with the server counts by taking the larger value, and Retrofit
 * callbacks patch artist and album details into the one mixtape object that the fragments and the
 * service also receive. Banner and interstitial ads are requested only without a basic or premium
 * subscription.
 */
package galmerex.com.mixtapes.view;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.LocationServices;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.joanzapata.iconify.widget.IconTextView;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;

import de.greenrobot.event.EventBus;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import galmerex.com.mixtapes.android.MusicPlayerService;
import galmerex.com.mixtapes.android.StatsService;
import galmerex.com.mixtapes.network.ApiClient;
import galmerex.com.mixtapes.model.Subscription;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Playlist;
import galmerex.com.mixtapes.model.api.Resource;
import galmerex.com.mixtapes.model.api.RootData;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.api.User;
import galmerex.com.mixtapes.model.elasticsearch.ElasticSearch;
import galmerex.com.mixtapes.model.elasticsearch.Location;
import galmerex.com.mixtapes.model.event.BufferingUpdateEvent;
import galmerex.com.mixtapes.model.event.FinishActivityEvent;
import galmerex.com.mixtapes.model.event.LoadTrackEvent;
import galmerex.com.mixtapes.model.event.MediaPlayerEvent;
import galmerex.com.mixtapes.model.event.MediaPlayerPreparedEvent;
import galmerex.com.mixtapes.model.event.PlayerStateEvent;
import galmerex.com.mixtapes.model.stat.Download;
import galmerex.com.mixtapes.model.stat.Like;
import galmerex.com.mixtapes.model.stat.Stream;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.view.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MusicPlayerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, InterstitialAd.InterstitialListener {

    public static String TAG = MusicPlayerActivity.class.getSimpleName();
    /**
     * Intent extra holding the mixtape as JSON. readMixtapeExtra reads it back with the
     * exclusion-strategy Gson.
     */
    public static String EXTRA_MIXTAPE = "extra_mixtape";
    /**
     * Index into the mixtape's tracks. When the extra is absent it reads as -1, and
     * getSelectedPosition then falls back to the service's current track.
     */
    public static String EXTRA_SELECTED_TRACK_POSITION = "extra_selected_track_position";
    /**
     * When true, popupMenu hides the favorite item.
     */
    public static String EXTRA_IS_PLAYLIST = "extra_is_playlist";

    /**
     * Set by MusicServiceConnection. onDestroy unbinds only while it is true.
     */
    boolean serviceBound = false;
    /**
     * Null until MusicServiceConnection receives the binder. PlayerSetupRunnable polls for it
     * before its first use.
     */
    public MusicPlayerService playerService;

    /**
     * onCreate registers this activity for the onEvent methods, and onDestroy unregisters it.
     */
    public EventBus eventBus = EventBus.getDefault();

    /**
     * These fields are filled by MusicPlayerActivity$$ViewBinder during ButterKnife.bind. They are
     * package-private so the binder can assign them.
     */
    @Bind(R.id.ad_view)
    AdView mAdView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.container)
    ViewPager mViewPager;
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    @Bind(R.id.sb_player)
    SeekBar sbPlayer;
    @Bind(R.id.fab_progress_circle)
    FABProgressCircle fabProgressCircle;
    @Bind(R.id.btn_play_pause)
    FloatingActionButton btnPlayPause;
    @Bind(R.id.tv_elapsed_time)
    TextView tvTimeElapsed;
    @Bind(R.id.tv_duration)
    TextView tvDuration;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_artist)
    TextView tvArtist;
    @Bind(R.id.btn_like)
    IconTextView btnLike;
    @Bind(R.id.btn_more)
    IconTextView btnMore;

    /**
     * Opened in onCreate and closed in onDestroy. Most code goes through getRealm, which reopens
     * the default instance when this one is closed.
     */
    public Realm realm;
    /**
     * Built by initGson and also handed to TrackListFragment.
     */
    private Gson gson;
    public MusicFragment musicFragment;
    private InfoFragment infoFragment;
    TrackListFragment listFragment;
    /**
     * Parsed from the intent in onCreate, then patched in place: stats, artist info, and album
     * fields from RelatedTracksCallback. The same object is given to the fragments and to the
     * service.
     */
    Mixtape mixtape;
    int selectedTrackPosition;
    private RequestManager glideRequestManager;

    /**
     * True from the end of onCreate until the first prepared event for this mixtape uses it up. As
     * a result, one opening of the screen records at most one stream.
     */
    boolean activityCreated;
    /**
     * Set by PlayerSetupRunnable when it starts a mixtape that is not a playlist. It goes into the
     * search log and gates recordStream.
     */
    boolean albumStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        FacebookSdk.sdkInitialize(getApplicationContext());
        // Views must be bound before anything below touches them, and before events can arrive
        // through the registration that follows.
        ButterKnife.bind(this);
        eventBus.register(this);
        glideRequestManager = Glide.with(this);
        loadBackground();
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        // Realm is opened before applyStats, which queries stored Like, Download and Stream rows.
        realm = Realm.getDefaultInstance();
        // gson has to exist before readMixtapeExtra parses the extra.
        initGson();
        selectedTrackPosition = getIntent().getIntExtra(EXTRA_SELECTED_TRACK_POSITION, -1);
        mixtape = readMixtapeExtra();
        // Raises each server count to the locally stored one when that is larger.
        mixtape = applyStats(mixtape);
        // The fragments are built with the mixtape, so the tabs come after parsing.
        // initPlayerViews then starts the delayed player setup.
        setupViewPager(mViewPager);
        tabLayout.setupWithViewPager(mViewPager);
        initPlayerViews();

        //Show the share intro on first use of this screen.
        AppPreferences appPreferences = new AppPreferences(this);
        if (!appPreferences.isShareIntroShown()) {
            appPreferences.setShareIntroShown(true);
            AppUtils.showIntro(
                    this,
                    R.id.btn_share,
                    R.string.intro_share_mixtape_title,
                    R.string.intro_share_mixtape_message
            );
        }
        //Track the fact that the activity is created.
        activityCreated = true;
    }

    /**
     * Returns null when the extra is missing, since Gson returns null for null input.
     */
    public Mixtape readMixtapeExtra() {
        final String json = getIntent().getStringExtra(EXTRA_MIXTAPE);
        return gson.fromJson(json, Mixtape.class);
    }

    public void initGson() {
        ExclusionStrategy strategy = new MixtapeExclusionStrategy(this);
        gson = new GsonBuilder()
                .setExclusionStrategies(strategy)
                .create();
    }

    /**
     * When the intent gave no position, this needs playerService to be bound, as it is inside
     * PlayerSetupRunnable. Example: an extra of 3 gives 3, and no extra gives the service's
     * current index.
     */
    public int getSelectedPosition() {
        return selectedTrackPosition != -1 ? selectedTrackPosition : playerService.getTrackIndex();
    }

    private void initPlayerViews() {
        sbPlayer.setOnSeekBarChangeListener(this);
        //Enable marquee by setting true
        tvTitle.setSelected(true);
        tvArtist.setSelected(true);
        //Set Accent color for Seek Bar Drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sbPlayer.getThumb().setColorFilter(
                    ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN
            );
        }
        // Turns the like button to the accent colour and disables it if a Like for this mixtape is
        // already stored.
        updateLikeButton(mixtape);

        // Gives the binding started in onStart time to connect. The runnable reposts itself every
        // second until it does.
        new Handler().postDelayed(new PlayerSetupRunnable(this), 1000L);
    }

    /**
     * The tab order is list, music, info. A limit of 2 keeps all three fragments alive, so
     * infoFragment and musicFragment can be updated while any tab is shown.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        listFragment = new TrackListFragment().withMixtape(mixtape, gson);
        adapter.addFragment(listFragment, getString(R.string.tab_list));
        musicFragment = new MusicFragment().withMixtape(mixtape);
        adapter.addFragment(musicFragment, getString(R.string.tab_music));
        infoFragment = new InfoFragment().withMixtape(mixtape);
        adapter.addFragment(infoFragment, getString(R.string.tab_info));
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Opens on the music tab, index 1.
        viewPager.setCurrentItem(1);
    }

    private void updateTrackInfo(Track track) {
        tvTitle.setText(track.getTitle());
        tvArtist.setText(track.getArtist());
        refreshTrackList();
    }

    /**
     * Runs when a track starts loading. The times show the unknown placeholder, the buffer is
     * cleared, and the play button stays disabled until MediaPlayerPreparedRunnable or
     * PlayerStateRunnable enables it. PlaybackResetRunnable shows the progress circle if neither
     * has done so within 500 ms.
     */
    final void resetPlayback() {
        tvTimeElapsed.setText(getString(R.string.time_unknown));
        tvDuration.setText(getString(R.string.time_unknown));
        setBufferProgress(0);
        final Handler handler = new Handler();
        handler.postDelayed(new PlaybackResetRunnable(this), 500);
        btnPlayPause.setEnabled(false);
    }

    private void updatePlaybackUi(MediaPlayer player) {
        tvTimeElapsed.setText(AppUtils.formatTime(player.getCurrentPosition()));
        tvDuration.setText(AppUtils.formatTime(player.getDuration()));
        // Progress is a percentage of the duration, the same 0-100 scale that onStopTrackingTouch
        // passes to seekToPercent. Example: 30000 ms of 120000 ms gives 25. The float cast keeps
        // the division from truncating to 0.
        sbPlayer.setProgress((int) ((((float) player.getCurrentPosition() / player.getDuration()) * 100)));
        btnPlayPause.setImageResource(player.isPlaying() ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
    }

    /**
     * Returns false while unbound or when the service has no player.
     */
    public boolean isPlayerPlaying() {
        boolean playing = false;

        if (playerService != null) {
            MediaPlayer player = playerService.getMediaPlayer();
            if (player != null && player.isPlaying()) {
                playing = true;
            }
        }

        return playing;
    }

    /**
     * A null source counts as not S3, and the match ignores case.
     */
    final boolean isSourceS3() {
        return getMixtape().getFileSource() != null && getMixtape().getFileSource().equalsIgnoreCase("amazons3");
    }

    /**
     * For a playlist, this first requests the track's album so RelatedTracksCallback can bring in
     * its cover, info and file source. The reset flag is passed straight to the service.
     */
    public void playTrack(final int trackIndex, boolean reset, Track track) {
        //Load related tracks if the mixtape is a playlist
        if (mixtape.isPlaylist()) {
            loadRelatedTracks(track.getAlbum_id());
        }

        playerService.playTrack(isSourceS3(), trackIndex, reset);
    }

    /**
     * Takes the clicked View, as playNext, playPrevious, shareMixtape, likeAlbum and
     * navigateToCommentsActivity also do, and needs playerService to be bound.
     */
    public void play(View view) {
        playerService.togglePlayback();
    }

    public void playNext(View view) {
        playerService.playNext();
    }

    public void playPrevious(View view) {
        playerService.playPrevious();
    }

    public void refreshTrackList() {
        listFragment.refresh();
    }

    /**
     * Returns 0 while unbound.
     */
    public int getPlayerPosition() {
        return playerService == null ? 0 : playerService.getTrackIndex();
    }

    /**
     * Shows the elapsed time and seekbar position. While the player plays, it posts a
     * ProgressRunnable on handler that calls this again one second later. The chain ends at the
     * first tick that finds the player not playing, and any exception from the player also ends it
     * without updating the views. Callers clear handler first so that only one chain runs at a
     * time.
     */
    private void startProgressUpdates(MediaPlayer player) {
        // Set Player Progress
        try {
            if (player.isPlaying()) {
                tvTimeElapsed.setText(AppUtils.formatTime(player.getCurrentPosition()));
            }
            sbPlayer.setProgress((int) ((((float) player.getCurrentPosition() / player.getDuration()) * 100)));
            if (player.isPlaying()) {
                ProgressRunnable progressRunnable = new ProgressRunnable(this, player);
                this.handler.postDelayed(progressRunnable, 1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The buffered percent appears as the seekbar's secondary progress.
     */
    private void setBufferProgress(int percent) {
        sbPlayer.setSecondaryProgress(percent);
    }

    /**
     * The playlist extra hides only the favorite item. Adding the current track to a playlist
     * stays available.
     */
    public void popupMenu(View anchor) {
        final boolean hideMenuItems = getIntent().getBooleanExtra(EXTRA_IS_PLAYLIST, false);
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_musicplayer, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.action_favorite).setVisible(!hideMenuItems);
        popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(this));
        popupMenu.show();
    }

    /**
     * If the mixtape is already a favorite, this reports it instead of adding it a second time.
     */
    final void addMixtapeToFavorites() {
        Mixtape mixtape = getMixtape();

        if (isFavoriteMixtape(mixtape)) {
            Toast.makeText(this, getString(R.string.already_added_to_favorites), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
            saveFavoriteMixtape(mixtape);
        }
    }


    /**
     * Inserts at index 0, so the newest favorite comes first. It needs a signed-in User from
     * getCurrentUser.
     */
    public void saveFavoriteMixtape(Mixtape mixtape) {
        realm.beginTransaction();
        getCurrentUser().getFavoriteMixtapes().add(0, mixtape);
        realm.commitTransaction();
    }

    /**
     * Matches by id among the current user's favorites.
     */
    public boolean isFavoriteMixtape(Mixtape mixtape) {
        RealmResults<Mixtape> mixtapes = getCurrentUser().getFavoriteMixtapes()
                .where()
                .equalTo("id", mixtape.getId())
                .findAll();
        return mixtapes.size() > 0;
    }

    /**
     * Shares the service's current track together with the music tab's artwork.
     */
    public void shareMixtape(View view) {
        showShareDialog(
                this,
                getMixtape(),
                playerService.getCurrentTrack(),
                musicFragment.getArtwork());
    }

    public void navigateToCommentsActivity(View view) {
        Intent intent = new Intent(this, CommentsActivity.class);
        // The comments screen receives the mixtape's id and album title.
        intent.putExtra(CommentsActivity.EXTRA_MIXTAPE_ID, mixtape.getId());
        intent.putExtra(CommentsActivity.EXTRA_MIXTAPE_TITLE, mixtape.getAlbum_title());
        startActivity(intent);
    }

    /**
     * Lists the signed-in user's playlist names. When there are none, it first creates one named
     * after the app, so the dialog always has at least one choice.
     */
    final void showPlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_playlist));
        final RealmList<Playlist> playlists = getCurrentUser().getPlaylists();

        //If playlists list is empty add Default Playlist
        if (playlists.size() == 0) {
            Playlist playlist = new Playlist();
            playlist.setName(getString(R.string.app_name));
            playlist.setTracks(new RealmList<Track>());
            getRealm().beginTransaction();
            playlists.add(playlist);
            getRealm().commitTransaction();
        }

        String[] playlistItems = new String[playlists.size()];
        for (int i = 0; i < playlists.size(); i++) {
            playlistItems[i] = playlists.get(i).getName();
        }
        // A one-element array shared by both listeners: the choice listener writes the picked
        // index and the OK listener reads it. It starts at 0 to match the preselected item 0, so
        // pressing OK without picking adds to the first playlist.
        final int[] optionIndex = {0};
        builder.setSingleChoiceItems(playlistItems, 0, new PlaylistChoiceClickListener(this, optionIndex))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new PlaylistPositiveClickListener(this, optionIndex));
        AlertDialog playlistDialog = builder.create();
        playlistDialog.show();
    }

    /**
     * playlistIndex is a position in the user's playlists, in the order showPlaylistDialog listed
     * them. The current track takes the current mixtape's low-res image, then goes to the top of
     * the playlist unless a track with the same id is already there. A toast reports either
     * result.
     */
    public void addTrackToPlaylist(int playlistIndex) {
        Playlist selectedPlaylist = getCurrentUser().getPlaylists().get(playlistIndex);
        Track currentTrack = playerService.getCurrentTrack();
        currentTrack.setImage_lo_res(playerService.getCurrentMixtape().getImage_lo_res());
        Realm realm = getRealm();
        Track result = selectedPlaylist.getTracks().where().equalTo("id", currentTrack.getId()).findFirst();

        if (result == null) {
            realm.beginTransaction();
            selectedPlaylist.getTracks().add(0, currentTrack);
            realm.commitTransaction();
            Toast.makeText(this, getString(R.string.toast_song_added, selectedPlaylist.getName()), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.toast_song_already_added, selectedPlaylist.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks once per drag, on release, to the bar's 0-100 progress. Intermediate progress changes
     * are ignored.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        playerService.seekToPercent(seekBar.getProgress());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent playIntent = new Intent(this, MusicPlayerService.class);

        // Starts the service only when it is not already running. A started service keeps running
        // after unbind, so playback can outlive this screen.
        if (!AppUtils.isServiceRunning(MusicPlayerService.class.getName(), this)) {
            startService(playIntent);
        }
        // The binding delivers playerService through MusicServiceConnection.
        bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new MusicServiceConnection(this);

    /**
     * Only ProgressRunnable is posted here, so removeCallbacksAndMessages(null) on this handler
     * cancels the progress chain and nothing else. The other delays use their own Handler.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        // Unbinds only while connected. Events stop before the Realm they may query is closed.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        eventBus.unregister(this);
        realm.close();
        super.onDestroy();
    }


    /**
     * EventBus calls onEvent on the posting thread, which may be a service thread, so each handler
     * moves its work to the UI thread through a runnable.
     */
    public void onEvent(final MediaPlayerPreparedEvent preparedEvent) {
        runOnUiThread(new MediaPlayerPreparedRunnable(this, preparedEvent));
    }

    public void onEvent(final MediaPlayerEvent mediaPlayerEvent) {
        runOnUiThread(new MediaPlayerEventRunnable(this, mediaPlayerEvent));
    }

    public void onEvent(final BufferingUpdateEvent bufferingUpdateEvent) {
        runOnUiThread(new BufferingUpdateRunnable(this, bufferingUpdateEvent));
    }


    public void onEvent(final PlayerStateEvent playerStateEvent) {
        runOnUiThread(new PlayerStateRunnable(this, playerStateEvent));
    }

    public void onEvent(final LoadTrackEvent loadTrackEvent) {
        runOnUiThread(new LoadTrackRunnable(this, loadTrackEvent));
    }

    public void onEvent(final FinishActivityEvent event) {
        runOnUiThread(new FinishActivityRunnable(this, event));
    }

    public User getCurrentUser() {
        // Returns the User whose signedIn flag is true, or null when nobody is signed in.
        return getRealm().where(User.class).equalTo("signedIn", true).findFirst();
    }

    public Realm getRealm() {
        if (realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    public Mixtape getMixtape() {
        return mixtape;
    }

    /**
     * Stores a Like with the shown count plus one, disables the button, and lifts the shown count
     * to the stored one. Example: with 10 likes shown, it saves 11 and the info tab shows 11.
     */
    public void likeAlbum(View view) {
        //Track liked mixtapes.
        AppUtils.trackStat(this, StatsService.likesStat, String.valueOf(mixtape.getId()));
        Like like = new Like();
        like.setAlbumId(mixtape.getId());
        like.setCount(mixtape.getStats_likes() + 1);
        saveLike(like);
        updateLikeButton(mixtape);
        syncLikeCount(mixtape);
    }

    /**
     * Follows the same pattern as likeAlbum for streams and adds the time of the stream.
     * MediaPlayerPreparedRunnable calls it at most once per opening of the screen.
     */
    public void recordStream() {
        //Track streamed mixtapes.
        AppUtils.trackStat(this, StatsService.streamsStat, String.valueOf(mixtape.getId()));
        Stream stream = new Stream();
        stream.setAlbumId(mixtape.getId());
        stream.setCount(mixtape.getStats_streams() + 1);
        stream.setDate(Calendar.getInstance().getTime());
        saveStream(stream);
        syncStreamCount(mixtape);
    }

    /**
     * Builds the play log for the service's current track and sends it as JSON. With no known
     * location, both coordinates are 0.
     */
    public void sendSearchLog() {
        ElasticSearch elasticSearch = new ElasticSearch();
        elasticSearch.setAlbum(String.valueOf(getMixtape().getId()));
        elasticSearch.setAlbumStream(albumStream);
        elasticSearch.setDate(AppUtils.formatDate(new Date()));
        elasticSearch.setSongs(String.valueOf(playerService.getCurrentTrack().getId()));
        galmerex.com.mixtapes.model.elasticsearch.User user = new galmerex.com.mixtapes.model.elasticsearch.User();
        user.setPlatform("android");
        user.setVersion(String.valueOf(72));
        Location location = new Location();
        location.setLatitude(lastLocation == null ? 0 : lastLocation.getLatitude());
        location.setLongitude(lastLocation == null ? 0 : lastLocation.getLongitude());
        user.setLocation(location);
        elasticSearch.setUser(user);
        AppUtils.sendLog(this, new Gson().toJson(elasticSearch)); //Send Log
    }

    private void saveLike(Like like) {
        getRealm().beginTransaction();
        // copyToRealmOrUpdate replaces any stored row that has the same primary key.
        getRealm().copyToRealmOrUpdate(like);
        getRealm().commitTransaction();
    }

    private void saveStream(Stream stream) {
        getRealm().beginTransaction();
        getRealm().copyToRealmOrUpdate(stream);
        getRealm().commitTransaction();
    }

    /**
     * This only ever disables the button. Without a stored Like, the button keeps its current
     * state.
     */
    private void updateLikeButton(Mixtape mixtape) {
        if (findLike(mixtape) != null) {
            btnLike.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            btnLike.setEnabled(false);
        }
    }

    /**
     * Shows the larger of the stored count and the mixtape's count. Without a stored Like, both
     * stay unchanged.
     */
    final void syncLikeCount(Mixtape mixtape) {
        Like like = findLike(mixtape);
        if (like != null) {
            int likeCount = like.getCount() > mixtape.getStats_likes() ? like.getCount() : mixtape.getStats_likes();
            mixtape.setStats_likes(likeCount);
            infoFragment.setLikes(mixtape.getStats_likes());
        }
    }

    private void syncStreamCount(Mixtape mixtape) {
        Stream stream = findStream(mixtape);
        if (stream != null) {
            int streamCount = stream.getCount() > mixtape.getStats_streams() ? stream.getCount() : mixtape.getStats_streams();
            mixtape.setStats_streams(streamCount);
            infoFragment.setStreams(mixtape.getStats_streams());
        }
    }

    /**
     * Each count becomes the larger of the server value and the locally stored row. Example: 5
     * server streams and a stored Stream count of 7 give 7, while a stored 3 keeps 5. It returns
     * the same object it was given.
     */
    public Mixtape applyStats(Mixtape mixtape) {
        mixtape.setStats_likes(resolveLikeCount(mixtape));
        mixtape.setStats_downloads(resolveDownloadCount(mixtape));
        mixtape.setStats_streams(resolveStreamCount(mixtape));

        return mixtape;
    }

    private int resolveLikeCount(Mixtape mixtape) {
        Like like = findLike(mixtape);
        int likeCount = mixtape.getStats_likes();
        if (like != null && like.getCount() > mixtape.getStats_likes()) {
            likeCount = like.getCount();
        }
        return likeCount;
    }

    private int resolveDownloadCount(Mixtape mixtape) {
        Download download = findDownload(mixtape);
        int downloadCount = mixtape.getStats_downloads();
        if (download != null && download.getCount() > mixtape.getStats_downloads()) {
            downloadCount = download.getCount();
        }
        return downloadCount;
    }

    private int resolveStreamCount(Mixtape mixtape) {
        Stream stream = findStream(mixtape);
        int streamCount = mixtape.getStats_streams();
        if (stream != null && stream.getCount() > mixtape.getStats_streams()) {
            streamCount = stream.getCount();
        }
        return streamCount;
    }

    /**
     * The first stored row with this album id, or null. findStream and findDownload work the same
     * way.
     */
    public Like findLike(Mixtape mixtape) {
        return getRealm().where(Like.class).equalTo("albumId", mixtape.getId()).findFirst();
    }

    public Stream findStream(Mixtape mixtape) {
        return getRealm().where(Stream.class).equalTo("albumId", mixtape.getId()).findFirst();
    }

    public Download findDownload(Mixtape mixtape) {
        return getRealm().where(Download.class).equalTo("albumId", mixtape.getId()).findFirst();
    }

    public void loadRelatedTracks(int albumId) {
        // The filter resource string is formatted with the album id, and the response goes to
        // RelatedTracksCallback.
        ApiClient.getService().getRelatedTracks(
                "YOUR_API_KEY",
                String.format(getString(R.string.mixtape_tracks_filter), albumId),
                getString(R.string.mixtape_tracks_related)
        ).enqueue(new RelatedTracksCallback(this));
    }

    public void loadInfo(Mixtape mixtape) {
        // has_info chooses the lookup: by info_id when set, otherwise by artist name prefix.
        if (mixtape.isHas_info()) {
            loadInfoById();
        } else {
            loadInfoByArtist();
        }
    }

    public void loadInfoById() {
        ApiClient.getService().getResources("YOUR_API_KEY", "id=" + mixtape.getInfo_id())
                .enqueue(new InfoByIdCallback(this));
    }

    public void loadInfoByArtist() {
        String selectionArtistName = mixtape.getAlbum_artist();
        // Matches artists whose names start with the mixtape's artist. Example: an artist of Foo
        // gives album_artist like Foo%.
        ApiClient.getService().findResources("YOUR_API_KEY", "album_artist like " + selectionArtistName + '%')
                .enqueue(new InfoByArtistCallback(this));
    }

    public void onInfoLoaded(List<Resource> resources) {
        // Only the first resource is used. An empty list leaves the mixtape unchanged, but it is
        // still passed to the service below.
        if (resources.size() > 0) {
            Resource resource = resources.get(0);
            mixtape.setAlbum_artist(resource.getAlbum_artist());
            mixtape.setWebsite(resource.getWebsite());
            mixtape.setFacebook(resource.getFacebook());
            mixtape.setTwitter(resource.getTwitter());
            mixtape.setInstagram(resource.getInstagram());
            mixtape.setAbout(resource.getAbout());
        }
        playerService.setMixtape(mixtape);
        // The callback can arrive after the screen closes, so the fragments are updated only while
        // it is not finishing.
        if (!isFinishing()) {
            infoFragment.updateInfo(mixtape);
            musicFragment.updateInfo(mixtape);
        }
    }

    /**
     * Runs on every resume, so each return to the screen sends a new banner request. With a
     * subscription, nothing happens.
     */
    public void loadBannerAd() {
        if (!hasPremiumAccess()) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("23AAFD462B52F3FBCCD0F872E3C0C5A7")
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
    }

    /**
     * Decodes bg_tracks at the screen width and half the screen height before it becomes the
     * window background.
     */
    private void loadBackground() {
        glideRequestManager.load(R.drawable.bg_tracks)
                .asBitmap()
                .into(new BackgroundTarget(this, AppUtils.getScreenWidth(), AppUtils.getScreenHeight() / 2));
    }

    final void showInterstitialAd() {
        // Applies only without a subscription and on API 16 or higher. Creation and load errors
        // are logged to Crashlytics, and the ad shows itself from onLoaded.
        if (!hasPremiumAccess() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                InterstitialAd interstitialAd = InterstitialAd.createInstance(
                        getString(R.string.mmedia_interstitial_ad));
                interstitialAd.setListener(this);
                interstitialAd.load(this, new InterstitialAd.InterstitialAdMetadata());
            } catch (MMException e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onLoaded(InterstitialAd interstitialAd) {
        // Shows the loaded ad only when it reports itself ready.
        if (interstitialAd.isReady()) {
            try {
                interstitialAd.show(this);
            } catch (MMException e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus e) {
    }

    @Override
    public void onShown(InterstitialAd interstitialAd) {
        //Pause audio
        playerService.pause();
    }

    @Override
    public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus e) {
    }

    @Override
    public void onClosed(InterstitialAd interstitialAd) {
        // Starts playback when the ad closes, whether or not it was playing before the ad
        // appeared.
        playerService.play();
    }

    @Override
    public void onClicked(InterstitialAd interstitialAd) {
    }

    @Override
    public void onAdLeftApplication(InterstitialAd interstitialAd) {
    }

    @Override
    public void onExpired(InterstitialAd interstitialAd) {
    }

    @Override
    public void checkLocationPermission(Bundle bundle) {
        AppPreferences appPreferences = new AppPreferences(this);
        // Does nothing when location is turned off in the app preferences.
        if (!appPreferences.isLocationDisabled()) {

            // Requests both location permissions, with request code 1, only when neither is
            // granted. With either one granted, it reads the last known location used by
            // sendSearchLog.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            } else {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            }
        }
    }

    public boolean hasPremiumAccess() {
        Subscription subscription = new AppPreferences(this).getSubscription();
        // Either tier counts, so both basic and premium skip ads.
        return subscription.isBasic() || subscription.isPremium();
    }

    /**
     * Skips the fields RealmObject declares (its store); no class is skipped.
     */
    static class MixtapeExclusionStrategy implements ExclusionStrategy {
        private final MusicPlayerActivity activity;

        MixtapeExclusionStrategy(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // The check is on the declaring class, so fields declared by subclasses such as the
            // models are kept.
            return f.getDeclaringClass().equals(RealmObject.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    /**
     * Hands this screen's mixtape to the service once it is bound. A track that the service
     * already plays goes on as it is (e.g. the screen opened from the notification); otherwise the
     * selected track starts. Then the artist info and the interstitial are loaded.
     */
    static class PlayerSetupRunnable implements Runnable {
        private final MusicPlayerActivity activity;

        PlayerSetupRunnable(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // A closing screen stops the polling.
            if (activity.isFinishing()) {
                return;
            }
            MusicPlayerService service = activity.playerService;
            if (service == null) {
                // Not bound yet: try again in a second.
                new Handler().postDelayed(this, 1000L);
                return;
            }
            Mixtape mixtape = activity.getMixtape();
            Mixtape currentMixtape = service.getCurrentMixtape();
            Track currentTrack = service.getCurrentTrack();
            int position = activity.getSelectedPosition();
            Track track = mixtape.getTracks().get(position);
            // True when the service already plays this exact mixtape, with the same id and kind,
            // at the selected index and track. Example: opening on the playing track 2 matches,
            // but choosing track 3 of the same mixtape does not.
            boolean loaded = currentMixtape != null
                    && currentMixtape.getId() == mixtape.getId()
                    && currentMixtape.isPlaylist() == mixtape.isPlaylist()
                    && position == service.getTrackIndex()
                    && currentTrack.getId() == track.getId();

            // The service receives this screen's mixtape object in both branches.
            // MediaPlayerPreparedRunnable later compares by that reference.
            service.setMixtape(mixtape);
            if (loaded) {
                activity.updateTrackInfo(track);
                // Passes reset as false, unlike the restart branch below.
                service.playTrack(activity.isSourceS3(), position, false);
            } else {
                // A mixtape (not a playlist) started here is streamed as an album.
                activity.albumStream = !mixtape.isPlaylist();
                activity.playTrack(position, true, track);
            }
            // A playlist's info comes with each track's album (RelatedTracksCallback).
            if (!mixtape.isPlaylist()) {
                activity.loadInfo(mixtape);
            }
            // An interstitial is attempted on every setup, after playback has been started.
            activity.showInterstitialAd();
        }
    }

    /**
     * 500 ms after a track started loading: the seekbar goes back to 0 and, while the track still
     * loads, the progress circle shows around the play button.
     */
    static class PlaybackResetRunnable implements Runnable {
        private final MusicPlayerActivity activity;

        PlaybackResetRunnable(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.isFinishing()) {
                return;
            }
            activity.sbPlayer.setProgress(0);
            // A button that is still disabled means no prepared or state event has arrived since
            // resetPlayback.
            if (!activity.btnPlayPause.isEnabled()) {
                activity.fabProgressCircle.show();
            }
        }
    }

    /**
     * One tick of the progress loop. It keeps the player it started with, so a new player needs a
     * new chain.
     */
    static class ProgressRunnable implements Runnable {
        private final MusicPlayerActivity activity;
        private final MediaPlayer player;

        ProgressRunnable(MusicPlayerActivity activity, MediaPlayer player) {
            this.activity = activity;
            this.player = player;
        }

        @Override
        public void run() {
            activity.startProgressUpdates(player);
        }
    }

    static class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private final MusicPlayerActivity activity;

        PopupMenuItemClickListener(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Handles the favorite and add-to-playlist items. Any other item returns false.
            switch (item.getItemId()) {
                case R.id.action_favorite:
                    activity.addMixtapeToFavorites();
                    return true;
                case R.id.action_add_to_playlist:
                    activity.showPlaylistDialog();
                    return true;
            }
            return false;
        }
    }

    /**
     * Keeps the chosen playlist's index for the OK button.
     */
    static class PlaylistChoiceClickListener implements DialogInterface.OnClickListener {
        private final MusicPlayerActivity activity;
        private final int[] optionIndex;

        PlaylistChoiceClickListener(MusicPlayerActivity activity, int[] optionIndex) {
            this.activity = activity;
            this.optionIndex = optionIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            optionIndex[0] = which;
        }
    }

    /**
     * On OK, adds the current track to the playlist at the last picked index.
     */
    static class PlaylistPositiveClickListener implements DialogInterface.OnClickListener {
        private final MusicPlayerActivity activity;
        private final int[] optionIndex;

        PlaylistPositiveClickListener(MusicPlayerActivity activity, int[] optionIndex) {
            this.activity = activity;
            this.optionIndex = optionIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.addTrackToPlaylist(optionIndex[0]);
        }
    }

    static class MusicServiceConnection implements ServiceConnection {
        private final MusicPlayerActivity activity;

        MusicServiceConnection(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            activity.playerService = ((MusicPlayerService.MusicBinder) binder).getService();
            activity.serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears only the flag. playerService keeps its old reference.
            activity.serviceBound = false;
        }
    }

    /**
     * The track is ready and plays: controls on, progress running. The first track started from
     * this screen records a stream of the mixtape; every track start sends the play log.
     */
    static class MediaPlayerPreparedRunnable implements Runnable {
        private final MusicPlayerActivity activity;
        private final MediaPlayerPreparedEvent event;

        MediaPlayerPreparedRunnable(MusicPlayerActivity activity, MediaPlayerPreparedEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            MediaPlayer player = event.getMediaPlayer();
            activity.btnPlayPause.setEnabled(true);
            activity.fabProgressCircle.hide();
            activity.updatePlaybackUi(player);
            // Clears any earlier progress chain so that only one runs.
            activity.handler.removeCallbacksAndMessages(null);
            activity.startProgressUpdates(player);

            // Only for this screen's mixtape (not e.g. the radio started elsewhere).
            if (activity.playerService == null || activity.playerService.getCurrentMixtape() != activity.getMixtape()) {
                return;
            }
            // The one-time flag is cleared before albumStream is checked, so opening a playlist
            // also uses it up without recording a stream.
            if (activity.activityCreated) {
                activity.activityCreated = false;
                if (activity.albumStream) {
                    activity.recordStream();
                }
            }
            activity.sendSearchLog();
        }
    }

    /**
     * Refreshes the times, progress and play icon from the player in the event.
     */
    static class MediaPlayerEventRunnable implements Runnable {
        private final MusicPlayerActivity activity;
        private final MediaPlayerEvent event;

        MediaPlayerEventRunnable(MusicPlayerActivity activity, MediaPlayerEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            activity.updatePlaybackUi(event.getMediaPlayer());
        }
    }

    static class BufferingUpdateRunnable implements Runnable {
        private final MusicPlayerActivity activity;
        private final BufferingUpdateEvent event;

        BufferingUpdateRunnable(MusicPlayerActivity activity, BufferingUpdateEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            activity.setBufferProgress(event.getPercent());
        }
    }

    /**
     * Playing or stopped (paused, finished, failed): the play/pause button is usable again and
     * shows the other action; while playing the progress runs.
     */
    static class PlayerStateRunnable implements Runnable {
        private final MusicPlayerActivity activity;
        private final PlayerStateEvent event;

        PlayerStateRunnable(MusicPlayerActivity activity, PlayerStateEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            activity.btnPlayPause.setEnabled(true);
            activity.fabProgressCircle.hide();
            activity.btnPlayPause.setImageResource(event.isPlaying() ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
            if (event.isPlaying() && activity.playerService != null) {
                activity.handler.removeCallbacksAndMessages(null);
                activity.startProgressUpdates(activity.playerService.getMediaPlayer());
            }
        }
    }

    static class LoadTrackRunnable implements Runnable {
        private final MusicPlayerActivity activity;
        private final LoadTrackEvent event;

        LoadTrackRunnable(MusicPlayerActivity activity, LoadTrackEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            // A new track has started loading. The placeholders come up, then the title, artist
            // and list change.
            activity.resetPlayback();
            activity.updateTrackInfo(event.getTrack());
            // A playlist's next/previous track may come from an album with another file source.
            if (activity.mixtape.isPlaylist()) activity.loadRelatedTracks(event.getTrack().getAlbum_id());
        }
    }

    /**
     * The event carries no data. Any FinishActivityEvent closes this screen.
     */
    static class FinishActivityRunnable implements Runnable {
        private final MusicPlayerActivity activity;
        private final FinishActivityEvent event;

        FinishActivityRunnable(MusicPlayerActivity activity, FinishActivityEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            activity.finish();
        }
    }

    /**
     * A playlist track's album: the playlist shows that album's cover and artist info, and the
     * track is loaded again when the album's file source (S3 or not) differs from the one it was
     * started with.
     */
    static class RelatedTracksCallback implements Callback<RootData> {
        private final MusicPlayerActivity activity;

        RelatedTracksCallback(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<RootData> call, Response<RootData> response) {
            RootData rootData = response.body();
            // Empty responses, and responses after the screen started finishing, change nothing.
            if (activity.isFinishing() || rootData == null || rootData.getMixtapes() == null
                    || rootData.getMixtapes().isEmpty()) {
                return;
            }
            Mixtape album = rootData.getMixtapes().get(0);
            Mixtape mixtape = activity.getMixtape();
            // Read before setFileSource below, so a change of source can be detected.
            boolean wasS3 = activity.isSourceS3();
            mixtape.setAlbum_artist(album.getAlbum_artist());
            mixtape.setHas_info(album.isHas_info());
            mixtape.setInfo_id(album.getInfo_id());
            mixtape.setImage_hi_res(album.getImage_hi_res());
            mixtape.setImage_lo_res(album.getImage_lo_res());
            mixtape.setFileSource(album.getFileSource());

            Track track = activity.playerService.getCurrentTrack();
            // Replays only when the source changed and the playing track belongs to this album, so
            // a late response for an earlier track does not restart the current one. Example: a
            // track started as non-S3 whose album now reports amazons3 reloads at the same index
            // with reset.
            if (activity.isSourceS3() != wasS3 && track != null && track.getAlbum_id() == album.getId()) {
                activity.playerService.playTrack(activity.isSourceS3(), activity.playerService.getTrackIndex(), true);
            }
            // has_info and info_id now come from the album, so loadInfo picks the lookup for that
            // album's artist.
            activity.loadInfo(mixtape);
        }

        @Override
        public void onFailure(Call<RootData> call, Throwable t) {
        }
    }

    static class InfoByIdCallback implements Callback<List<Resource>> {
        private final MusicPlayerActivity activity;

        InfoByIdCallback(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<List<Resource>> call, Response<List<Resource>> response) {
            // A null body counts as no results, so onInfoLoaded still passes the mixtape to the
            // service. A failure does nothing.
            activity.onInfoLoaded(response.body() != null ? response.body() : new ArrayList<Resource>());
        }

        @Override
        public void onFailure(Call<List<Resource>> call, Throwable t) {
        }
    }

    static class InfoByArtistCallback implements Callback<List<Resource>> {
        private final MusicPlayerActivity activity;

        InfoByArtistCallback(MusicPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<List<Resource>> call, Response<List<Resource>> response) {
            // Handles the artist-name lookup the same way as InfoByIdCallback.
            activity.onInfoLoaded(response.body() != null ? response.body() : new ArrayList<Resource>());
        }

        @Override
        public void onFailure(Call<List<Resource>> call, Throwable t) {
        }
    }

    /**
     * Shows bg_tracks, scaled to the given size, as the window's background.
     */
    static class BackgroundTarget extends SimpleTarget<Bitmap> {
        private final MusicPlayerActivity activity;

        BackgroundTarget(MusicPlayerActivity activity, int width, int height) {
            super(width, height);
            this.activity = activity;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), resource));
        }
    }
}
