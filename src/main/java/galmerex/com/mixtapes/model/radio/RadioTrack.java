package galmerex.com.mixtapes.model.radio;

/**
 * One song of the radio stream, as the station's metadata names it.
 */
public class RadioTrack {

    private String title;
    private String artiste;

    public String getTitle() {
        return title;
    }

    public String getArtiste() {
        return artiste;
    }
}
