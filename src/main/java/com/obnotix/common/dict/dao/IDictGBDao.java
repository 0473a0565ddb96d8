/*
 * DAO contract for DictGB entities keyed by Long, adding no methods.
 */
package com.obnotix.common.dict.dao;

import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.core.dao.IEntityDaoSupport;

public interface IDictGBDao extends IEntityDaoSupport<DictGB, Long> {

}
