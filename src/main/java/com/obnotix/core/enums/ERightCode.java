/*
 * Access scopes whose value() equals the ordinal for each constant, from NO_PERMISSION 0 to
 * ALL_PERMISSION 3.
 */
package com.obnotix.core.enums;

/**
 * 访问授权码。按ORDINAL存储，顺序即value()，不可调整。
 */
public enum ERightCode {

	NO_PERMISSION(0), // 无权限
	HAVE_PERMISSION(1), // 私人
	DEPT_PERMISSION(2), // 部门
	ALL_PERMISSION(3); // 全局

	private final int flag;

	private ERightCode(int flag) {
		this.flag = flag;
	}

	public int value() {
		return this.flag;
	}
}
