/*
 * Spring repository and stateless EJB for Authority trees, inheriting persistence from
 * TreeEntityDaoSupport under class-level Spring transactions; isUnique returns false whatever its
 * arguments.
 */
package com.obnotix.rbac.dao.impl;

import com.obnotix.core.dao.impl.TreeEntityDaoSupport;
import com.obnotix.rbac.dao.IAuthorityDao;
import com.obnotix.rbac.domain.Authority;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class AuthorityDao extends TreeEntityDaoSupport<Authority, String> implements IAuthorityDao {

	public boolean isUnique(Long oldPrimaryKey, String uniquePropertyName, Object uniquePropertyValue) {
		return false;
	}
}
