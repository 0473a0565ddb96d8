/*
 * Maps member states to int flags; toString writes the flag and getValue reads it back as a
 * position in values().
 */
package com.obnotix.common.member.enums;

import com.obnotix.utils.Assert;

/**
 * 会员状态 
 */
public enum EMemberState {
	
	ENABLE(0),DISABLE(1),CANCEL(2);
	private int flag;
	private EMemberState(int flag){
		this.flag = flag;
	}
	public int value(){
		return this.flag;
	}
	public static EMemberState getValue(String ordinal) {
		Assert.notNull(ordinal,"ordinal is not null");
		// "2" yields CANCEL, since each flag equals its declaration position; non-numeric text
		// throws NumberFormatException.
		return EMemberState.values()[Integer.valueOf(ordinal)];
	}

	@Override
	public String toString() {
		return String.valueOf(flag);
	}

}
