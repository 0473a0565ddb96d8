/*
 * Maps member types to int flags; toString writes the flag and getValue reads it back as a
 * position in values().
 */
package com.obnotix.common.member.enums;

import com.obnotix.utils.Assert;

/**
 * 会员类型
 * 
 */
public enum EMemberType {

	ORDINARY(0), CERTIFICATION(1);

	private int flag;

	private EMemberType(int flag) {
		this.flag = flag;
	}

	public int value() {
		return this.flag;
	}

	public static EMemberType getValue(String ordinal) {
		Assert.notNull(ordinal, "ordinal is not null");
		// "1" yields CERTIFICATION, since flags match declaration order; an index past the last
		// constant throws.
		return EMemberType.values()[Integer.valueOf(ordinal)];
	}

	@Override
	public String toString() {
		return String.valueOf(flag);
	}
}
