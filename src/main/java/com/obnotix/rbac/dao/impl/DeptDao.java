/*
 * Spring repository and stateless EJB for Dept trees; its behavior comes from
 * TreeEntityDaoSupport, with Spring transactions applied at class level.
 */
package com.obnotix.rbac.dao.impl;

import com.obnotix.core.dao.impl.TreeEntityDaoSupport;
import com.obnotix.rbac.dao.IDeptDao;
import com.obnotix.rbac.domain.Dept;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class DeptDao extends TreeEntityDaoSupport<Dept, String> implements
		IDeptDao {

}
