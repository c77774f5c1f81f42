/*
 * Encrypts and decrypts byte arrays with DES in ECB mode and PKCS5 padding under a fixed built-in
 * key. Every call builds a fresh Cipher, so the calls share no state.
 */
package com.norvania.dianju.sdk.other;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密（加密方式 1 和 3）
 */
public class BaseCipher {
	private static final byte[] KEY = "djdeskey".getBytes();

	public static byte[] encrypt(byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	private static Cipher cipher(int mode) throws Exception {
		// Decryption throws when the data length is not a multiple of 8 bytes or the padding does
		// not check out.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DES"));
		return cipher;
	}
}
