package galmerex.com.mixtapes.model.elasticsearch;

/**
 * The user part of a play-log entry: platform, app version and location.
 */
public class User {

    private String platform;
    private String version;
    private Location location;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
