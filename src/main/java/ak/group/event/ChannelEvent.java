package ak.group.event;

/**
 * The channel list changed.
 */
public class ChannelEvent {
}
