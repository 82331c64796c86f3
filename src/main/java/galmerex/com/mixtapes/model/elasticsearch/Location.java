package galmerex.com.mixtapes.model.elasticsearch;

/**
 * Where a play-log entry comes from, 0 and 0 when no location is known.
 */
public class Location {

    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
