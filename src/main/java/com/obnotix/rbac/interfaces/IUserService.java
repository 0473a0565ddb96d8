/*
 * Remote EJB contract for users. It covers login lookups, cache loading, saves with role ids, role
 * and resource grants, menus, personal favorites, online-user paging and password reset. Most
 * lookups take a user name; by-id lookups and passwordReset take an id instead.
 */
package com.obnotix.rbac.interfaces;

import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface IUserService extends IGeneralService<User> {

    /**
     * Looks a user up by both login name and password.
     */
    public User findByLoginNameAndPassword(final String loginName, final String password);
    
     /***
     * 初始化用户cache
     * @return 
     */
    public List<User> initUserCacheQuery();
    
    /**
     * Takes the login name to check and a second "org" name, matching the other uniqueness checks.
     */
    public boolean isLoginNameUnique(String loginName, String orgLoginName) throws BaseException;

    public User loadByLoginName(String loginName);

    /**
     * A separate by-name lookup used on the login path, kept apart from loadByLoginName.
     */
    public User loadByLoginNameInLogin(String loginName);

    /**
     * Both save forms take role ids, as varargs or as a Collection.
     */
    public User saveUser(User user, String... roleIds) throws BaseException;

    public User saveUser(User user, Collection<String> roleIds) throws BaseException;

    public boolean deleteUserByIds(String... ids) throws BaseException;
    //授予用户角色

    public List<Role> getGrantUserRoles(String userName) throws BaseException;

    public Collection<Resource> getGrantUserResources(String userName);

    public String[] getGrantUserRolesToArray(String userName);

    public List<Role> getUnGrantUserRoles(String userName);

    public String[] getUnGrantUserRolesToArray(String userName);

    public User getUserById(String id) throws BaseException;

    public List<User> getUserByIds(String... ids) throws BaseException;

    public List<User> getAllUser();

    /**
     * Declares BaseException and returns a Collection rather than a List.
     */
    public Collection<Role> getGrantUserAndDeptRoles(String userName) throws BaseException;

    public Collection<Resource> getGrantUserAndDeptResources(String userName) throws BaseException;

    /**
     * Two menu collections are offered, one named for the user alone and one for user and
     * department.
     */
    public Collection<Resource> getGrantUserMemu(String userName) throws BaseException;

    public Collection<Resource> getGrantUserAndDeptMemu(String userName) throws BaseException;

    /**
     * Returns menu text for a user name in a StringBuffer, while the role-keyed menu builders in
     * the other services take a role id.
     */
    public StringBuffer getHtmlMenu(String userName) throws BaseException;

    /**
     * Same favorite operations as ISessionLogin, also keyed by user name and menu id.
     */
    public String addPersonFav(String userName, String menuId) throws BaseException;

    public String delPersonFav(String userName, String menuId) throws BaseException ;
    
    public Collection<Resource> queryPerFavByUserName(String userName) throws BaseException; 

    /**
     * The raw List of user names is added to the ListPropertyFilter. The overload below takes typed
     * PropertyFilter entries only.
     */
    public Page<User> getOnLineUser(Page<User> page, List userNames, ListPropertyFilter listFilter) throws BaseException;
    
    /**
     * Fills the given Page using typed PropertyFilter entries.
     */
    public Page<User> getOnLineUser(Page<User> page, List<PropertyFilter> filters) throws BaseException; 

    /**
     * Keyed by user id, not user name, and reports refusal through BusinessException.
     */
    public boolean passwordReset(String userId) throws BusinessException;

    
}
