/*
 * Flat, non-tree data access contract for Role entities keyed by String identifiers.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.IEntityDaoSupport;
import com.obnotix.rbac.domain.Role;

public interface IRoleDao extends IEntityDaoSupport<Role,String> {
   
}
