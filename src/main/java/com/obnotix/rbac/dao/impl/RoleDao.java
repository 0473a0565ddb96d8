/*
 * Spring repository and stateless EJB for Role entities; its operations are inherited from
 * EntityDaoSupport and run under class-level transactions.
 */
package com.obnotix.rbac.dao.impl;

import com.obnotix.core.dao.impl.EntityDaoSupport;
import com.obnotix.rbac.dao.IRoleDao;
import com.obnotix.rbac.domain.Role;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class RoleDao extends EntityDaoSupport<Role,String> implements IRoleDao {
}
