package ak.group.event;

/**
 * All messages were marked read.
 */
public class SetAllMessageEvent {
}
