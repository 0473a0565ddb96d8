/*
 * Plain serializable implementation of IClientInfo holding the user id, name, code and password,
 * the client address, current and previous session ids, region, department, module name and a
 * free-form user object. Each accessor only stores or returns its field, so nothing is checked or
 * derived.
 */
package com.obnotix.core.commons;

/**
 * 客户端信息的默认实现。
 */
public class ClientInfo implements IClientInfo {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String userCode;
	private String password;
	private String client;
	private String sessionId;
	private String oldSessionId;
	private String region;
	private String deptId;
	private String deptCode;
	private String deptName;
	private String moduleName;
	/**
	 * Typed Object, so serializing this ClientInfo throws NotSerializableException unless the
	 * assigned value is itself Serializable.
	 */
	private Object user;

	/**
	 * All fields start null.
	 */
	public ClientInfo() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Not declared on IClientInfo, which has only the setter, so reading this needs the concrete
	 * type. The same holds for region, the department fields and the user object.
	 */
	public String getOldSessionId() {
		return oldSessionId;
	}

	public void setOldSessionId(String oldSessionId) {
		this.oldSessionId = oldSessionId;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public Object getUser() {
		return user;
	}

	public void setUser(Object user) {
		this.user = user;
	}
}
