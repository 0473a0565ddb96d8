/*
 * Remote EJB contract for the Authority tree, built on the generic tree service. It offers
 * uniqueness checks, saves that also take role ids, deletion by ids, and grant and ungrant role
 * lookups, each returned either as a list or as an array.
 */
package com.obnotix.rbac.interfaces;

import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.domain.Role;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface IAuthorityService extends IGeneralTreeService<Authority> {

    /**
     * Each uniqueness check takes the value to test and a second "org" value of the same kind.
     */
    public boolean isAuthorityCodeUnique(String authorityCode, String orgAuthorityCode) throws BaseException;

    public boolean isAuthorityNameUnique(String authorityName, String orgAuthorityName) throws BaseException;

    /**
     * The three save forms differ only in whether role ids come as varargs or a Collection, and
     * whether a parent id is given.
     */
    public Authority saveAuthority(Authority authority, String... roleIds) throws BaseException;

    public Authority saveAuthority(Authority authority, Collection<String> roleIds) throws BaseException;

    public Authority saveAuthority(String parentId, Authority authority, Collection<String> roleIds) throws BaseException;

    public boolean deleteAuthorityByIds(String... ids) throws BaseException;

    /**
     * Grant and ungrant lookups come in pairs: one returns Role entities, the other a String
     * array. Neither declares BaseException.
     */
    public List<Role> getGrantAuthorityRoles(String authorityId);

    public String[] getGrantAuthorityRolesToArray(String authorityId);

    public List<Role> getUnGrantAuthorityRoles(String authorityId);

    public String[] getUnGrantAuthorityRolesToArray(String authorityId);

    public Authority getAuthorityById(String id) throws BaseException;

    public List<Authority> getAuthorityByIds(String... ids) throws BaseException;

    public List<Authority> getAllAuthority();

    public List<Authority> getAllAuthorityAndChildren();

    /**
     * Returns menu text for roleId in a StringBuffer.
     */
    public StringBuffer getAuthorityMenu(String roleId) throws BaseException;
}
