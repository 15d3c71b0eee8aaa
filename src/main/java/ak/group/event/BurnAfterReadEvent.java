package ak.group.event;

/**
 * Burn-after-reading messages were destroyed after being read.
 */
public class BurnAfterReadEvent {
}
