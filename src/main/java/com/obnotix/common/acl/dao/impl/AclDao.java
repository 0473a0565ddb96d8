package com.obnotix.common.acl.dao.impl;

import com.obnotix.common.acl.dao.IAclDao;
import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * RBAC-权限类接口 Dao代理接口实现.
 */
@Repository
@Transactional
@Stateless
public class AclDao extends EntityDaoSupport<AclClass, String> implements IAclDao {

}
