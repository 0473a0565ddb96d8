/*
 * Stateless EJB, also a transactional Spring service, that stores RFID configurations per user
 * through the inherited GeneralServiceImpl and its IRfidConfigDao.
 */
package com.obnotix.common.config.service.impl;

import com.obnotix.common.config.dao.IRfidConfigDao;
import com.obnotix.common.config.domain.RfidConfig;
import com.obnotix.common.config.service.IRfidConfigService;
import com.obnotix.common.config.service.IRfidConfigServiceLocal;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import javax.ejb.Stateless;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class RfidConfigService extends GeneralServiceImpl<RfidConfig, IRfidConfigDao> implements
		IRfidConfigService, IRfidConfigServiceLocal {

	@Override
	public RfidConfig getCofig(String user) throws BaseException {
			// Finds the RfidConfig whose userName property equals the given user;
			// findUniqueByProperty decides what happens when there are no matches or several.
			return getDefaultDAO().findUniqueByProperty(RfidConfig.class, "userName", user);
	}

	@Override
	public void saveConfig(RfidConfig rc) throws BaseException {
		this.save(rc);
	}

}
