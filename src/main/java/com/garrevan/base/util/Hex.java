package com.garrevan.base.util;

/**
 * 十六进制编解码
 */
public class Hex {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String encodeHexStr(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}

	public static byte[] decodeHex(char[] data) {
		if ((data.length & 0x01) != 0) {
			throw new IllegalArgumentException("Odd number of characters.");
		}
		byte[] out = new byte[data.length / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) ((Character.digit(data[2 * i], 16) << 4) | Character.digit(data[2 * i + 1], 16));
		}
		return out;
	}
}
