/*
 * Triple DES encryption of text to Base64 and back, with the key derived from a string by getKey.
 * A value round-trips only when desedeDecoder gets the same key string that desedeEncoder used.
 */
package com.vellalin.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加解密, 用于本地保存密码(mg_prefix_sig)
 */
public class ThreeDES {

	private static final String ALGORITHM = "DESede";

	/**
	 * 加密, 结果为Base64文本
	 * @param text 明文
	 * @param key  appKey
	 */
	public String desedeEncoder(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 output on one line, and the decoder reads it back with the same
		// flag.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 解密desedeEncoder的结果
	 * @param text 密文(Base64)
	 * @param key  appKey
	 */
	public String desedeDecoder(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		// A different key or altered text makes doFinal throw, and the exception reaches the
		// caller.
		byte[] data = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	/**
	 * 由appKey得到24字节密钥: appKey的MD5(16字节)再接上其前8字节
	 */
	private SecretKeySpec getKey(String key) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		byte[] keyBytes = new byte[24];
		System.arraycopy(md5, 0, keyBytes, 0, 16);
		System.arraycopy(md5, 0, keyBytes, 16, 8);
		return new SecretKeySpec(keyBytes, ALGORITHM);
	}
}
