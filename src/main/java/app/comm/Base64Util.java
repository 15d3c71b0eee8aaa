package app.comm;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 for the protobuf payloads carried as XML text in the app's IQs.
 */
public final class Base64Util {
    private Base64Util() {
    }

    public static String encodeBytes(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Line breaks and other white space around the text are ignored. */
    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text.trim().getBytes(StandardCharsets.US_ASCII));
    }
}
