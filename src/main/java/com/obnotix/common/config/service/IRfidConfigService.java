/*
 * Remote EJB contract for loading the RFID configuration that belongs to a user name, and for
 * saving one.
 */
package com.obnotix.common.config.service;

import com.obnotix.common.config.domain.RfidConfig;
import com.obnotix.core.exception.BaseException;

import javax.ejb.Remote;

@Remote
public interface IRfidConfigService {
	public RfidConfig getCofig(String user) throws BaseException;
	public void saveConfig(RfidConfig sc) throws BaseException;
}
