package app.comm;

/**
 * Receives key-value pairs sent over an IPC link.
 */
public interface KvCallback {
    void handleKV(String key, String value);
}
