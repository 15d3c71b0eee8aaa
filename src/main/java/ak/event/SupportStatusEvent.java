package ak.event;

import ak.group.event.SupportFlag;

/**
 * Whether DLP is supported for the current user.
 */
public class SupportStatusEvent extends SupportFlag {
    public SupportStatusEvent(boolean support) {
        super(support);
    }
}
