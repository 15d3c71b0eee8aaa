package ak.group.event;

/**
 * The satellite device disconnected.
 */
public class SatelliteDisconnectEvent {
}
