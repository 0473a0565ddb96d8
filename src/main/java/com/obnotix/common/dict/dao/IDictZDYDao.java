/*
 * DAO contract for DictZDY entities keyed by Long, adding no methods.
 */
package com.obnotix.common.dict.dao;

import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.core.dao.IEntityDaoSupport;

public interface IDictZDYDao extends IEntityDaoSupport<DictZDY, Long> {

}
