/*
 * RSA-encrypts data of any length with a public key given as hex modulus and exponent, and returns
 * the encrypted blocks joined together.
 */
package com.norvania.dianju.sdk.other;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（加密方式 4）
 */
public class KeyCipher {
	/**
	 * key 和 exponent 都是十六进制文本（如 "10001"）。数据按密钥长度分块加密后依次拼接。
	 */
	public static byte[] encrypt(byte[] data, String key, String exponent) throws Exception {
		RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(key, 16), new BigInteger(exponent, 16));
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS#1 填充占 11 字节
		int block = (((RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8 - 11;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Empty data skips the loop and returns an empty array.
		for (int i = 0; i < data.length; i += block) {
			bos.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return bos.toByteArray();
	}
}
