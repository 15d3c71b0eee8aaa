package ak.event;

/**
 * The reachability of a stored server changed.
 */
public class ServerStatusChanged {
}
