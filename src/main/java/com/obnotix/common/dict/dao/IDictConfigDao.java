/*
 * DAO contract for DictConfig entities keyed by Long, adding no methods.
 */
package com.obnotix.common.dict.dao;

import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.core.dao.IEntityDaoSupport;

public interface IDictConfigDao extends IEntityDaoSupport<DictConfig, Long> {

}
