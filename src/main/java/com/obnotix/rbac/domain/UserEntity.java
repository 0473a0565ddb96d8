/*
 * Abstract JPA root for user accounts, all stored in one table and told apart by a string
 * user_type discriminator of up to 10 characters. It holds the login identity, login bookkeeping
 * (last time, IP and session id, total logins, consecutive failures) and an enabled flag, on top
 * of the UUID id from StringIdEntity. Each concrete subclass decides how its permissions are
 * gathered by implementing getAclsForRight.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Date;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * 用户基类。所有子类共用T_PZ_RBAC_USER表，以user_type列区分(User为"1")。
 */
@Entity
@Table(name = "T_PZ_RBAC_USER")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "user_type", discriminatorType = DiscriminatorType.STRING, length = 10)
public abstract class UserEntity extends StringIdEntity {

	private static final long serialVersionUID = 1L;

	// 登录名
	@Column(name = "userName", length = 255, nullable = false, unique = true)
	@AnnoField(caption = "登录名称")
	@NotNull
	@Size(min = 1, max = 255)
	private String userName;

	// 真实姓名
	@Column(name = "trueName", length = 255)
	@AnnoField(caption = "真实姓名")
	@Size(max = 255)
	private String trueName;

	// 密码(MD5)
	@Column(name = "password", length = 255)
	@AnnoField(caption = "密码")
	@Size(max = 255)
	private String password;

	// 最后登录时间
	@Column(name = "lastLoginTime")
	@Temporal(TemporalType.TIMESTAMP)
	@AnnoField(caption = "最后登录时间")
	private Date lastLoginTime;

	// 最后登录IP
	@Column(name = "lastLoginIp", length = 50)
	@AnnoField(caption = "最后登录IP")
	@Size(max = 50)
	private String lastLoginIp;

	// 登录次数
	@Column(name = "loginTimes")
	@AnnoField(caption = "总的登录次数")
	private int loginTimes = 0;

	// 启用/停用，true为启用
	@Column(name = "status")
	@AnnoField(caption = "启用停用")
	private boolean status = true;

	// 连续登录错误次数
	@Column(name = "errorTimes")
	@AnnoField(caption = "连续登录错误次数")
	private int errorTimes = 0;

	// 地区
	@Column(name = "region", length = 255)
	@AnnoField(caption = "地区")
	@Size(max = 255)
	private String region;

	// 最后一次登录的sessionId
	@Column(name = "lastSessionId", length = 64)
	@AnnoField(caption = "最后一次登录sessionId")
	@Size(max = 64)
	private String lastSessionId;

	/**
	 * Field initialisers make a new user enabled with loginTimes and errorTimes at 0.
	 */
	public UserEntity() {
	}

	/**
	 * 用户拥有的全部权限，以aclKey为键。
	 */
	public abstract Map<String, IAcl> getAclsForRight();

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The setter stores the string as given with no hashing.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	/**
	 * TIMESTAMP mapping stores both the date and the time of day.
	 */
	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	public int getLoginTimes() {
		return loginTimes;
	}

	/**
	 * Primitive int, so the column always receives a number, never null.
	 */
	public void setLoginTimes(int loginTimes) {
		this.loginTimes = loginTimes;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getErrorTimes() {
		return errorTimes;
	}

	/**
	 * No bounds are checked here; counting and resetting failures is up to the caller.
	 */
	public void setErrorTimes(int errorTimes) {
		this.errorTimes = errorTimes;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLastSessionId() {
		return lastSessionId;
	}

	public void setLastSessionId(String lastSessionId) {
		this.lastSessionId = lastSessionId;
	}
}
