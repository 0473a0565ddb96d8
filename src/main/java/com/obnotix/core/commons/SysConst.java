/*
 * Both flags are read once, through flag, when the class initializes.
 */
package com.obnotix.core.commons;

/**
 * 系统开关，取自设置log.writeDataLog、log.writeActionLog，未设置时为true。
 */
public class SysConst {

	/** 是否写数据日志 */
	public static boolean __IsWriteDataLog = flag("log.writeDataLog");

	/** 是否写操作日志 */
	public static boolean __IsWriteActionLog = flag("log.writeActionLog");

	private static boolean flag(String key) {
		String value = AppInfo.getAppInfo().getSetting(key);
		// A blank or missing value means true. Otherwise only "true", in any case, gives true, so
		// "yes" or "1" turn the flag off.
		if (value == null || value.trim().length() == 0)
			return true;
		return Boolean.parseBoolean(value.trim());
	}
}
