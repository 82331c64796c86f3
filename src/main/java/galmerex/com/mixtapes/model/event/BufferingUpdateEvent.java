package galmerex.com.mixtapes.model.event;

/**
 * Posted by the player service with how much of the current track is buffered, 0 to 100.
 */
public class BufferingUpdateEvent {

    private final int percent;

    public BufferingUpdateEvent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
