package app.im.module;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A hardware key reached over Bluetooth. path identifies the key (its device address); commands
 * go out on the link the connecting side attaches, and isConnected is true while one is attached.
 */
public class BaseABKey {
    private final String path;
    private volatile OutputStream link;

    public BaseABKey(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isConnected() {
        return link != null;
    }

    public void attach(OutputStream link) {
        this.link = link;
    }

    public void detach() {
        link = null;
    }

    /**
     * Sends one command to the key.
     *
     * @throws NotAccessException when no link is attached or the write fails
     */
    protected void send(byte[] command) throws NotAccessException {
        OutputStream out = link;
        if (out == null) {
            throw new NotAccessException("key " + path + " is not connected");
        }
        try {
            out.write(command);
            out.flush();
        } catch (IOException e) {
            throw new NotAccessException("key " + path + " write failed: " + e.getMessage());
        }
    }

    /**
     * The key cannot be reached.
     */
    public static class NotAccessException extends Exception {
        public NotAccessException(String message) {
            super(message);
        }
    }
}
