package ak.group.event;

/**
 * The security config was reloaded from local storage.
 */
public class SecurityConfigReloadEvent {
}
