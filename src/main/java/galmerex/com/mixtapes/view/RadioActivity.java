/*
 * Plays a single radio stream through MusicPlayerService and shows what is playing now and what
 * played before. onStart starts the service if it isn't running and binds to it; once connected,
 * the service is handed a one-track mixtape holding the stream URL, unless it already plays that
 * URL, in which case the screen is filled from the service's current state. The service reports
 * changes over EventBus, and each event is wrapped in a small Runnable posted to the UI thread,
 * where the views are updated. The play, share and tweet buttons act through the bound service,
 * and onDestroy unbinds and unregisters.
 */
package galmerex.com.mixtapes.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.GalmeRex.Mixtapes.R;

import de.greenrobot.event.EventBus;

import io.realm.RealmList;

import galmerex.com.mixtapes.android.MusicPlayerService;
import galmerex.com.mixtapes.model.api.Mixtape;
import galmerex.com.mixtapes.model.api.Track;
import galmerex.com.mixtapes.model.event.FinishActivityEvent;
import galmerex.com.mixtapes.model.event.MediaPlayerPreparedEvent;
import galmerex.com.mixtapes.model.event.PlayerStateEvent;
import galmerex.com.mixtapes.model.event.RadioMetaEvent;
import galmerex.com.mixtapes.model.radio.RadioMeta;
import galmerex.com.mixtapes.model.radio.RadioTrack;
import galmerex.com.mixtapes.util.AppUtils;

/**
 * Activity that shows and controls the radio stream
 */
public class RadioActivity extends AppCompatActivity {

    @Bind(R.id.bg_main) ImageView bgMain;
    @Bind(R.id.btn_play_pause) ImageView btnPlayPause;
    @Bind(R.id.tv_playing_song_title) TextView tvPlayingSongTitle;
    @Bind(R.id.tv_playing_song_artist) TextView tvPlayingSongArtist;
    @Bind(R.id.tv_previous_song_title) TextView tvPreviousSongTitle;
    @Bind(R.id.tv_previous_song_artist) TextView tvPreviousSongArtist;

    /**
     * Built once in onCreate; onServiceConnected reads its first track's URL, and onCreate running
     * before onStart ensures it already exists then.
     */
    Mixtape mixtape;
    /**
     * Null until onServiceConnected sets it; play, share and tweet check for null first.
     */
    public MusicPlayerService playerService;
    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy; onDestroy unbinds
     * only while it is true.
     */
    boolean bound = false;

    /** Event bus */
    public EventBus eventBus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so events reach this screen for its whole
        // lifetime, even while it is stopped.
        eventBus.register(this);
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        mixtape = createMixtape();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Update the play button for radio specific icons
     * @param isPlaying       Is the player playing or paused
     */
    private void updatePlayButton(boolean isPlaying) {
        // While playing, the button shows the stop image, since the same button toggles playback.
        int image = isPlaying ? R.drawable.radio_btn_stop : R.drawable.radio_btn_play;
        btnPlayPause.setImageResource(image);
    }

    /** Fill in the missing necessities of any mixtape for radio  */
    public Mixtape createMixtape() {
        // Image URLs are left as empty strings, and the track list has one entry; index 0 is the
        // stream that onServiceConnected compares and plays.
        Mixtape newTape = new Mixtape();
        RealmList<Track> tracks = new RealmList<>();
        tracks.add(createRadioTrack());

        newTape.setImage_hi_res("");
        newTape.setImage_lo_res("");
        newTape.setTracks(tracks);

        return newTape;
    }

    /** Creates the single track that plays the radio stream  */
    public Track createRadioTrack() {
        Track track = new Track();
        track.setTitle("Radio");
        track.setUrl_lo_qual("http://stream.radio.co/YOUR_STATION_ID/listen");
        return track;
    }

    /**
     * If any changes occur in the radio stream metadata as broadcast by the service, then those
     * changes are reflected here which are then updated in the ui elements here
     */
    private void updateTrackInfo(RadioMeta meta) {
        // Called only on the UI thread, from RadioMetaRunnable or onServiceConnected.
        tvPlayingSongTitle.setText(meta.getRadioTrack().getTitle());
        tvPlayingSongArtist.setText(meta.getRadioTrack().getArtiste());

        // The previous song is taken from history index 1, so the history must hold at least two
        // entries.
        tvPreviousSongTitle.setText(meta.getHistory().get(1).getTitle());
        tvPreviousSongArtist.setText(meta.getHistory().get(1).getArtiste());
    }

    public void play(View view) {
        // The same button starts and stops playback, once the service is connected.
        if (playerService != null) playerService.togglePlayback();
    }

    /**
     * Share the current track that is playing/stopped/paused etc
     */
    public void share(View view) {
        // Nothing is shared until the service is connected and has radio metadata.
        if (playerService != null && playerService.getRadioMeta() != null) {
            RadioTrack currentTrack = playerService.getRadioMeta().getRadioTrack();
            AppUtils.shareTrack(RadioActivity.this, currentTrack.getTitle(), currentTrack.getArtiste());
        }
    }

    /**
     * Tweet about the current track that is currently playing/stopped/paused etc
     */
    public void tweet(View view) {
        // Nothing is tweeted until the service is connected and has radio metadata.
        if (playerService != null && playerService.getRadioMeta() != null) {
            RadioTrack currentTrack = playerService.getRadioMeta().getRadioTrack();
            AppUtils.tweetTrack(RadioActivity.this, currentTrack.getTitle(), currentTrack.getArtiste());
        }
    }

    /**
     * Event bus callbacks; each event is handled on the ui thread of the app.
     */

    public void onEvent(final FinishActivityEvent event) {
        // EventBus calls onEvent methods on the posting thread, which may be a background thread
        // of the service, so each handler hands a Runnable to the UI thread, where views may be
        // changed.
        RadioActivity.this.runOnUiThread(new FinishActivityRunnable(this, event));
    }

    public void onEvent(final PlayerStateEvent event) {
        RadioActivity.this.runOnUiThread(new PlayerStateRunnable(this, event));
    }

    public void onEvent(final MediaPlayerPreparedEvent event) {
        RadioActivity.this.runOnUiThread(new MediaPreparedRunnable(this, event));
    }

    public void onEvent(final RadioMetaEvent event) {
        RadioActivity.this.runOnUiThread(new RadioMetaRunnable(this, event));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the service
        Intent i = new Intent(this, MusicPlayerService.class);

        // Starting the service, and not only binding to it, keeps it running after this activity
        // unbinds; the start is skipped when it already runs.
        if (!AppUtils.isServiceRunning(MusicPlayerService.class.getName(), RadioActivity.this)) {
            startService(i);
        }

        // The result arrives later in RadioServiceConnection.onServiceConnected.
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ----------------------------------------------------------------------------------------------------
     *                                              Life cycle methods
     * ----------------------------------------------------------------------------------------------------
     */

    @Override
    public void onDestroy() {
        // unbindService throws for a connection that isn't bound, hence the flag check.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        // Unregistered before super.onDestroy so no event is delivered to a destroyed screen.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /** Connection to the music player service */
    private ServiceConnection serviceConnection = new RadioServiceConnection(this);

    /**
     * Ends the screen when the service asks; the event's content isn't used.
     */
    static class FinishActivityRunnable implements Runnable {
        private final RadioActivity activity;
        private final FinishActivityEvent event;

        FinishActivityRunnable(RadioActivity activity, FinishActivityEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            activity.finish();
        }
    }

    static class PlayerStateRunnable implements Runnable {
        private final RadioActivity activity;
        private final PlayerStateEvent event;

        PlayerStateRunnable(RadioActivity activity, PlayerStateEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            // event.isPlaying() chooses between the stop and play images.
            activity.updatePlayButton(event.isPlaying());
        }
    }

    static class MediaPreparedRunnable implements Runnable {
        private final RadioActivity activity;
        private final MediaPlayerPreparedEvent event;

        MediaPreparedRunnable(RadioActivity activity, MediaPlayerPreparedEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            // The state is read straight from the prepared MediaPlayer.
            activity.updatePlayButton(event.getMediaPlayer().isPlaying());
        }
    }

    static class RadioMetaRunnable implements Runnable {
        private final RadioActivity activity;
        private final RadioMetaEvent event;

        RadioMetaRunnable(RadioActivity activity, RadioMetaEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            activity.updateTrackInfo(event.getRadioMeta());
        }
    }

    /**
     * Once bound, the service plays the radio's stream unless it already does; then the screen
     * shows what the service has (play state, metadata).
     */
    static class RadioServiceConnection implements ServiceConnection {
        private final RadioActivity activity;

        RadioServiceConnection(RadioActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to MusicPlayerService.MusicBinder to reach the running service.
            MusicPlayerService service = ((MusicPlayerService.MusicBinder) binder).getService();
            activity.playerService = service;
            activity.bound = true;

            Track current = service.getCurrentTrack();
            String streamUrl = activity.mixtape.getTracks().get(0).getUrl_lo_qual();
            // e.g. nothing played yet (current is null) or a mixtape track is playing: the radio
            // mixtape replaces it and track 0 starts; the same stream is already playing: only the
            // screen is refreshed.
            if (current == null || !streamUrl.equals(current.getUrl_lo_qual())) {
                service.setMixtape(activity.mixtape);
                service.playTrack(false, 0, true);
            } else {
                activity.updatePlayButton(service.getMediaPlayer().isPlaying());
                // Metadata may not have arrived yet; the text views then keep what they show until
                // a RadioMetaEvent comes.
                if (service.getRadioMeta() != null) {
                    activity.updateTrackInfo(service.getRadioMeta());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; playerService keeps its last reference.
            activity.bound = false;
        }
    }
}
