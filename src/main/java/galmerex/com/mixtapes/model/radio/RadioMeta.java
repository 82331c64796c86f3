package galmerex.com.mixtapes.model.radio;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The radio station's metadata: the song playing now and the history of songs, newest first, so
 * the history starts with the current song.
 */
public class RadioMeta {

    @SerializedName("current_track")
    private RadioTrack radioTrack;
    private List<RadioTrack> history;

    public RadioTrack getRadioTrack() {
        return radioTrack;
    }

    public List<RadioTrack> getHistory() {
        return history;
    }
}
