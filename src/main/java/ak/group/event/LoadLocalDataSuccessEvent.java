package ak.group.event;

/**
 * The local data of the logged-in user has been loaded.
 */
public class LoadLocalDataSuccessEvent {
}
