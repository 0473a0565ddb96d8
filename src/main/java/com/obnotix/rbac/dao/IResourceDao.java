/*
 * Tree-aware data access contract for Resource entities keyed by String identifiers.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.ITreeEntityDaoSupport;
import com.obnotix.rbac.domain.Resource;

public interface IResourceDao extends ITreeEntityDaoSupport<Resource, String>{
    
}
