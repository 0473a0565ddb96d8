/*
 * Converts a value to a requested simple type. Primitives are first mapped to their wrappers,
 * values already of the target type are returned as is, and otherwise a Number is narrowed or the
 * trimmed text is parsed. Number parse failures become IllegalArgumentException, unknown enum
 * names fail in Enum.valueOf, and unsupported targets throw.
 */
package com.obnotix.utils.converter;

import java.math.BigDecimal;

/**
 * 简单类型转换：String、数值、Boolean、Character、枚举（按名称）。基本类型按其包装类处理。
 */
public class DataConverter {

	/** value为null时返回null；已是目标类型时原样返回；无法转换时抛出IllegalArgumentException。 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <V> V convertData(Object value, Class<V> type) {
		if (value == null)
			return null;
		// Wrapping lets int.class and Integer.class share one branch; a primitive target still
		// receives a boxed value.
		Class<?> target = wrap(type);
		if (target.isInstance(value))
			return (V) value;
		// String targets use toString without trimming, unlike the branches below.
		if (target == String.class)
			return (V) value.toString();
		String s = value.toString().trim();
		try {
			if (target == Integer.class)
				return (V) (value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(s));
			if (target == Long.class)
				return (V) (value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(s));
			if (target == Short.class)
				return (V) (value instanceof Number ? Short.valueOf(((Number) value).shortValue()) : Short.valueOf(s));
			if (target == Byte.class)
				return (V) (value instanceof Number ? Byte.valueOf(((Number) value).byteValue()) : Byte.valueOf(s));
			if (target == Double.class)
				return (V) (value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(s));
			if (target == Float.class)
				return (V) (value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : Float.valueOf(s));
			// BigDecimal always parses the text, so a Double 0.1 arrives as its toString form
			// "0.1".
			if (target == BigDecimal.class)
				return (V) new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("不能把" + value + "转换为" + type.getName(), e);
		}
		if (target == Boolean.class)
			return (V) Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s) || "yes".equalsIgnoreCase(s)
					|| "y".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s));
		if (target == Character.class) {
			if (s.length() == 0)
				return null;
			// Takes the first character of the untrimmed text, so " a" yields a space even though
			// the blank check used the trimmed form.
			return (V) Character.valueOf(value.toString().charAt(0));
		}
		if (target.isEnum())
			return (V) Enum.valueOf((Class<Enum>) target, s);
		throw new IllegalArgumentException("不支持转换为" + type.getName());
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return Integer.class;
		if (type == long.class)
			return Long.class;
		if (type == boolean.class)
			return Boolean.class;
		if (type == double.class)
			return Double.class;
		if (type == float.class)
			return Float.class;
		if (type == short.class)
			return Short.class;
		if (type == byte.class)
			return Byte.class;
		if (type == char.class)
			return Character.class;
		// Only void.class can reach this line.
		return type;
	}
}
