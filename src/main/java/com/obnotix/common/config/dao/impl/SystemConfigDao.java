/*
 * Implements SystemConfig data access purely by inheriting the generic entity base. It is
 * registered both as a Spring repository with class-level transactions and as a stateless EJB.
 */
package com.obnotix.common.config.dao.impl;

import com.obnotix.common.config.dao.ISystemConfigDao;
import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class SystemConfigDao extends EntityDaoSupport<SystemConfig, Long> implements ISystemConfigDao {

}
