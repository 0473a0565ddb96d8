/*
 * String helpers for quoting SQL values and checking for non-empty text.
 */
package com.obnotix.utils.string;

/**
 * 字符串工具。
 */
public class StringUtils {

	/**
	 * 拼接SQL时该类型的值两边要加的标记：数值类型（Number及基本数值类型）为空串，其它（String、实体等）为单引号。
	 */
	public static String appendBj(Class<?> clazz) {
		// char, boolean and null are not counted as numeric, so they get quotes.
		if (clazz != null && (Number.class.isAssignableFrom(clazz) || clazz == int.class || clazz == long.class
				|| clazz == short.class || clazz == byte.class || clazz == double.class || clazz == float.class))
			return "";
		return "'";
	}

	/** 不为null且长度大于0。 */
	public static boolean hasLength(String str) {
		return str != null && str.length() > 0;
	}
}
