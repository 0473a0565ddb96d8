/*
 * Remote EJB contract for the Resource tree. It offers cache loading, saves that also take role
 * ids, deletion by ids, and grant and ungrant role lookups returned as lists or arrays.
 */
package com.obnotix.rbac.interfaces;

import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface IResourceService extends IGeneralTreeService<Resource> {
    
    /***
     * 初始化资源cache
     * @return 
     */
    public List<Resource> initResourceCacheQuery();

    /**
     * The four save forms cover a Collection or varargs of role ids, each with or without a parent
     * id.
     */
    public Resource saveResource(String parentId, Resource resource, Collection<String> roleIds) throws BaseException;

    public Resource saveResource(Resource resource, Collection<String> roleIds) throws BaseException;

    public Resource saveResource(Resource resource, String... roleIds) throws BaseException;

    public Resource saveResource(String parentId, Resource resource, String... roleIds) throws BaseException;

    public boolean deleteResourceByIds(String... ids) throws BaseException;

    /**
     * List and array variants of the same lookup; these do not declare BaseException, unlike the
     * saves and id lookups.
     */
    public List<Role> getGrantResourceRoles(String resourceId);

    public String[] getGrantResourceRolesToArray(String resourceId);

    public List<Role> getUnGrantResourceRoles(String resourceId);

    public String[] getUnGrantResourceRolesToArray(String resourceId);

    public Resource getResourceById(String id) throws BaseException;

    public List<Resource> getResourceByIds(String... ids) throws BaseException;

    public List<Resource> getAllResource();

    public List<Resource> getAllResourceAndChildren();

    /**
     * Builds menu text for a role id, not a user name, and returns it in a StringBuffer.
     */
    public StringBuffer getResourceMenu(String roleId) throws BaseException;

}
