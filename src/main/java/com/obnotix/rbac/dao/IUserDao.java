/*
 * Flat, non-tree data access contract for User entities keyed by String identifiers.
 */
package com.obnotix.rbac.dao;

import com.obnotix.core.dao.IEntityDaoSupport;
import com.obnotix.rbac.domain.User;

public interface IUserDao extends IEntityDaoSupport<User, String> {

}
