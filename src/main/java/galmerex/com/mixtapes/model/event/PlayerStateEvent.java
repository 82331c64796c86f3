package galmerex.com.mixtapes.model.event;

/**
 * Posted by the player service when playback starts or stops.
 */
public class PlayerStateEvent {

    private final boolean playing;

    public PlayerStateEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
