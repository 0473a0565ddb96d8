/*
 * User contract generic in its primary-key type. It covers login identity, profile data, login
 * tracking, account status and error counts, content counters, auto-login and activation keys, a
 * version number and the last session id. getAclsForRight exposes the user's access-control
 * entries as a String-keyed map of IAcl, the interface that Acl implements.
 */
package com.obnotix.rbac.domain;

import java.util.Date;
import java.util.Map;

public interface IUser<PK_TYPE> {

	PK_TYPE getId();

	void setId(PK_TYPE id);

	String getUserName();

	void setUserName(String userName);

	String getTrueName();

	void setTrueName(String trueName);

	String getPassword();

	void setPassword(String password);

	String getEmail();

	void setEmail(String email);

	String getNickname();

	void setNickname(String nickname);

	Gender getGender();

	void setGender(Gender gender);

	String getSignature();

	void setSignature(String signature);

	String getTel();

	void setTel(String tel);

	Date getLastLoginTime();

	void setLastLoginTime(Date lastLoginTime);

	String getLastLoginIp();

	void setLastLoginIp(String lastLoginIp);

	int getLoginTimes();

	void setLoginTimes(int loginTimes);

	String getInputUser();

	void setInputUser(String inputUser);

	Date getInputTime();

	void setInputTime(Date inputTime);

	/**
	 * Boolean status read through getStatus rather than isStatus, matching Role.getStatus.
	 */
	boolean getStatus();

	void setStatus(boolean status);

	int getErrorTimes();

	void setErrorTimes(int errorTimes);

	String getRegion();

	void setRegion(String region);

	String getDescn();

	void setDescn(String descn);

	// 主题数
	int getTopicCount();

	void setTopicCount(int topicCount);

	// 文章数
	int getArticleCount();

	void setArticleCount(int articleCount);

	String getAutoLoginAuthKey();

	void setAutoLoginAuthKey(String autoLoginAuthKey);

	String getActivationKey();

	void setActivationKey(String activationKey);

	Integer getVersion();

	void setVersion(Integer version);

	/**
	 * Read-only view: no setter is declared for this map.
	 */
	Map<String, IAcl> getAclsForRight();

	String getLastSessionId();

	void setLastSessionId(String lastSessionId);

}
