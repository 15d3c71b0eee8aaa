package ak.event;

/**
 * Asks the session list to refresh its notices.
 */
public class RefreshNoticeEvent {
}
