/*
 * Handles member login, logout, password changes and menu building on top of JPA and the injected
 * member user and resource services. login looks the user up by login name, rejects locked
 * accounts and compares an MD5 digest of the given password with the stored value. On success it
 * updates the login counters and session id, saves the user, fills the client info and sends a
 * login log record. On failure it raises the error count and locks the account at three.
 * getPrimaryMenu collects granted resource ids with one JPQL query, then loads the marked resource
 * tree and prunes it down to those ids.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.service.IMemberResourceService;
import com.obnotix.common.member.service.IMemberSessionLogin;
import com.obnotix.common.member.service.IMemberSessionLoginLocal;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.common.sys.entitys.OperationLog;
import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.dao.impl.JPADaoSupport;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.sys.session.ISystemLoggerSender;
import com.obnotix.utils.Assert;
import com.obnotix.utils.data.CalendarUtils;
import com.obnotix.utils.security.MD5;
import com.obnotix.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class MemberSessionLogin extends JPADaoSupport implements IMemberSessionLogin,IMemberSessionLoginLocal {
	
	/**
	 * Receives every login, logout and password-change log record built in this class.
	 */
	@Autowired
	@EJB
	private ISystemLoggerSender systemLoggerSender;
	
	@Autowired
	@EJB
	private IMemberUserService memberUserService;
	@Autowired
	@EJB
	private IMemberResourceService memberResourceService;
	

	/**
	 * The methods below reach the user service through this getter rather than through the field.
	 */
	public IMemberUserService getUserService() {
		return memberUserService;
	}

	public IMemberResourceService getResourceService() {
		return memberResourceService;
	}
	@Override
	public IClientInfo login(final IClientInfo clientInfo) throws BusinessException {
		Assert.notNull(clientInfo, "clientInfo不能为空");
		MemberUser user = this.getUserService().loadByLoginNameInLogin(clientInfo.getUserName());
		// The lock check runs before the password test, so a locked account gets the lock message
		// even when the password is right.
		if (user != null && !user.getStatus())
			throw new BusinessException("用户已被锁定，不能登陆。请与管理理员联系");
		// The stored password must be the MD5 digest produced by MD5.getMD5ofStr, which is the
		// same digest that changePwd writes.
		if (user != null && new MD5().getMD5ofStr(clientInfo.getPassword()).equals(user.getPassword())) {
			user.setLastLoginIp(clientInfo.getClient());
			user.setLastLoginTime(new Date());
			user.setLoginTimes(user.getLoginTimes() + 1);
			// A successful login resets the error count, so only consecutive failures lead to a
			// lock.
			user.setErrorTimes(0);
			//设置最新会话信息
			clientInfo.setOldSessionId(user.getLastSessionId());
			user.setLastSessionId(clientInfo.getSessionId());
			this.getUserService().save(user);
			clientInfo.setUser(user);
			clientInfo.setUserId(user.getId());
			clientInfo.setUserCode(clientInfo.getUserName());
			LoginLog loginLog = new LoginLog();
			loginLog.setActionType("login");
			loginLog.setLogTime(new Date());
			loginLog.setClient(clientInfo.getClient());
			loginLog.setUserid(user.getId());
			loginLog.setOperator(clientInfo.getUserName());
			loginLog.setComment("会员：".concat(clientInfo.getUserName()).concat(" ")
					.concat(CalendarUtils.datetimeToString(loginLog.getLogTime()))
					.concat(" 在  " + clientInfo.getClient())
					.concat(" 登录系统。"));
			systemLoggerSender.sendLog(loginLog);
			return clientInfo;
		} else if (user != null) {
			user.setErrorTimes(user.getErrorTimes() + 1);
			// Example: a user with errorTimes 2 fails once more, the count becomes 3, status turns
			// false, and the next attempt stops at the lock check above.
			if (user.getErrorTimes() >= 3)
				user.setStatus(false);
			this.getUserService().save(user);
		}
		throw new BusinessException("用户名或密码不正确");
	}
	
	@Override
	public void logout(final IClientInfo clientInfo) {
		Assert.notNull(clientInfo, "clientInfo不能为空");
		LoginLog loginLog = new LoginLog();
		loginLog.setActionType("logout");
		loginLog.setLogTime(new Date());
		loginLog.setClient(clientInfo.getClient());
		loginLog.setUserid(clientInfo.getUserId());
		loginLog.setOperator(clientInfo.getUserName());
		loginLog.setComment("会员：".concat(clientInfo.getUserName()).concat(" ")
				.concat(CalendarUtils.datetimeToString(loginLog.getLogTime()))
				.concat(" 在  ".concat(loginLog.getClient()))
				.concat(" 退出系统。"));
		systemLoggerSender.sendLog(loginLog);
	}
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void loginSuccess(String userName,String clientIp){
		MemberUser person = this.getUserService().loadByLoginName(userName);
		person.setLastLoginIp(clientIp);
		person.setLastLoginTime(new Date());
		person.setLoginTimes(person.getLoginTimes() + 1);
		person.setErrorTimes(0);
		try {
			IClientInfo ci = new ClientInfo();
			ci.setUserId(person.getId().toString());
			ci.setUserName(userName);
			ci.setUserCode(userName);
			ci.setRegion(person.getRegion());
			ci.setClient(clientIp);
			if(person.getDept()!=null){
				ci.setDeptId(person.getDept().getId().toString());
				ci.setDeptCode(person.getDept().getCode());
				ci.setDeptName(person.getDept().getName());
			}
			getUserService().save(person);
			LoginLog loginLog = new LoginLog();
			loginLog.setActionType("login");
			loginLog.setLogTime(new Date());
			loginLog.setClient(clientIp);
			loginLog.setUserid(person.getId().toString());
			loginLog.setOperator(userName);
			loginLog.setComment(userName.concat(" ")
					.concat(CalendarUtils.datetimeToString(loginLog.getLogTime()))
					.concat(" 在  " + clientIp)
					.concat(" 登录系统。"));
			systemLoggerSender.sendLog(loginLog);
		} catch (BaseException e) {
			throw new BaseException("记录登录信息失败！", e);
		}
		
	}
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void loginSuccess(IClientInfo clientInfo){
		Assert.notNull(clientInfo, "clientInfo不能为空");
		MemberUser person = this.getUserService().loadByLoginName(clientInfo.getUserName());
		person.setLastLoginIp(clientInfo.getClient());
		person.setLastLoginTime(new Date());
		person.setLoginTimes(person.getLoginTimes() + 1);
		person.setErrorTimes(0);
		person.setLastSessionId(clientInfo.getSessionId());
		try {
			getUserService().save(person);
			LoginLog loginLog = new LoginLog();
			loginLog.setActionType("login");
			loginLog.setLogTime(new Date());
			loginLog.setClient(clientInfo.getClient());
			loginLog.setUserid(person.getId());
			loginLog.setOperator(clientInfo.getUserName());
			loginLog.setComment(clientInfo.getUserName().concat(" ")
					.concat(CalendarUtils.datetimeToString(loginLog.getLogTime()))
					.concat(" 在  " + clientInfo.getClient())
					.concat(" 登录系统。"));
			systemLoggerSender.sendLog(loginLog);
		} catch (BaseException e) {
			throw new BaseException("记录登录信息失败！", e);
		}
		
	}
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberUser changePwd(String userName, String oldPwd, String newPwd) throws BaseException {
		MemberUser person = this.getUserService().loadByLoginNameInLogin(userName);
		MD5 md5 = new MD5();
		if (person != null && person.getPassword().equals(md5.getMD5ofStr(oldPwd))) {
			person.setPassword(md5.getMD5ofStr(newPwd));
			 // The new digest is written through the entity manager's merge rather than the user
			 // service's save.
			 this.getEntityManager().merge(person);
			 OperationLog log = new OperationLog(); 
			 log.setEntityId(person.getId());
			 log.setType("系统管理操作信息");
			 log.setLogTime(new Date());
			 log.setClient("");
			 log.setUserid(person.getId().toString());
			 log.setOperator(userName);
			 log.setComment(userName.concat(" ")
					.concat(CalendarUtils.datetimeToString(log.getLogTime()))
					.concat(" 在  ".concat(log.getClient()))
					.concat(" 修改了密码。"));
			systemLoggerSender.sendLog(log);
		}else
			throw new BaseException("输入你旧密码不正确！",new Exception());
		return person;
	}

	@Override
	public boolean checkPwd(String userName, String oldPwd){
		MemberUser person = this.getUserService().loadByLoginName(userName);
		MD5 md5 = new MD5();
		if (person != null && 
				person.getPassword().equals(md5.getMD5ofStr(oldPwd))){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Uses the same login-time lookup as login and changePwd, unlike the plain loadByLoginName
	 * used by checkPwd and loginSuccess.
	 */
	public MemberUser loadByLoginName(String userName){
	   	return this.getUserService().loadByLoginNameInLogin(userName);
	}

	@Override
	public List<MemberResource> getPrimaryMenu(String userName) throws BaseException {
		MemberUser user = this.getUserService().loadByLoginName(userName);
		if (user == null) {
			throw new BaseException(userName+",不存在！");
		}
		StringBuffer jpl = new StringBuffer();
		jpl.append(" SELECT DISTINCT resource.id FROM ");
		jpl.append(MemberResource.class.getSimpleName());
		jpl.append(" resource LEFT JOIN resource.roles role ");
		// The first query selects the ids of resources with bj=1 and a type other than 07 or 08
		// that are linked to an active role (status=1) holding either the user or, if the user has
		// one, the user's department.
		jpl.append(" WHERE resource.bj=1 AND resource.type NOT IN('07','08') AND ( role.id in( SELECT r.id FROM ");
		jpl.append(MemberRole.class.getSimpleName()).append(" r LEFT JOIN r.users u WHERE r.status=1 AND ").append("u.userName  = :userName )");
		if (user.getDept() != null && StringUtils.hasLength(user.getDept().getId())) {
			jpl.append(" OR role.id in( SELECT r.id FROM ");
			jpl.append(MemberRole.class.getSimpleName()).append(" r LEFT JOIN r.depts d WHERE r.status=1 AND ").append("d.id  = :deptId )");
		}
		jpl.append(" ) ");
		Query q = super.getEntityManager().createQuery(jpl.toString());
		q.setParameter("userName", user.getUserName());
		// This repeats the department condition above so that deptId is bound only when its
		// placeholder exists, because JPA rejects a parameter that is not in the query.
		if (user.getDept() != null && StringUtils.hasLength(user.getDept().getId())) {
			q.setParameter("deptId", user.getDept().getId());
		}
		List<String> rightIds = q.getResultList();
		jpl = new StringBuffer();
		jpl.append("SELECT DISTINCT r FROM ");
		jpl.append(MemberResource.class.getSimpleName()).append(" r");
		// The second query loads every bj=1 resource with its children fetched, ordered by index.
		// It does not filter by role or type, so initRight does that work, and DISTINCT drops the
		// duplicate rows the fetch join produces.
		jpl.append(" LEFT JOIN FETCH r.children WHERE r.bj=1").append(" ORDER BY r.index ");
		q = super.getEntityManager().createQuery(jpl.toString());
		List<MemberResource> resources = q.getResultList();
		// Pruning removes entries from the loaded lists in place, so the returned list holds only
		// granted resources at every level.
		initRight(resources.iterator(), rightIds);
		return resources;
	}
	/**
	 * Walks the iterator and removes each resource whose id is not in rightIds, recursing only
	 * into the children of resources it keeps. Example: with rightIds [A, A1] and A holding
	 * children A1 and A2, A and A1 stay and A2 is removed. A denied parent drops its whole
	 * subtree, even granted children.
	 */
	private static void initRight(Iterator<?> resources, List<String> rightIds) {
		while (resources.hasNext()) {
			MemberResource resource = (MemberResource) resources.next();
			if (!rightIds.contains(resource.getId())) {
				resources.remove();
			} else {
				initRight(resource.getChildren().iterator(), rightIds);
			}
		}
	}

	@Override
	public List<MemberResource> getSubmenu(String userName, String menuid) throws BaseException {
		List<MemberResource>r_resources = new ArrayList<MemberResource>();
		Collection<MemberResource> grant_resources = this.getUserService().getGrantUserAndDeptResources(userName);
		List<MemberResource> resources = this.getResourceService().findChildrensByPid(menuid);
		for (MemberResource resource : resources) {
			if (grant_resources.contains(resource)) {
				r_resources.add(resource);
			}
		}
		return r_resources;
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public String addPersonFav(String username, String menuid)
			throws BaseException {
		// Delegates to the user service within a required transaction and returns whatever string
		// that service produces.
		return this.getUserService().addPersonFav(username, menuid);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public String delPersonFav(String username, String menuid) throws BaseException {
		// Mirrors addPersonFav and removes the favourite through the user service.
		return this.getUserService().delPersonFav(username, menuid);
	}

	@Override
	public Collection<MemberResource> queryPerFavByUserName(String username) throws BaseException {
		// A read-only delegation that uses only the class-level transaction setting.
		return this.getUserService().queryPerFavByUserName(username);
	}	

}
