/*
 * Remote EJB contract for reading and saving the system configuration, and for incrementing and
 * returning its pv counter.
 */
package com.obnotix.common.config.service;

import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.core.exception.BaseException;

import javax.ejb.Remote;

@Remote
public interface ISystemConfigService {
	public SystemConfig getSystemCofig() throws BaseException;
	public void saveSystemConfig(SystemConfig sc) throws BaseException;
	public long pv();
}
