package com.garrevan.base.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密: CBC with the given key and iv, ECB when no iv is given.
 */
public class AESCoder {

	public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
	}

	public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data, key, null);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data, key, null);
	}

	private static byte[] doFinal(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher;
		if (iv == null) {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, keySpec);
		} else {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, keySpec, new IvParameterSpec(iv));
		}
		return cipher.doFinal(data);
	}
}
