package ak.group.event;

/**
 * The satellite device connected.
 */
public class SatelliteConnectEvent {
}
