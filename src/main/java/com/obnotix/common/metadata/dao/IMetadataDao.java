package com.obnotix.common.metadata.dao;

import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.core.dao.IEntityDaoSupport;

/**
 * 元数据Dao
 */
public interface IMetadataDao extends IEntityDaoSupport<Metadata, Long>  {
}
