package galmerex.com.mixtapes.model.event;

import android.media.MediaPlayer;

/**
 * Posted by the player service when its MediaPlayer has prepared the current track.
 */
public class MediaPlayerPreparedEvent {

    private final MediaPlayer mediaPlayer;

    public MediaPlayerPreparedEvent(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
