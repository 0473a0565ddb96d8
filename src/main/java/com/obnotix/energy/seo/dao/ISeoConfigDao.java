/*
 * Data access contract for SeoConfig entities keyed by String identifiers.
 */
package com.obnotix.energy.seo.dao;

import com.obnotix.core.dao.IEntityDaoSupport;
import com.obnotix.energy.seo.entity.SeoConfig;

public interface ISeoConfigDao  extends IEntityDaoSupport<SeoConfig, String> {
	
}
