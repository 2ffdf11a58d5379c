/*
 * Encrypts and decrypts strings with AES under a key derived from a fixed seed, carrying the
 * ciphertext through the package's Base64 class.
 */
package tn.phoenix.api.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHelper {
    private static final String TAG = "SecurityHelper";
    private static final String seedKey = "SEED_PLACEHOLDER";

    /**
     * Hashes the seed with SHA-256 and keeps the first 16 of its 32 bytes, an AES-128 key.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] raw = Arrays.copyOf(digest.digest(seed), 128 / 8);
        return raw;
    }

    /**
     * Null input returns null; if encryption throws, result stays null and is still passed to
     * Base64.encodeBytes.
     */
    public static String encodeString(String str) {
        if (str == null) {
            return null;
        }
        byte[] result = null;
        try {
            final SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(seedKey.getBytes()), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // Text becomes bytes in the platform default charset, the same one decodeString uses
            // to rebuild it.
            result = cipher.doFinal(str.getBytes());

        } catch (Exception e) {
            Log.e(TAG, "Can't encrypt, problem: ");
            e.printStackTrace();
        }

        return Base64.encodeBytes(result);
    }

    /**
     * Returns null when Base64 decoding or decryption throws, for example on a wrong key or
     * damaged input.
     */
    public static String decodeString(String encrypted) {
        String result = null;

        try {
            final SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(seedKey.getBytes()), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encryptedBytes = Base64.decode(encrypted);
            byte[] decrypted = cipher.doFinal(encryptedBytes);
            result = new String(decrypted);

        } catch (Exception e) {
            Log.e(TAG, "Can't decrypt, problem: ");
            e.printStackTrace();
        }
        return result;
    }
}
