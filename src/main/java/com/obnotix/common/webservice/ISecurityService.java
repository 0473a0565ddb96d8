/*
 * Remote contract for checking a login name and password, and for getting a login URL.
 */
package com.obnotix.common.webservice;

import java.io.Serializable;

import javax.ejb.Remote;

@Remote
public interface ISecurityService extends Serializable {

	boolean isLogin(String loginName, String passwd);

	String getLoginUrl();
}
