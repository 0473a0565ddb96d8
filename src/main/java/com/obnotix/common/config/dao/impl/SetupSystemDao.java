/*
 * Fulfils the EntityManager contract through the JPA base class alone. Spring's class-level
 * transactional setting covers its public methods, and it also deploys as a stateless EJB.
 */
package com.obnotix.common.config.dao.impl;

import com.obnotix.common.config.dao.ISetupSystemDao;
import com.obnotix.core.dao.impl.JPADaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class SetupSystemDao extends JPADaoSupport implements ISetupSystemDao {

}
