package com.garrevan.base.util;

/**
 * 中文数字
 */
public class ChineseNumToArabic {

	private static final String DIGITS = "零一二三四五六七八九";

	/**
	 * The value of a Chinese numeral character (零 to 九, 两, 十, 百, 千, 万), or -1 for any other
	 * character.
	 */
	public static int isCNNumeric(char c) {
		int digit = DIGITS.indexOf(c);
		if (digit != -1) {
			return digit;
		}
		switch (c) {
		case '两':
			return 2;
		case '十':
			return 10;
		case '百':
			return 100;
		case '千':
			return 1000;
		case '万':
			return 10000;
		default:
			return -1;
		}
	}
}
