/*
 * Stateless, transactional service for the system configuration row and the pv counter on it.
 * getSystemCofig returns the first row from findAll, or null if there are no rows. pv caches that
 * row's id, increments its pv column, and flushes so the update is written before the maximum pv
 * is read back.
 */
package com.obnotix.common.config.service.impl;

import com.obnotix.common.config.dao.ISystemConfigDao;
import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.common.config.service.ISystemConfigService;
import com.obnotix.common.config.service.ISystemConfigServiceLocal;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.List;

import javax.ejb.Stateless;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class SystemConfigService extends GeneralServiceImpl<SystemConfig, ISystemConfigDao> implements
		ISystemConfigService, ISystemConfigServiceLocal {

	/**
	 * This static field is shared by all instances. The first pv call that finds a configuration
	 * sets it, and nothing resets it afterwards.
	 */
	private static Long systemConfigId = null;
	
	@Override
	public SystemConfig getSystemCofig() throws BaseException {
		List<SystemConfig> result = findAll();
		if (result != null && result.size() > 0)  return result.get(0);
		return null;
	}

	@Override
	public void saveSystemConfig(SystemConfig sc) throws BaseException {
		this.save(sc);
	}
	
	public long pv(){
		if(systemConfigId == null && getSystemCofig()!=null)systemConfigId = getSystemCofig().getId();
		increment(systemConfigId, "pv"); 
		getDefaultDAO().getEntityManager().flush();
		return getMaxValue("pv").longValue();
	}

}
