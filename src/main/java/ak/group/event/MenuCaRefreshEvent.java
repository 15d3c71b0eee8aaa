package ak.group.event;

/**
 * The CA item of the side menu must be refreshed.
 */
public class MenuCaRefreshEvent {
}
