/*
 * Generic Long-keyed data access for SystemConfig; declares no extra methods.
 */
package com.obnotix.common.config.dao;

import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.core.dao.IEntityDaoSupport;

public interface ISystemConfigDao extends IEntityDaoSupport<SystemConfig, Long> {
	
}
