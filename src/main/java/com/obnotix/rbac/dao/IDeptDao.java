/*
 * Tree-aware data access contract for Dept entities keyed by String identifiers.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.ITreeEntityDaoSupport;
import com.obnotix.rbac.domain.Dept;

public interface IDeptDao extends ITreeEntityDaoSupport<Dept, String> {

}
