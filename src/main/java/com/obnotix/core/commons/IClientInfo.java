/*
 * Interface for the caller's identity as it passes between callers and services. Extending
 * Serializable lets implementations cross a process boundary. Several values have only setters
 * here.
 */
package com.obnotix.core.commons;

import java.io.Serializable;

/**
 * 客户端（登录用户）信息，在调用者与服务之间传递。
 */
public interface IClientInfo extends Serializable {

	String getUserName();

	void setUserName(String userName);

	/**
	 * Read-only here, since the interface declares no setter for it.
	 */
	String getPassword();

	/** 客户端地址 */
	String getClient();

	void setClient(String client);

	String getSessionId();

	void setOldSessionId(String oldSessionId);

	void setUser(Object user);

	String getUserId();

	void setUserId(String userId);

	String getUserCode();

	void setUserCode(String userCode);

	void setRegion(String region);

	void setDeptId(String deptId);

	void setDeptCode(String deptCode);

	void setDeptName(String deptName);

	/** 当前所在模块 */
	String getModuleName();
}
