package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralTreeService;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

/**
 * 资源Service接口
 */
@Remote
public interface IMemberResourceService extends IGeneralTreeService<MemberResource> {

	/**
	 * 初始化资源缓存数据
	 * 
	 * @return
	 */
	public List<MemberResource> initResourceCacheQuery();

	/**
	 * 保存资源信息
	 * 
	 * @param parentId
	 *            上级ID
	 * @param bean
	 * @param roleIds
	 *            要分配给资源的角色ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberResource saveResource(String parentId, MemberResource bean, Collection<String> roleIds)
			throws BaseException;

	/**
	 * 保存资源信息
	 * 
	 * @param bean
	 * @param roleIds
	 *            要分配给资源的角色ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberResource saveResource(MemberResource bean, Collection<String> roleIds) throws BaseException;

	/**
	 * 保存资源信息
	 * 
	 * @param bean
	 * @param roleIds
	 *            要分配给资源的角色ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberResource saveResource(MemberResource bean, String... roleIds) throws BaseException;

	/**
	 * 保存资源信息
	 * 
	 * @param parentId
	 *            上级ID
	 * @param roleIds
	 *            要分配给资源的角色ID串
	 * @param bean
	 * @return
	 * @throws BaseException
	 */
	public MemberResource saveResource(String parentId, MemberResource bean, String... roleIds) throws BaseException;

	/**
	 * 通过资源ID删除资源信息
	 * 
	 * @param ids
	 *            资源ID数组
	 * @return
	 * @throws BaseException
	 */
	public boolean deleteResourceByIds(String... ids) throws BaseException;

	/**
	 * 获取资源已分配的角色角色信息列表
	 * 
	 * @param resourceId
	 *            关联的资源ID
	 * @return List<MemberRole> 角色列表
	 */
	public List<MemberRole> getGrantResourceRoles(String resourceId);

	/**
	 * 获取资源已分配的角色角色信息列表
	 * 
	 * @param resourceId
	 *            关联的资源ID
	 * @return String[] 角色ID数组
	 */
	public String[] getGrantResourceRolesToArray(String resourceId);

	/**
	 * 获取资源未分配的角色信息列表
	 * 
	 * @param resourceId
	 *            关联的资源ID
	 * @return List<MemberRole> 角色列表
	 */
	public List<MemberRole> getUnGrantResourceRoles(String resourceId);

	/**
	 * 获取资源未分配的角色信息列表
	 * 
	 * @param resourceId
	 *            关联的资源ID
	 * @return String[] 角色ID数组
	 */
	public String[] getUnGrantResourceRolesToArray(String resourceId);

	/**
	 * saveResource(bean, null) and saveResource(parentId, bean, null) do not compile, because the
	 * Collection and String... overloads above both accept null; cast the role list.
	 */
	public MemberResource getResourceById(String id) throws BaseException;

	/**
	 * Varargs, so one ID, several, or an existing String[] may be passed; zero IDs also compile.
	 */
	public List<MemberResource> getResourceByIds(String... ids) throws BaseException;

	/**
	 * Declares no checked exception, unlike the by-ID lookups.
	 */
	public List<MemberResource> getAllResource();

	public List<MemberResource> getAllResourceAndChildren();

	/**
	 * 获取某用户所拥有所有资源信息
	 * 
	 * @return
	 * @throws BaseException
	 */
	public StringBuffer getResourceMenu(String roleId) throws BaseException;

	/**
	 * 获取某用户及上级用户所拥有所有资源信息
	 * 
	 * @return
	 */
	public List<MemberResource> getAllResourceAndChildrenByMemberId(String memberId);
}
