/*
 * DAO contract for DictGA entities keyed by Long, adding no methods.
 */
package com.obnotix.common.dict.dao;

import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.core.dao.IEntityDaoSupport;

public interface IDictGADao extends IEntityDaoSupport<DictGA, Long> {

}
