package ak.group.event;

/**
 * Result of sending a message.
 */
public class SendResult {
}
