package com.app.util;

import java.util.Random;
import java.util.UUID;

public class RandomStrings {

	/**
	 * 生成一个随机字符串
	 * 
	 * @param characters
	 *            包含可用字符的Java字符串
	 * @param length
	 *            返回的字符串的长度
	 * @return 一个新的{@link String } 
	 */
	public static String randomString(String characters, int length) {
		// Throws when characters is empty, since nextInt needs a positive bound; a length of zero
		// returns an empty string.
		Random rand = new Random();
		StringBuilder buff = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			buff.append(characters.charAt(rand.nextInt(characters.length())));
		return buff.toString();
	}

	/**
	 * 生成一个随机的数字字符串
	 * 
	 * @param length
	 *            返回的字符串的长度
	 * @return 一个新的{@link String} 
	 */
	public static String randomDigits(int length) {
		// Leading zeros are possible, so the result should be kept as a string, not a number.
		return randomString("0123456789", length);
	}
	/**
	 * 生成一个UUID
	 * 
	 * @return 一个新的{@link String} 
	 * 
	 *@see UUID#randomUUID()
	 */
	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

}
