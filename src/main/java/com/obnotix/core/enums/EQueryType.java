/*
 * Query kinds whose value() differs from the ordinal: EJB_QL is ordinal 0 but value 1.
 */
package com.obnotix.core.enums;

/**
 * 语句类型，value()为一位数字。
 */
public enum EQueryType {

	EJB_QL(1), // JPQL语句
	NONE(0); // 未知

	private final int flag;

	private EQueryType(int flag) {
		this.flag = flag;
	}

	public int value() {
		return this.flag;
	}
}
