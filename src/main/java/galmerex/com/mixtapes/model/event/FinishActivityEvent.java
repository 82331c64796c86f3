package galmerex.com.mixtapes.model.event;

/**
 * Posted by the player service to close the player screens.
 */
public class FinishActivityEvent {
}
