/*
 * Two byte helpers: a spaced, upper-case hex dump of a byte array, and a big-endian split of an
 * int into four bytes.
 */
package com.ralvitra.bleconfig;

public class HexUtil {
	private static final String TAG = "m";

	/**
	 * 字节数组转为以空格分隔的大写十六进制字符串
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder();
		for (byte b : bytes) {
			// Masking maps negative bytes to 0 to 255, and every byte gets a leading space, so {1,
			// -1} gives " 01 FF".
			int paramInt = b & 0xff;
			String str = Integer.toHexString(paramInt);
			if (str.length() == 1) {
				stringBuilder.append(" 0");
				stringBuilder.append(str);
			} else {
				stringBuilder.append(" ");
				stringBuilder.append(str);
			}
		}

		return stringBuilder.toString().toUpperCase();
	}

	/**
	 * 将int数值转换为占四个字节的byte数组，本方法适用于（高位在前，低位在后）的顺序
	 * 
	 * @param value
	 *            要转换的int值
	 * @return byte数组
	 */
	public static byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		// For example, 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
		src[0] = (byte) ((value >> 24) & 0xFF);
		src[1] = (byte) ((value >> 16) & 0xFF);
		src[2] = (byte) ((value >> 8) & 0xFF);
		src[3] = (byte) (value & 0xFF);
		return src;
	}

}
