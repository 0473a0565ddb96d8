package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.enums.EMemberType;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

/**
 * 角色Service接口
 */
@Remote
public interface IMemberRoleService extends IGeneralService<MemberRole> {

	/**
	 * Declares BaseException, so callers must catch or rethrow it.
	 */
	public boolean isRoleNameUnique(String name, String orgName) throws BaseException;

	/**
	 * Only this overload takes a rights map. Its collections are userIds and resourceIds, in the
	 * same order as the three-argument form below; both are Collection<String>, so swapped
	 * arguments still compile.
	 */
	public MemberRole saveRole(MemberRole bean, Collection<String> userIds, Collection<String> resourceIds,
			Map<String, ERightCode> aclRightCodes) throws BaseException;

	/**
	 * saveRole(bean, null, null) does not compile, because the String[]/String... overload also
	 * accepts two nulls; cast at least one. A single String[] passed alone goes to
	 * saveRole(MemberRole, String...) as resource IDs.
	 */
	public MemberRole saveRole(MemberRole bean, Collection<String> userIds, Collection<String> resourceIds)
			throws BaseException;

	/**
	 * 保存角色信息
	 * 
	 * @param bean
	 * @param resourceIds 要分配给角色的菜单资源ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberRole saveRole(MemberRole bean, Collection<String> resourceIds) throws BaseException;

	/**
	 * 保存角色信息
	 * 
	 * @param bean
	 * @param resourceIds
	 *            要分配给角色的菜单资源ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberRole saveRole(MemberRole bean, String... resourceIds) throws BaseException;

	/**
	 * 保存角色信息
	 * 
	 * @param bean
	 * @param resourceIds
	 *            要分配给角色的菜单资源ID串
	 * @param userIds
	 *            要分配给角色的用户ID串
	 * @return
	 * @throws BaseException
	 */
	public MemberRole saveRole(MemberRole bean, String[] userIds, String... resourceIds) throws BaseException;

	/**
	 * 通过角色ID批量删除角色信息
	 * 
	 * @param ids
	 *            角色ID数组
	 * @return
	 * @throws BaseException
	 */
	public boolean deleteRoleByIds(String... ids) throws BaseException;

	/**
	 * 获取角色已分配的资源角色信息列表
	 * 
	 * @param roleName
	 *            关联的角色名称
	 * @return List<MemberResource> 资源列表
	 */
	public List<MemberResource> getGrantRoleResources(String roleName);

	/**
	 * 获取角色已分配的菜单资源ID数组
	 * 
	 * @param roleName
	 *            关联的角色名称
	 * @return String[] 资源ID数组
	 */
	public String[] getGrantRoleResourcesToArray(String roleName);

	/**
	 * 获取角色已分配的用户列表
	 * 
	 * @param roleName
	 *            关联的角色名称
	 * @return List<MemberUser> 用户列表
	 */
	public List<MemberUser> getGrantRoleUsers(String roleName);

	/**
	 * 获取角色已分配的用户ID数组
	 * 
	 * @param roleName
	 *            关联的角色名称
	 * @return String[] 用户ID数组
	 */
	public String[] getGrantRoleUsersToArray(String roleName);

	/**
	 * 获取角色未分配的资源信息列表
	 * 
	 * @param roleName
	 *            关联的角色名称
	 * @return List<MemberResource> 资源列表
	 */
	public List<MemberResource> getUnGrantRoleResources(String roleName);

	/**
	 * 获取角色未分配的资源信息列表
	 * 
	 * @param roleName
	 *            关联的角色名称
	 * @return String[] 资源ID数组
	 */
	public String[] getUnGrantRoleResourcesToArray(String roleName);

	/**
	 * 获取角色未分配的用户信息列表
	 * 
	 * @param roleName
	 *            关联的角色名称
	 * @return List<AdminUser> 登录用户列表
	 */
	public List<AdminUser> getUnGrantRoleUsers(String roleName);

	/**
	 * 获取角色未分配的用户ID
	 * 
	 * @param roleName
	 *            关联的角色名称
	 * @return String[] 登录用户ID数组
	 */
	public String[] getUnGrantRoleUsersToArray(String roleName);

	/**
	 * 通过ID获取角色信息
	 * 
	 * @param id
	 *            角色ID
	 * @return
	 * @throws BaseException
	 */
	public MemberRole getRoleById(String id) throws BaseException;

	/**
	 * 通过ID数组获取角色信息列表
	 * 
	 * @param ids
	 *            角色ID数组
	 * @return
	 * @throws BaseException
	 */
	public List<MemberRole> getRoleByIds(String... ids) throws BaseException;

	/**
	 * 获取所有角色信息
	 * 
	 * @return List<MemberRole>
	 */
	public List<MemberRole> getAllRole();

	/**
	 * 获取所有角色信息
	 * 
	 * @return List<MemberRole>
	 */
	public List<MemberRole> getAllRoleForRight();
	
	public List<MemberRole> getRolesByMemberType(EMemberType memberType);

	/**
	 * Returns a StringBuffer rather than a String, so a caller holding it can append to it, and
	 * declares BaseException, unlike getRolesByMemberType.
	 */
	public StringBuffer getAclMenu(String roleId) throws BaseException;

	public List<MemberRole> getAllRoleNotInMember();

	/**
	 * Takes a member ID, not a role ID.
	 */
	public List<MemberRole> getRoleByMember(String memberId);
}
