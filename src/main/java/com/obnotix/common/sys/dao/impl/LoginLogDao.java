/*
 * Supplies the LoginLog DAO as both a Spring repository and a stateless EJB; all persistence
 * operations come from EntityDaoSupport and run transactionally.
 */
package com.obnotix.common.sys.dao.impl;

import com.obnotix.common.sys.dao.ILoginLogDao;
import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class LoginLogDao extends EntityDaoSupport<LoginLog, Long> implements ILoginLogDao {

}
