/*
 * Decrypts Base64 text with AES, using a key assembled inside the class, and returns the plaintext
 * as a string.
 */
package com.free.base.action;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	private static final char[] keyChars = new char[]{'K', 'E', 'Y', 'P', 'A', 'R', 'T'};

	public static String decrypt(String encryptedString) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key key = buildKey();

		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Input must be Base64 without line breaks; doFinal throws BadPaddingException when the
		// key and data do not match.
		byte[] encodedByteArray = Base64.decode(encryptedString, Base64.NO_WRAP);

		byte[] original = cipher.doFinal(encodedByteArray);
		// The plaintext bytes are decoded with the platform default charset.
		String decryptedString = new String(original);

		return decryptedString;
	}

	private static Key buildKey() {
		String binding = new String(keyChars);

		String nvKey = binding + "KEYSUFFIX";
		// Key bytes use the platform default charset; AES accepts only 16, 24 or 32 byte keys, and
		// any other length makes init throw InvalidKeyException.
		return new SecretKeySpec(nvKey.getBytes(), "AES");
	}
}
