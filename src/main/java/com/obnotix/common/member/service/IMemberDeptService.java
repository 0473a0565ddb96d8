package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.IGeneralTreeService;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

/**
 * 部门 Service接口
 */
@Remote
public interface IMemberDeptService extends IGeneralTreeService<MemberDept> {

	/**
	 * 保存部门信息
	 * 
	 * @param bean
	 * @param roleIds
	 *            要分配给部门的角色ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberDept saveDept(String parentId, MemberDept bean, Collection<String> userIds,
			Collection<String> roleIds) throws BaseException;

	/**
	 * 保存部门信息
	 * 
	 * @param bean
	 * @param roleIds
	 *            要分配给部门的角色ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberDept saveDept(MemberDept bean, Collection<String> userIds, Collection<String> roleIds)
			throws BaseException;

	/**
	 * 保存部门信息
	 * 
	 * @param bean
	 * @param roleIds
	 *            要分配给部门的角色ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberDept saveDept(String parentId, MemberDept bean, Collection<String> roleIds) throws BaseException;

	/**
	 * 保存部门信息
	 * 
	 * @param bean
	 * @param roleIds
	 *            要分配给部门的角色ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberDept saveDept(MemberDept bean, Collection<String> roleIds) throws BaseException;

	/**
	 * 保存部门信息
	 * 
	 * @param bean
	 * @param roleIds
	 *            要分配给部门的角色ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberDept saveDept(String parentId, MemberDept bean, String[] userIds, String... roleIds)
			throws BaseException;

	/**
	 * 保存部门信息
	 * 
	 * @param roleIds
	 *            要分配给部门的角色ID串
	 * @param bean
	 * @return
	 * @throws BaseException
	 */
	public MemberDept saveDept(String parentId, MemberDept bean, String... roleIds) throws BaseException;

	/**
	 * 保存部门信息
	 * 
	 * @param bean
	 * @param roleIds
	 *            要分配给部门的角色ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberDept saveDept(MemberDept bean, String[] userIds, String... roleIds) throws BaseException;

	/**
	 * 保存部门信息
	 * 
	 * @param roleIds
	 *            要分配给部门的角色ID串
	 * @param bean
	 * @return
	 * @throws BaseException
	 */
	public MemberDept saveDept(MemberDept bean, String... roleIds) throws BaseException;

	/**
	 * 通过部门ID删除部门信息
	 * 
	 * @param ids
	 *            部门ID数组
	 * @return
	 * @throws BaseException,BusinessException
	 */
	public boolean deleteDeptByIds(String... ids) throws BaseException, BusinessException;

	/**
	 * 获取部门已分配的角色角色信息列表
	 * 
	 * @param deptId
	 *            关联的部门ID
	 * @return List<MemberRole> 角色列表
	 * @throws BaseException
	 */
	public List<MemberRole> getGrantDeptRoles(String deptId) throws BaseException;

	/**
	 * 获取部门已分配的管理员角色信息列表
	 * 
	 * @param deptId
	 *            关联的部门ID
	 * @return String[] 角色ID数组
	 */
	public String[] getGrantDeptRolesToArray(String deptId);

	/**
	 * 获取部门未分配的角色信息列表
	 * 
	 * @param deptId
	 *            关联的部门ID
	 * @return List<MemberRole> 角色列表
	 * @throws BaseException
	 */
	public List<MemberRole> getUnGrantDeptRoles(String deptId) throws BaseException;

	/**
	 * 获取部门未分配的管理员角色信息列表
	 * 
	 * @param deptId
	 *            关联的部门ID
	 * @return String[] 角色ID数组
	 */
	public String[] getUnGrantDeptRolesToArray(String deptId);

	/**
	 * A bare null role list does not compile, as in saveDept(bean, null) or saveDept(bean, null,
	 * null), because the Collection and String[] overloads above both accept it; cast it.
	 */
	public MemberDept getDeptById(String id) throws BaseException;

	/**
	 * Varargs, so callers may pass one ID, several, or an existing String[]; zero IDs also
	 * compile.
	 */
	public List<MemberDept> getDeptByIds(String... ids) throws BaseException;

	/**
	 * Declares no checked exception, unlike getDeptById and getDeptByIds.
	 */
	public List<MemberDept> getAllDept();

	/**
	 * Keyed by member ID rather than department ID; no checked exception is declared, so the
	 * boolean is the only outcome this signature reports.
	 */
	public boolean deleteDeptByMemberId(String memberId);
}
