package com.obnotix.common.acl.dao;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.core.dao.IEntityDaoSupport;

/**
 * RBAC-权限类 Dao代理接口.
 */
public interface IAclDao extends IEntityDaoSupport<AclClass, String> {

}
