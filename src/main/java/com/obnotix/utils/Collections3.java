/*
 * Reads one bean property from every element of a collection through Commons BeanUtils, then
 * reshapes the values into a list, a joined string, a string array or a Long array. Every variant
 * goes through extractToList, so a null collection gives an empty result and a failed read becomes
 * an unchecked exception.
 */
package com.obnotix.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 集合工具：取出集合中各元素的某个属性。集合为null时按空集合处理；读取属性失败时抛出RuntimeException。
 */
public class Collections3 {

	/** 各元素的属性值组成的列表。 */
	@SuppressWarnings("unchecked")
	public static <E> List<E> extractToList(Collection collection, String propertyName) {
		List<E> list = new ArrayList<E>();
		if (collection == null)
			return list;
		// Element order follows the collection's iterator. The cast to E is unchecked, so a wrong
		// element type only surfaces when the caller reads the value.
		for (Object obj : collection)
			list.add((E) property(obj, propertyName));
		return list;
	}

	/** 各元素的属性值用separator连接成的字符串，null值按空串。 */
	public static String extractToString(Collection collection, String propertyName, String separator) {
		return StringUtils.join(extractToList(collection, propertyName), separator);
	}

	public static String[] extractToStringArray(Collection collection, String propertyName) {
		List<Object> list = extractToList(collection, propertyName);
		String[] array = new String[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i) == null ? null : list.get(i).toString();
		return array;
	}

	public static Long[] extractToLongArray(Collection collection, String propertyName) {
		List<Object> list = extractToList(collection, propertyName);
		Long[] array = new Long[list.size()];
		for (int i = 0; i < array.length; i++) {
			Object v = list.get(i);
			// Numbers are narrowed with longValue, so 3.9 becomes 3. Other values are parsed from
			// their trimmed text, so " 42 " becomes 42 and non-numeric text throws
			// NumberFormatException. Nulls stay null.
			if (v instanceof Number)
				array[i] = ((Number) v).longValue();
			else if (v != null)
				array[i] = Long.valueOf(v.toString().trim());
		}
		return array;
	}

	private static Object property(Object obj, String propertyName) {
		try {
			return PropertyUtils.getProperty(obj, propertyName);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the getter's own exception so callers see the real cause.
			throw new RuntimeException(e.getTargetException());
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
}
