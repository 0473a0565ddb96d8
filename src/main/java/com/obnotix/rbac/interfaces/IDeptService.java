package com.obnotix.rbac.interfaces;

import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.Role;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

/**
 * Remote EJB view. Depts are handled as a tree through IGeneralTreeService.
 */
@Remote
public interface IDeptService extends IGeneralTreeService<Dept> {

    /**
     * The eight saveDept overloads cover role ids alone or with user ids, passed as Collection
     * or array, with or without a parent id.
     */
    public Dept saveDept(String parentId, Dept dept, Collection<String> userIds, Collection<String> roleIds) throws BaseException;

    public Dept saveDept(Dept dept, Collection<String> userIds, Collection<String> roleIds) throws BaseException;

    public Dept saveDept(String parentId, Dept dept, Collection<String> roleIds) throws BaseException;

    public Dept saveDept(Dept dept, Collection<String> roleIds) throws BaseException;

    /**
     * Only the last parameter may be varargs, so userIds is a plain array here.
     */
    public Dept saveDept(String parentId, Dept dept, String[] userIds, String... roleIds) throws BaseException;

    public Dept saveDept(String parentId, Dept dept, String... roleIds) throws BaseException;

    public Dept saveDept(Dept dept, String[] userIds, String... roleIds) throws BaseException;

    public Dept saveDept(Dept dept, String... roleIds) throws BaseException;

    /**
     * Unlike the other deletes, this can also fail with BusinessException.
     */
    public boolean deleteDeptByIds(String... ids) throws BaseException, BusinessException;
    //授予部门角色

    public List<Role> getGrantDeptRoles(String deptId) throws BaseException;

    public String[] getGrantDeptRolesToArray(String deptId);

    public List<Role> getUnGrantDeptRoles(String deptId) throws BaseException;

    public String[] getUnGrantDeptRolesToArray(String deptId);

    public Dept getDeptById(String id) throws BaseException;

    public List<Dept> getDeptByIds(String... ids) throws BaseException;

    public List<Dept> getAllDept();
}
