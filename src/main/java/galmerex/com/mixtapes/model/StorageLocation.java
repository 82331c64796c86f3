package galmerex.com.mixtapes.model;

/**
 * One choice of the download location dialog. selected marks the location in use.
 */
public class StorageLocation {

    private final String title;
    private final String summary;
    private final boolean selected;

    public StorageLocation(String title, String summary, boolean selected) {
        this.title = title;
        this.summary = summary;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isSelected() {
        return selected;
    }
}
