package com.ixvoza.smhs.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored profile values with a key made from a raw key string (the IMSI), so they
 * can only be read back on the same SIM. The text is AES/CBC, its random IV first, in Base64.
 */
public class Crypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec getKey(String rawKey) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(rawKey.getBytes("UTF-8"));
		// The first 16 bytes of the SHA-256 digest form an AES-128 key, so a raw key of any length
		// gives a full-size key.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public static String getEncryptedString(String rawKey, String value) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV on every call, so the same value encrypts differently each time; it is
		// stored in front because decryption needs it.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(rawKey), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String getDecryptedString(String rawKey, String encryptedString) throws Exception {
		// The layout is 16 IV bytes, then the ciphertext. A 5-byte value pads to 16, giving 32
		// bytes and 44 Base64 characters.
		byte[] data = Base64.decode(encryptedString, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(rawKey), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}
}
