package ak.group.event;

/**
 * Asks the contact list to refresh.
 */
public class ContactRefreshEvent {
}
