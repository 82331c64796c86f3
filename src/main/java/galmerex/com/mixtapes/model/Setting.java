package galmerex.com.mixtapes.model;

/**
 * One row of a settings list: a title, a summary, and a switch when hasToggle is true. A row that
 * is not enabled is shown but cannot be used.
 */
public class Setting {

    private final String title;
    private final String summary;
    private final boolean hasToggle;
    private final boolean checked;
    private final boolean enabled;

    public Setting(String title, String summary, boolean hasToggle, boolean checked, boolean enabled) {
        this.title = title;
        this.summary = summary;
        this.hasToggle = hasToggle;
        this.checked = checked;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public boolean hasToggle() {
        return hasToggle;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
