/*
 * Null guards for method arguments; the one-argument form delegates with a default message.
 */
package com.obnotix.utils;

/**
 * 参数断言，不满足时抛出IllegalArgumentException。
 */
public class Assert {

	public static void notNull(Object object) {
		notNull(object, "[Assertion failed] - this argument is required; it must not be null");
	}

	public static void notNull(Object object, String message) {
		if (object == null)
			throw new IllegalArgumentException(message);
	}
}
