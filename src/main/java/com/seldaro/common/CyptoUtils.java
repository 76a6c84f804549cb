/*
 * Encrypts text with DES in ECB mode with PKCS5 padding, using the UTF-8 bytes of KEY, then writes
 * each cipher byte as two lowercase hex digits. A 5-byte id pads to one 8-byte block and so gives
 * 16 hex characters. On any exception the input is returned unencrypted.
 */
package com.seldaro.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 给 H5 页面用的用户 id 加密：DES 加密后转十六进制（可直接放进 url）
 */
public class CyptoUtils {

	private static final String KEY = "YOUR_KEY";

	public static String encode(String data) {
		try {
			DESKeySpec spec = new DESKeySpec(KEY.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return data;
		}
	}
}
