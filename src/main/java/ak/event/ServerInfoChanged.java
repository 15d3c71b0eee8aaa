package ak.event;

/**
 * The stored server list changed.
 */
public class ServerInfoChanged {
}
