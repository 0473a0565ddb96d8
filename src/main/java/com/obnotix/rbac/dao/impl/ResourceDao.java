/*
 * Spring repository and stateless EJB for Resource trees; its behavior is inherited from
 * TreeEntityDaoSupport and runs under class-level Spring transactions.
 */
package com.obnotix.rbac.dao.impl;

import com.obnotix.core.dao.impl.TreeEntityDaoSupport;
import com.obnotix.rbac.dao.IResourceDao;
import com.obnotix.rbac.domain.Resource;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class ResourceDao extends TreeEntityDaoSupport<Resource, String> implements IResourceDao {

}
