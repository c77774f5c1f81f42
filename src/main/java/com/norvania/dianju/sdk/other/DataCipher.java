/*
 * Encrypts and decrypts byte arrays with triple DES (DESede) in ECB mode and PKCS5 padding under a
 * fixed built-in key, building a new Cipher on every call. Padding rounds output up to a multiple
 * of 8 bytes, so a 10-byte input encrypts to 16.
 */
package com.norvania.dianju.sdk.other;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密（加密方式 2 和 3）
 */
public class DataCipher {
	private static final byte[] KEY = "dianju.sdk.3des.key.2026".getBytes();

	public static byte[] encrypt(byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
		return cipher;
	}
}
