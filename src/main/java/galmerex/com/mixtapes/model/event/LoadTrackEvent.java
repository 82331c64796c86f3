package galmerex.com.mixtapes.model.event;

import galmerex.com.mixtapes.model.api.Track;

/**
 * Posted by the player service when it starts loading a track.
 */
public class LoadTrackEvent {

    private final Track track;

    public LoadTrackEvent(Track track) {
        this.track = track;
    }

    public Track getTrack() {
        return track;
    }
}
