package com.galbeto.sdk.util;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import tn.phoenix.api.utils.Base64;

public class SecurityHelper {

	private static final byte[] SEED_BYTES = "SEED_PLACEHOLDER".getBytes();

	/**
	 * Derives a 128-bit AES key from the given seed.
	 */
    public static byte[] getRawKey(byte[] seed) throws Exception {
		// The seeded SHA1PRNG of the "Crypto" provider that used to make this key is gone since
		// Android 7, so the key is the first 128 bits of the seed's SHA-256 digest.
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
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
