package ak.group.event;

/**
 * My info was sent to the server.
 */
public class UpdateInfoEvent {
    public final String type;

    public UpdateInfoEvent(String type) {
        this.type = type;
    }
}
