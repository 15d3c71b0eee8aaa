package ak.group.event;

/**
 * The bot list changed.
 */
public class BotEvent {
}
