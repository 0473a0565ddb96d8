/*
 * Levels run from WHITE to BLACK, and each value() equals its ordinal, 0 through 3, so both
 * numberings agree.
 */
package com.obnotix.core.enums;

/**
 * 拦截级别。按ORDINAL存储；value()大于SESSION的才需要授权。
 */
public enum EAclLevel {

	WHITE(0), // 白名单，不拦截
	SESSION(1), // 登录即可访问
	RESTRICTE(2), // 受限，需要授权
	BLACK(3); // 黑名单

	private final int flag;

	private EAclLevel(int flag) {
		this.flag = flag;
	}

	public int value() {
		return this.flag;
	}
}
