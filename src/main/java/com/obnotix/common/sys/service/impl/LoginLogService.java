/*
 * Login log service that takes all its behaviour from the generic service base, typed to the login
 * log entity and its DAO.
 */
package com.obnotix.common.sys.service.impl;

import com.obnotix.common.sys.dao.ILoginLogDao;
import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.common.sys.service.ILoginLogService;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import javax.ejb.Stateless;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered both as a Spring service and as a stateless EJB, with Spring transactions on its
 * public methods.
 */
@Service
@Transactional
@Stateless
public class LoginLogService extends GeneralServiceImpl<LoginLog,ILoginLogDao> implements ILoginLogService {

}
