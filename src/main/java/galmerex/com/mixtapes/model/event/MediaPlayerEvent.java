package galmerex.com.mixtapes.model.event;

import android.media.MediaPlayer;

/**
 * Posted by the player service when its MediaPlayer's position or play state changes.
 */
public class MediaPlayerEvent {

    private final MediaPlayer mediaPlayer;

    public MediaPlayerEvent(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
