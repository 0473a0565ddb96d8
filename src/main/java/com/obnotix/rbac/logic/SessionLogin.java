/*
 * Handles user sessions: it checks a login against the stored MD5 password hash, locks an account
 * after three failed attempts, updates login counters and session ids, and sends login, logout and
 * password-change records through the system logger sender. Each login path loads the user through
 * the user service, changes the counters, saves, and only then builds and sends its log record.
 * The menu methods combine role queries for the user and the user's department with resource
 * lookups, then prune the resource tree to what the user may see.
 */
package com.obnotix.rbac.logic;

import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.common.sys.entitys.OperationLog;
import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.dao.impl.JPADaoSupport;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.ISessionLogin;
import com.obnotix.rbac.interfaces.ISessionLoginLocal;
import com.obnotix.rbac.interfaces.IUserService;
import com.obnotix.sys.session.ISystemLoggerSender;
import com.obnotix.utils.Assert;
import com.obnotix.utils.data.CalendarUtils;
import com.obnotix.utils.security.MD5;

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

/**
 * Runs as both a Spring transactional service and a stateless EJB; the JPA DAO base class supplies
 * the entity manager used directly by changePwd and getPrimaryMenu.
 */
@Service
@Transactional
@Stateless
public class SessionLogin extends JPADaoSupport implements ISessionLogin, ISessionLoginLocal {
    @Autowired
    @EJB
    private ISystemLoggerSender systemLoggerSender;
    @Autowired
    @EJB
    private IUserService userService;
    @Autowired
    @EJB
    private IResourceService resourceService;


    /**
     * Every user lookup and save in this class goes through this getter rather than the field.
     */
    public IUserService getUserService() {
        return this.userService;
    }

    public IResourceService getResourceService() {
        return resourceService;
    }

    /**
     * <b>function:</b>登录处理
     *
     * @param clientInfo 用户
     * @return 完成登录后填写的面向外调用者的信息
     * @throws BusinessException
     */
    @Override
    public IClientInfo login(IClientInfo clientInfo) throws BusinessException {
        // A null clientInfo fails here, before any lookup or write.
        Assert.notNull(clientInfo, "clientInfo不能为空");
        //查询用户
        User user = this.getUserService().loadByLoginNameInLogin(clientInfo.getUserName());
        // The lock check runs before the password check, so a locked account is refused with the
        // lock message even when the password is right; an unknown user name falls through to the
        // generic failure below.
        if (user != null && !user.getStatus())
            throw new BusinessException("用户已被锁定，不能登陆。请与管理理员联系");

        MD5 md5 = new MD5();
        // Hashes the supplied password and compares it with the stored hash; a null user skips
        // straight to the failure branch without hashing being used.
        if (user != null && md5.getMD5ofStr(clientInfo.getPassword()).equals(user.getPassword())) {
            user.setLastLoginIp(clientInfo.getClient());
            user.setLastLoginTime(new Date());
            user.setLoginTimes(user.getLoginTimes() + 1);
            user.setErrorTimes(0);
            // The previous session id goes back to the caller before it is overwritten with the
            // current one, so the caller can tell which older session this login replaces.
            clientInfo.setOldSessionId(user.getLastSessionId());
            user.setLastSessionId(clientInfo.getSessionId());
            // The user is saved before the log record is built, so if the save throws, no login
            // record is sent.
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
            loginLog.setComment("运营：".concat(clientInfo.getUserName()).concat(" ")
                    .concat(CalendarUtils.datetimeToString(loginLog.getLogTime()))
                    .concat(new StringBuilder(" 在  ").append(clientInfo.getClient()).toString())
                    .concat(" 登录系统。"));
            systemLoggerSender.sendLog(loginLog);
            return clientInfo;
        } else {
            // Failure counting: with errorTimes at 2, a wrong password makes it 3, which sets
            // status to false; the next attempt is then refused at the lock check. A successful
            // login resets the count to 0.
            if (user != null) {
                user.setErrorTimes(user.getErrorTimes() + 1);
                if (user.getErrorTimes() >= 3) {
                    user.setStatus(false);
                }
                this.getUserService().save(user);
            }

            // Unknown user names and wrong passwords get the same message, and unknown names cause
            // no write.
            throw new BusinessException("用户名或密码不正确");
        }
    }

    /**
     * <b>function:</b>登出处理
     *
     * @param clientInfo 用户
     */
    @Override
    public void logout(IClientInfo clientInfo) {
        // Logout only sends a record; the user entity, its counters and its session id are left
        // unchanged.
        Assert.notNull(clientInfo, "clientInfo不能为空");
        LoginLog loginLog = new LoginLog();
        loginLog.setActionType("logout");
        loginLog.setLogTime(new Date());
        loginLog.setClient(clientInfo.getClient());
        loginLog.setUserid(clientInfo.getUserId());
        loginLog.setOperator(clientInfo.getUserName());
        // The client string comes from the log record, which was just copied from clientInfo.
        loginLog.setComment("运营：".concat(clientInfo.getUserName()).concat(" ")
                .concat(CalendarUtils.datetimeToString(loginLog.getLogTime()))
                .concat(" 在  ").concat(loginLog.getClient()).concat(" 退出系统。"));
        systemLoggerSender.sendLog(loginLog);
    }

    /**
     * Records a login that was authenticated elsewhere: there is no password or lock check, and
     * the user must exist, since the loaded entity is used without a null check.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void loginSuccess(IClientInfo clientInfo) {
        Assert.notNull(clientInfo, "clientInfo不能为空");
        User person = this.getUserService().loadByLoginName(clientInfo.getUserName());
        person.setLastLoginIp(clientInfo.getClient());
        person.setLastLoginTime(new Date());
        person.setLoginTimes(person.getLoginTimes() + 1);
        person.setErrorTimes(0);
        person.setLastSessionId(clientInfo.getSessionId());
        // A BaseException from the save or the send is rethrown wrapped with a message saying the
        // login data could not be saved.
        try {
            this.getUserService().save(person);
            LoginLog loginLog = new LoginLog();
            loginLog.setActionType("login");
            loginLog.setLogTime(new Date());
            loginLog.setClient(clientInfo.getClient());
            loginLog.setUserid(person.getId());
            loginLog.setOperator(clientInfo.getUserName());
            loginLog.setComment(
                    clientInfo.getUserName().concat(" ")
                            .concat(CalendarUtils.datetimeToString(loginLog.getLogTime()))
                            .concat(new StringBuilder(" 在  ").append(clientInfo.getClient()).toString())
                            .concat(" 登录系统。"));
            systemLoggerSender.sendLog(loginLog);
        } catch (BaseException e) {
            throw new BaseException("登录信息保存失败！", e);
        }
    }


    /**
     * Same bookkeeping as the clientInfo overload, keyed by user name and client IP, but it leaves
     * lastSessionId unchanged; the user must exist.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void loginSuccess(String userName, String clientIp) {
        User person = this.getUserService().loadByLoginName(userName);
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
            if (person.getDept() != null) {
                ci.setDeptId(person.getDept().getId().toString());
                ci.setDeptCode(person.getDept().getCode());
                ci.setDeptName(person.getDept().getName());
            }

            this.getUserService().save(person);
            LoginLog loginLog = new LoginLog();
            loginLog.setActionType("login");
            loginLog.setLogTime(new Date());
            loginLog.setClient(clientIp);
            // The id is turned into a string here, while the other overloads pass it as returned
            // by the entity.
            loginLog.setUserid(person.getId().toString());
            loginLog.setOperator(userName);
            loginLog.setComment(userName.concat(" ")
                    .concat(CalendarUtils.datetimeToString(loginLog.getLogTime()))
                    .concat(new StringBuilder(" 在  ").append(clientIp).toString())
                    .concat(" 登录系统。"));
            systemLoggerSender.sendLog(loginLog);
        } catch (BaseException e) {
            throw new BaseException("登录信息保存失败！", e);
        }
    }

    /**
     * Changes a password only after the old one matches: an unknown user or a wrong old password
     * throws, otherwise the new password's MD5 hash is stored and the updated user is returned.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public User changePwd(String userName, String oldPwd, String newPwd) throws BaseException {
        User person = this.getUserService().loadByLoginNameInLogin(userName);
        MD5 md5 = new MD5();
        if (person == null || !person.getPassword().equals(md5.getMD5ofStr(oldPwd))) {
            throw new BaseException("输入你旧密码不正确！", new Exception());
        } else {
            person.setPassword(md5.getMD5ofStr(newPwd));
            // Writes through the entity manager with merge instead of the user service's save.
            getEntityManager().merge(person);
            // The operation record has an empty client, so its comment text has nothing after the
            // location marker.
            OperationLog log = new OperationLog();
            log.setEntityId(person.getId());
            log.setType("系统管理操作信息");
            log.setLogTime(new Date());
            log.setClient("");
            log.setUserid(person.getId().toString());
            log.setOperator(userName);
            log.setComment(userName.concat(" ")
                    .concat(CalendarUtils.datetimeToString(log.getLogTime())).concat(" 在  ")
                    .concat(log.getClient()).concat(" 修改了密码。"));
            systemLoggerSender.sendLog(log);
        }

        return person;
    }

    /**
     * 检测密码是否相同
     *
     * @param userName 用户名
     * @param oldPwd 加密前密码
     * @return true为相同
     */
    @Override
    public boolean checkPwd(String userName, String oldPwd) {
        // Unlike changePwd, this uses loadByLoginName, and an unknown user yields false instead of
        // an exception.
        User person = this.getUserService().loadByLoginName(userName);
        MD5 md5 = new MD5();
        if (person == null || !person.getPassword().equals(md5.getMD5ofStr(oldPwd))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 通过用户名获取用户
     *
     * @param userName 用户名
     * @return 用户
     */
    public User loadByLoginName(String userName) {
        // Uses the same lookup as the login check.
        return this.getUserService().loadByLoginNameInLogin(userName);
    }

    /**
     * 通过用户名获取HTML菜单
     *
     * @param userName 用户名
     * @return 菜单
     */
    public StringBuffer getMenu(String userName) throws BaseException {
        return this.getUserService().getHtmlMenu(userName);
    }


    @Override
    public List<Resource> getPrimaryMenu(String userName) throws BaseException {
        // An unknown user name throws before any query is built.
        User user = this.getUserService().loadByLoginName(userName);
        if (user == null)
            throw new BaseException(userName + ",不存在！");
        // 	取得用户拥有角色和分配权限
        StringBuffer jpl = new StringBuffer();
        // The first query collects ids of resources with bj=1 and a type outside '07' and '08'
        // that are linked to any active role held directly by the user or, when the user has a
        // department with an id, by that department.
        jpl.append(" SELECT DISTINCT resource.id FROM ");
        jpl.append(Resource.class.getSimpleName());
        jpl.append(" resource LEFT JOIN resource.roles role ");
        jpl.append(" WHERE resource.bj=1 AND resource.type NOT IN('07','08') AND ( role.id in( SELECT r.id FROM ");
        jpl.append(Role.class.getSimpleName());
        jpl.append(" r LEFT JOIN r.users u WHERE r.status=1 AND u.userName  = :userName )");
        if (user.getDept() != null && user.getDept().getId() != null) {
            // This OR branch sits inside the parenthesis opened above and closed just below, so
            // both role tests combine with the bj and type filters.
            jpl.append(" OR role.id in( SELECT r.id FROM ");
            jpl.append(Role.class.getSimpleName());
            jpl.append(" r LEFT JOIN r.depts d WHERE r.status=1 AND d.id  = :deptId )");
        }

        jpl.append(" ) ");

        Query q = super.getEntityManager().createQuery(jpl.toString());
        q.setParameter("userName", user.getUserName());
        // deptId is bound only when its clause was appended; JPA rejects a parameter that the
        // query does not contain.
        if (user.getDept() != null && user.getDept().getId() != null) {
            q.setParameter("deptId", user.getDept().getId());
        }
        List<String> rightIds = q.getResultList();

        // The second query loads every resource with bj=1, with children fetched, and no rights
        // filter; the rights come from the ids above.
        jpl = new StringBuffer();
        jpl.append("SELECT DISTINCT r FROM ");
        jpl.append(Resource.class.getSimpleName());
        jpl.append(" r LEFT JOIN FETCH r.children WHERE r.bj=1 ORDER BY r.index ");
        q = super.getEntityManager().createQuery(jpl.toString());
        List<Resource> resources = q.getResultList();
        // Pruning happens in place on the list that is returned.
        initRight(resources.iterator(), rightIds);
        return resources;
    }

    // Removes resources the user has no right to, recursing into children
    private static void initRight(Iterator<?> resources, List<String> rightIds) {
        while (resources.hasNext()) {
            Resource resource = (Resource) resources.next();
            if (!rightIds.contains(resource.getId())) {
                resources.remove();
                continue;
            }
            initRight(resource.getChildren().iterator(), rightIds);
        }
    }

    /**
     * <b>function:</b>输出子菜单
     *
     * @param userName
     * @param menuid
     * @return
     * @throws BaseException
     */
    @Override
    public List<Resource> getSubmenu(String userName, String menuid) throws BaseException {
        // Keeps the children of menuid, in the order the resource service returns them, that are
        // also among the resources granted to the user or the user's department; matching relies
        // on Resource equality.
        List<Resource> r_resources = new ArrayList<Resource>();
        Collection<Resource> grant_resources = this.getUserService().getGrantUserAndDeptResources(userName);
        List<Resource> resources = this.getResourceService().findChildrensByPid(menuid);
        for (Resource resource : resources) {
            if (grant_resources.contains(resource)) {
                r_resources.add(resource);
            }
        }
        return r_resources;
    }


    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String addPersonFav(String username, String menuid) throws BaseException {
        // Plain delegation to the user service, run inside the required transaction.
        return this.getUserService().addPersonFav(username, menuid);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String delPersonFav(String username, String menuid) throws BaseException {
        // Plain delegation to the user service, run inside the required transaction.
        return this.getUserService().delPersonFav(username, menuid);
    }

    @Override
    public Collection<Resource> queryPerFavByUserName(String username) throws BaseException {
        // Plain delegation to the user service for the user's favourites.
        return this.getUserService().queryPerFavByUserName(username);
    }

}
