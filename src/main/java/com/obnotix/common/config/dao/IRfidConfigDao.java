/*
 * Generic Long-keyed data access for RfidConfig; declares no extra methods.
 */
package com.obnotix.common.config.dao;

import com.obnotix.common.config.domain.RfidConfig;
import com.obnotix.core.dao.IEntityDaoSupport;

public interface IRfidConfigDao extends IEntityDaoSupport<RfidConfig, Long> {
	
}
