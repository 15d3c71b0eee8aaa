package ak.group.event;

/**
 * The network state changed.
 */
public class NetChangeEvent {
}
