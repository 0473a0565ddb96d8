/*
 * Treats null and zero-length arrays alike.
 */
package com.obnotix.utils;

/**
 * 对象工具。
 */
public class ObjectUtils {

	/** 数组为null或长度为0时返回true。 */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
