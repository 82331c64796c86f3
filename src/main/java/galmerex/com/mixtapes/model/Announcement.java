package galmerex.com.mixtapes.model;

/**
 * An announcement pushed to the "announcement" topic: a title and the page it points to.
 */
public class Announcement {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }
}
