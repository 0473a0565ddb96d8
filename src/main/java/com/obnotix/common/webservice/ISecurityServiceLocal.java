/*
 * Local view of the same security operations, redeclaring both methods unchanged.
 */
package com.obnotix.common.webservice;

import javax.ejb.Local;

@Local
public interface ISecurityServiceLocal extends ISecurityService {
	@Override
	public boolean isLogin(String loginName, String passwd);

	@Override
	public String getLoginUrl();
}
