/*
 * Converts between bytes or UTF-8 text and Base64 using android.util.Base64. Encoding uses
 * NO_WRAP, so the output is one line. Decoding uses DEFAULT, which also accepts input split across
 * lines.
 */
package com.seldaro.common;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 标准 Base64 编解码（字母表含 + 和 /，以 = 补齐，不换行）
 */
public class Base64Coder {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static char[] encode(byte[] in) {
		return encode(in, in.length);
	}

	/**
	 * 只编码 in 的前 iLen 个字节
	 */
	public static char[] encode(byte[] in, int iLen) {
		return new String(Base64.encode(in, 0, iLen, Base64.NO_WRAP), UTF8).toCharArray();
	}

	public static String encodeString(String s) {
		return new String(encode(s.getBytes(UTF8)));
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}

	public static String decodeString(String s) {
		return new String(decode(s), UTF8);
	}
}
