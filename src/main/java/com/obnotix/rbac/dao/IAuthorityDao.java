/*
 * Tree-aware data access contract for Authority entities keyed by String identifiers.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.ITreeEntityDaoSupport;
import com.obnotix.rbac.domain.Authority;

public interface IAuthorityDao extends ITreeEntityDaoSupport<Authority, String>{
}
