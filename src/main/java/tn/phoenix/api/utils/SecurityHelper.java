package tn.phoenix.api.utils;

import android.os.Build;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHelper {
    private static final String TAG = "SecurityHelper";
    private static final String seedKey = "SEED_PLACEHOLDER";
    private static boolean HAS_JELLY_BEAN = false;

    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        HAS_JELLY_BEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        SecureRandom secureRandom;
        if (HAS_JELLY_BEAN) {
            secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            secureRandom = SecureRandom.getInstance("SHA1PRNG");
        }

        secureRandom.setSeed(seed);
        kgen.init(128, secureRandom);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    public static String encodeString(String str) {
        if (str == null) {
            return null;
        }
        byte[] result = null;
        try {
            final SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(seedKey.getBytes()), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            result = cipher.doFinal(str.getBytes());

        } catch (Exception e) {
            Log.e(TAG, "Can't encrypt, problem: ");
            e.printStackTrace();
        }

        return Base64.encodeBytes(result);
    }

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
