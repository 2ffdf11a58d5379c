package com.galbeto.sdk.util;

import android.os.Build;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import tn.phoenix.api.utils.Base64;

public class SecurityHelper {

    private static final boolean HAS_JELLY_BEAN = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION.SDK_INT;

	private static final byte[] SEED_BYTES = "SEED_PLACEHOLDER".getBytes();

	/**
	 * Derives a 128-bit AES key from the given seed.
	 */
    public static byte[] getRawKey(byte[] seed) throws Exception {

		KeyGenerator kgen = KeyGenerator.getInstance("AES");

        SecureRandom sr;

        if (HAS_JELLY_BEAN) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }

		sr.setSeed(seed);

		kgen.init(128, sr);

		SecretKey skey = kgen.generateKey();

		byte[] raw = skey.getEncoded();

		return raw;

	}

	public static String encodeString(String str) {
		if (str == null) {
			return null;
		}

		byte[] encrypted = null;

		try {
			SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(SEED_BYTES), "AES");

			Cipher cipher = Cipher.getInstance("AES");

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

			encrypted = cipher.doFinal(str.getBytes());

		} catch (Exception e) {
			Debug.logE("SecurityHelper", "Can't encrypt, problem: ");
			e.printStackTrace();

		}

		return Base64.encodeBytes(encrypted);
	}

	public static String decodeString(String encrypted) {
		String decoded = null;

		try {
			SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(SEED_BYTES), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			byte[] encryptedBytes = Base64.decode(encrypted);
			byte[] original = cipher.doFinal(encryptedBytes);

			decoded = new String(original);
		} catch (Exception e) {
			Debug.logE("SecurityHelper", "Can't decrypt, problem: ");
			e.printStackTrace();
		}
		return decoded;
	}

}
