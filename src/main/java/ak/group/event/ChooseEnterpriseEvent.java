package ak.group.event;

/**
 * An enterprise was chosen; mServerIp is its server address, null if none.
 */
public class ChooseEnterpriseEvent {
    public final String mServerIp;

    public ChooseEnterpriseEvent(String mServerIp) {
        this.mServerIp = mServerIp;
    }
}
