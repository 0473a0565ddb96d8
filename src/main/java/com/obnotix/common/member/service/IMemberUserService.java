package com.obnotix.common.member.service;

import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.service.IGeneralService;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

/**
 * 登录用户Service接口
 */
@Remote
public interface IMemberUserService extends IGeneralService<MemberUser> {

	/**
	 * saveUser(bean, null) below does not compile, because both the String... and Collection
	 * overloads accept null; cast the role list.
	 */
	public MemberUser findByLoginNameAndPassword(String username, String password);
	/**
	 * 初始化登录用户缓存
	 * 
	 * @return List<MemberUser> 登录用户列表
	 */
	public List<MemberUser> initUserCacheQuery();

	/**
	 * 验证用户登录名称是否唯一
	 * 
	 * @param userName
	 * @param orgUserName
	 * @return
	 * @throws BaseException
	 */
	public boolean isLoginNameUnique(String userName, String orgUserName) throws BaseException;

	/**
	 * 通过登陆名查找加载登录用户信息的接口,同时加载用户角色信息
	 * 
	 * @param loginName
	 *            登陆名
	 * @return MemberUser 登录用户信息
	 */
	public MemberUser loadByLoginName(String loginName);

	/**
	 * 通过登陆名查找加载登录用户信息的接口,同时加载用户角色信息
	 * 
	 * @param loginName
	 *            登陆名
	 * @return MemberUser 登录用户信息
	 */
	public MemberUser loadByLoginNameInLogin(String loginName);

	// 保存用户信息
	public MemberUser saveUser(MemberUser bean, String... roleIds) throws BaseException;

	// 保存用户信息
	public MemberUser saveUser(MemberUser bean, Collection<String> roleIds) throws BaseException;

	/**
	 * 通过用户ID删除用户
	 * 
	 * @param ids
	 *            用户ID数组
	 * @return
	 * @throws BaseException
	 */
	public boolean deleteUserByIds(String... ids) throws BaseException;

	/**
	 * 获取用户已分配的角色信息列表
	 * 
	 * @param userName
	 *            关联的用户登录名
	 * @return List<MemberRole> 角色列表
	 * @throws BaseException
	 */
	public List<MemberRole> getGrantUserRoles(String userName) throws BaseException;

	/**
	 * 获取用户已分配的菜单信息列表
	 * 
	 * @param userName
	 * @return Collection<MemberResource>
	 */
	public Collection<MemberResource> getGrantUserResources(String userName);

	/**
	 * 获取用户已分配的角色ID列表
	 * 
	 * @param userName
	 *            关联的用户登录名
	 * @return String[] 角色ID数组
	 */
	public String[] getGrantUserRolesToArray(String userName);

	/**
	 * 获取用户未分配的角色信息列表
	 * 
	 * @param userName
	 *            关联的用户登录名
	 * @return List<MemberRole> 角色列表
	 */
	public List<MemberRole> getUnGrantUserRoles(String userName);

	/**
	 * 获取用户未分配的角色ID列表
	 * 
	 * @param userName
	 *            关联的用户登录名
	 * @return String[] 角色ID数组
	 */
	public String[] getUnGrantUserRolesToArray(String userName);

	/**
	 * 通过ID获取用户信息
	 * 
	 * @param id
	 *            用户ID
	 * @return MemberUser 用户信息
	 */
	public MemberUser getUserById(String id) throws BaseException;

	/**
	 * 通过ID数组获取用户信息列表
	 * 
	 * @param ids
	 * @return List<MemberUser>用户信息列表
	 */
	public List<MemberUser> getUserByIds(String... ids) throws BaseException;

	/**
	 * 获取所用有用户信息列表
	 * 
	 * @return List<MemberUser>用户信息列表
	 */
	public List<MemberUser> getAllUser();

	/**
	 * 获取该用户以及该用户部门的所有角色信息
	 * 
	 * @param userName
	 * @return Collection<MemberRole>角色信息列表
	 * @throws BaseException
	 */
	public Collection<MemberRole> getGrantUserAndDeptRoles(String userName) throws BaseException;

	/**
	 * 获取该用户以及该用户部门的所有菜单信息
	 * 
	 * @param userName
	 * @return Collection<MemberResource>
	 * @throws BaseException
	 */
	public Collection<MemberResource> getGrantUserAndDeptResources(String userName) throws BaseException;

	/**
	 * 加用户菜单收藏夹
	 * 
	 * @param userName
	 * @param resourceId
	 * @return
	 * @throws BaseException
	 */
	public String addPersonFav(String userName, String resourceId) throws BaseException;

	/**
	 * 删除用户菜单收藏夹
	 * 
	 * @param userName
	 * @param resourceId
	 * @return
	 */
	public String delPersonFav(String userName, String resourceId) throws BaseException;

	/**
	 * 查询个人收藏夹
	 * 
	 * @param userName
	 * @return
	 */
	public Collection<MemberResource> queryPerFavByUserName(String userName) throws BaseException;

	/**
	 * Unlike the overload below, users is a raw List, so any element type compiles here.
	 * getOnLineUser(page, null) still resolves only to the two-argument form because the arity
	 * differs.
	 */
	public Page<MemberUser> getOnLineUser(Page<MemberUser> page, List users, ListPropertyFilter filters)
			throws BaseException;

	public Page<MemberUser> getOnLineUser(Page<MemberUser> page, List<PropertyFilter> filters) throws BaseException;

	/**
	 * 获取adminUser根据memberId
	 * 
	 * @param memberId
	 * @return
	 */
	public AdminUser getAdminUserByMemberId(String memberId);

	/**
	 * 删除信息
	 * 
	 * @param memberId
	 * @return
	 */
	public boolean deleteMemberUserByMemberId(String memberId);

	/**
	 * Keyed by member user ID, not member ID or login name, and takes no password, unlike
	 * IMemberSessionLogin.changePwd.
	 */
	public boolean passwordReset(String memberUserId) throws BusinessException;

	/**
	 * One call covers both directions, chosen by status. It is keyed by member user ID, like
	 * passwordReset.
	 */
	public boolean startOrStopMemberUser(String memberUserId, boolean status) throws BusinessException;

}
