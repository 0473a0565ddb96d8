/*
 * DAO contract for DataItem entities keyed by Long, adding no methods.
 */
package com.obnotix.common.dict.dao;

import com.obnotix.common.dict.domain.DataItem;
import com.obnotix.core.dao.IEntityDaoSupport;

public interface IDataDictDao extends IEntityDaoSupport<DataItem, Long> {

}
