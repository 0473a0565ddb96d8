/*
 * Kinds of data change; each constant has a distinct letter code, so value() identifies the
 * action.
 */
package com.obnotix.core.enums;

/**
 * 数据操作类型，value()为一个字符。
 */
public enum EPersistAction {

	PA_CREATE("C"), // 新增
	PA_UPDATE("U"), // 修改
	PA_DELETE("D"); // 删除

	private final String flag;

	private EPersistAction(String flag) {
		this.flag = flag;
	}

	public String value() {
		return this.flag;
	}
}
