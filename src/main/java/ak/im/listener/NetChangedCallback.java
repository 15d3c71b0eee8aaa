package ak.im.listener;

/**
 * Told when the device's network connection changes.
 */
public interface NetChangedCallback {
    void onChange();
}
