package ak.group.event;

/**
 * An organisation bean was loaded; type tells whose it is.
 */
public class OrgBeanEvent {
    public static final int MY_TYPE = 1;

    public final Object bean;
    public final int type;

    public OrgBeanEvent(Object bean, int type) {
        this.bean = bean;
        this.type = type;
    }
}
