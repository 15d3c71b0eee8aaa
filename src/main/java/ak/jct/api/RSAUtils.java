package ak.jct.api;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA encryption to the JCT server's public key.
 */
public final class RSAUtils {
    /** PKCS#1 v1.5 padding, named in full so every provider pads alike. */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSAUtils() {
    }

    /**
     * Encrypts the UTF-8 bytes of data.
     *
     * @param publicKey Base64 of the X.509 (SubjectPublicKeyInfo) encoded key; line breaks allowed
     */
    public static byte[] encryptByPublicKey(String data, String publicKey) throws GeneralSecurityException {
        byte[] keyBytes = Base64.getMimeDecoder().decode(publicKey);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Standard Base64 on one line.
     */
    public static String encryptBASE64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
