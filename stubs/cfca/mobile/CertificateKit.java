package cfca.mobile;

import android.content.Context;

import cfca.mobile.exception.CodeException;

/**
 * Stand-in for a vendor certificate SDK that can't be had here. The real SDK keeps the user's key
 * pair in a protected store on the device, behind a PIN; this host has no such store, so every
 * operation that needs the private key is refused.
 */
public final class CertificateKit {
    private CertificateKit() {
    }

    /**
     * Makes a key pair protected by pin and returns its certificate request (PKCS#10, Base64).
     */
    public static String generatePkcs10(Context context, String pin) throws CodeException {
        throw new CodeException(CodeException.KEY_STORE_UNAVAILABLE, "certificate key store not available");
    }

    /**
     * Signs source with the private key behind pin and returns the signature (Base64).
     */
    public static String sign(Context context, String pin, byte[] source) throws CodeException {
        throw new CodeException(CodeException.KEY_STORE_UNAVAILABLE, "certificate key store not available");
    }
}
