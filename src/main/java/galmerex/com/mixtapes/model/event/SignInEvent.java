package galmerex.com.mixtapes.model.event;

/**
 * Posted by the sign-in service when signing in has succeeded or failed.
 */
public class SignInEvent {

    private final boolean success;

    public SignInEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
