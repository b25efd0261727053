/*
 * Encrypts and decrypts strings with AES in CBC mode. getCipher hashes the key string's UTF-8
 * bytes with SHA-256 into a 32 byte key and uses the IV string's UTF-8 bytes directly, so
 * encryptText and decryptText must get the same IV and key strings to round-trip. Both public
 * methods turn any exception into an empty string instead of throwing.
 */
package com.torberio.encryptionaes256;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding. The key string is made into 32 bytes by SHA-256, the IV
 * is a 16 character string, and the cipher text is Base64 so it can be kept as a preference.
 */
public class EncryptAES256 {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String IV_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * AES in CBC mode needs a 16 byte IV; getIV draws only ASCII letters and digits, each one
	 * UTF-8 byte, so 16 characters give exactly 16 bytes.
	 */
	private static final int IV_LENGTH = 16;

	/**
	 * A new random 16 character string, used as IV (and as key).
	 */
	public static String getIV() {
		SecureRandom random = new SecureRandom();
		StringBuilder iv = new StringBuilder();
		for (int i = 0; i < IV_LENGTH; i++) {
			iv.append(IV_CHARACTERS.charAt(random.nextInt(IV_CHARACTERS.length())));
		}
		return iv.toString();
	}

	/**
	 * The text encrypted, as Base64. "" when it can't be encrypted.
	 */
	public static String encryptText(String text, String iv, String key) {
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, iv, key);
			// NO_WRAP keeps the Base64 on a single line and matches the NO_WRAP decode in
			// decryptText.
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The text of a Base64 cipher text made by encryptText. "" for empty values, or anything that
	 * does not decrypt with this IV and key.
	 */
	public static String decryptText(String cipherText, String iv, String key) {
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, iv, key);
			// A wrong key or IV usually fails the padding check in doFinal, and that exception is
			// caught below, so the caller sees "" rather than garbled text.
			return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher getCipher(int mode, String iv, String key) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// An IV string whose UTF-8 form is not 16 bytes makes init throw, which both callers turn
		// into "".
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
