/*
 * Remote EJB contract for roles, built on the flat generic service rather than the tree service. A
 * role links three kinds of targets: users, authorities and resources. Each kind has a grant
 * lookup and an ungrant lookup keyed by role id, offered both as entity lists and as String
 * arrays. Saves take the ids of these targets and, in the fullest form, a map of right codes.
 */
package com.obnotix.rbac.interfaces;

import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

@Remote
 public interface IRoleService extends IGeneralService<Role>{
    
    /**
     * Takes the name to check and a second "org" name, matching the pattern of the other services'
     * uniqueness checks.
     */
    public boolean isRoleNameUnique(String roleName, String orgRoleName) throws BaseException;

    /**
     * Fullest saveRole form. rightCodes maps String keys to ERightCode. Each shorter overload
     * drops arguments: rightCodes first, then userIds, then authoritys.
     */
    public Role saveRole(Role role,
            Collection<String> userIds, Collection<String> authoritys, Collection<String> resourceIds,  Map<String, ERightCode> rightCodes) throws BaseException;

    public Role saveRole(Role role,
            Collection<String> userIds, Collection<String> authoritys, Collection<String> resourceIds) throws BaseException;

    public Role saveRole(Role role,
            Collection<String> authoritys, Collection<String> resourceIds) throws BaseException;

    public Role saveRole(Role role,
            Collection<String> resourceIds) throws BaseException;

    /**
     * Array forms mirror the Collection forms; resourceIds comes last so it can be varargs, which
     * forces the earlier id lists to be plain arrays.
     */
    public Role saveRole(Role role,
            String... resourceIds) throws BaseException;

    public Role saveRole(Role role,
            String[] authoritys, String... resourceIds) throws BaseException;

    public Role saveRole(Role role,
            String[] userIds, String[] authoritys, String... resourceIds) throws BaseException;

    /**
     * Deletes by any number of ids passed as varargs.
     */
    public boolean deleteRoleByIds(String... ids) throws BaseException;
    //授予资源
    public List<Resource> getGrantRoleResources(String roleId);

    public String[] getGrantRoleResourcesToArray(String roleId);
    //授予业务权限

    public List<Authority> getGrantRoleAuthoritys(String roleId);

    public String[] getGrantRoleAuthoritysToArray(String roleId);
    //授予用户

    public List<User> getGrantRoleUsers(String roleId);

    public String[] getGrantRoleUsersToArray(String roleId);
    
    //未授予资源

    public List<Resource> getUnGrantRoleResources(String roleId);

    public String[] getUnGrantRoleResourcesToArray(String roleId);
    //未授予业务权限

    public List<Authority> getUnGrantRoleAuthoritys(String roleId);

    public String[] getUnGrantRoleAuthoritysToArray(String roleId);
    //未授予用户

    public List<User> getUnGrantRoleUsers(String roleId);

    public String[] getUnGrantRoleUsersToArray(String roleId);
    
    /**
     * By-id lookups declare BaseException, unlike the grant and ungrant lookups above.
     */
    public Role getRoleById(String id) throws BaseException ;
    public List<Role> getRoleByIds(String... ids) throws BaseException;

    public List<Role> getAllRole();

    /**
     * A second listing of all roles, kept separate from getAllRole.
     */
    public List<Role> getAllRoleForRight();

    /**
     * Returns menu text for roleId in a StringBuffer.
     */
    public StringBuffer getAclMenu(String roleId) throws BaseException;

    
}
