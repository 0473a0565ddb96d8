/*
 * Static methods that the metadata tests register as database procedures: record appends
 * "value/text" to the shared CALLS list, and twice doubles its argument.
 */
package com.obnotix.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * H2 的 Java 存储过程（CREATE ALIAS），供元数据测试创建。
 */
public class MetadataProcedures {

	/** 每次调用record时记下参数 */
	public static final List<Object> CALLS = new ArrayList<Object>();

	public static void record(Integer value, String text) {
		CALLS.add(value + "/" + text);
	}

	public static Integer twice(Integer value) {
		return value == null ? null : value * 2;
	}
}
