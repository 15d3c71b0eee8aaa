package ak.group.event;

/**
 * Whether my account has passed the audit.
 */
public class AuditEvent {
    private final boolean hadAudit;

    public AuditEvent(boolean hadAudit) {
        this.hadAudit = hadAudit;
    }

    public boolean getHadAudit() {
        return hadAudit;
    }
}
