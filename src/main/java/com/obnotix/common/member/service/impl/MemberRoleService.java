/*
 * Manages roles: saving a role together with its linked users, resources and per-method access
 * rights, deleting roles, and listing roles, users and resources by grant state. The four-argument
 * saveRole saves the role and reloads it as a managed reference. It then reconciles its users,
 * merges its resources and rewrites its MemberAcl rows, with a null argument leaving that part
 * untouched. The String-array overloads instead clear and rebuild users and resources outright.
 * getAclMenu renders every shown AclClass and its methods as HTML tables with a preselected right
 * level per method, read from the role's stored acls.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.member.dao.IMemberRoleDao;
import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberAcl;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.enums.EMemberType;
import com.obnotix.common.member.service.IMemberResourceService;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.common.member.service.IMemberRoleServiceLocal;
import com.obnotix.core.commons.Utils;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;
import com.obnotix.utils.ObjectUtils;
import com.obnotix.utils.string.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class MemberRoleService extends GeneralServiceImpl<MemberRole, IMemberRoleDao> implements IMemberRoleService,
		IMemberRoleServiceLocal {

	private static final long	serialVersionUID		= 4652675590341974556L;

	/**
	 * Injected by whichever container hosts the bean; used to look up a resource's parent ids.
	 */
	@Autowired
	@EJB
	private IMemberResourceService	memberResourceService;

	/**
	 * Supplies the AclClass and AclMethod definitions used when adding new MemberAcl rows and when
	 * building the rights menu.
	 */
	@Autowired
	@EJB
	private IAclService				aclService;

	/**
	 * <p>
	 * getResourceService(获取用户资源的接口).
	 * </p>
	 * 
	 * @return
	 */
	public IMemberResourceService getResourceService() {
		return memberResourceService;
	}

	/**
	 * <p>
	 * isRoleNameUnique(判断角色名称是否唯一，名称未改变时视为唯一).
	 * </p>
	 * 
	 * @param name
	 * @param orgName
	 * @return
	 * @throws BaseException
	 */
	@Override
	public boolean isRoleNameUnique(String name, String orgName) throws BaseException {
		// A null name, or a name equal to the original, counts as unique without a query. For
		// example, name "admin" with orgName "admin" returns true because the role keeps its own
		// name.
		if (name != null && !name.equals(orgName)) {
			MemberRole r = new MemberRole();
			r.setName(name);
			// A probe role carrying only the name is handed to the DAO's uniqueness check on the
			// "name" property.
			return getDefaultDAO().isUnique(r, "name");
		}
		return true;
	}

	/**
	 * <p>
	 * saveRole(保存角色及其资源).
	 * </p>
	 * 
	 * @param role
	 * @param resourceIds
	 * @return
	 * @throws BaseException
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberRole saveRole(MemberRole role, Collection<String> resourceIds) throws BaseException {
		// A null userIds means the role's users are left as they are; only resources are merged.
		return saveRole(role, null, resourceIds);
	}

	/**
	 * <p>
	 * saveRole(保存或更新角色).
	 * </p>
	 * 
	 * @param role
	 *            角色对象
	 * @param userIds
	 *            用户id列表
	 * @param resourceIds
	 *            资源id列表
	 * @return
	 * @throws BaseException
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberRole saveRole(MemberRole role, Collection<String> userIds, Collection<String> resourceIds)
			throws BaseException {
		// A null aclRightCodes leaves the role's MemberAcl rows untouched.
		return saveRole(role, userIds, resourceIds, null);
	}

	/**
	 * <p>
	 * saveRole(保存角色及其用户、资源和访问权限).
	 * </p>
	 * 
	 * @param role
	 * @param userIds
	 * @param resourceIds
	 * @param aclRightCodes
	 * @return
	 * @throws BaseException
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberRole saveRole(MemberRole role, Collection<String> userIds, Collection<String> resourceIds,
			Map<String, ERightCode> aclRightCodes) throws BaseException {
		// The role is required; every other argument may be null, which skips that part of the
		// update.
		Assert.notNull(role, "role不能为空");
		// Saving first gives a new role its id, which the reference lookup and the acl delete
		// queries below depend on.
		save(role);

		if (role.getId() != null) {
			// Replaces the argument with the entity manager's managed reference, so the collection
			// changes below act on the persistent role. If the id is still null, the caller's
			// object is kept.
			role = getDefaultDAO().getReference(MemberRole.class, role.getId());
		}

		// 授权设置用户
		if (userIds != null) {

			// Reconciles against the current users: each linked user whose id is absent from
			// userIds loses the role, and each one still listed is kept.
			for (MemberUser u : role.getUsers()) {
				if (!userIds.contains(u.getId())) {
					u.removeRole(role);
				} else {
					// userIds is modified here, so the caller must pass a mutable collection.
					// Afterwards it holds only the ids that are not yet linked.
					userIds.remove(u.getId());
				}
			}

			// Each remaining id is linked as an AdminUser. For example, with current users {a, b}
			// and userIds {b, c}, a is unlinked, b stays and c is added.
			for (String id : userIds) {
				// getReference does not load the row up front; an id with no matching AdminUser
				// fails once the proxy is touched by addRole.
				AdminUser p = getDefaultDAO().getReference(AdminUser.class, id);
				p.addRole(role);
			}
		}

		// 授权模块赋予
		if (resourceIds != null) {
			// 利用集合的原理修改
			try {
				Utils.mergeGather(getDefaultDAO().getEntityManager(), role.getResources(), resourceIds,
						MemberResource.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String purview = " ";
			if (role.getResources() != null && role.getResources().size() > 0) {
				int i = 0;
				String separator = StringUtils.appendBj(role.getResources().iterator().next().getClass());
				for (MemberResource memberResource : role.getResources()) {

					if (i == 0) {
						separator = StringUtils.appendBj(role.getResources().iterator().next().getClass());
					} else {
						separator = StringUtils.appendBj(role.getResources().iterator().next().getClass()) + ","
								+ StringUtils.appendBj(role.getResources().iterator().next().getClass());
					}

					purview += separator + getResourceParentIds(memberResource.getId());
					i = i + 1;
				}

			}

		}

		// Each map key is an AclMethod id and each value is the right level to grant for that
		// method.
		if (aclRightCodes != null) {
			Map<String, MemberAcl> aclsRight = role.getAclsRight();
			Set<String> aclMethodids = aclRightCodes.keySet();
			List<String> grantedAclMethodids = new ArrayList<String>();
			for (String aclMethodid : aclMethodids) {
				// Only levels above NO_PERMISSION are granted and recorded in grantedAclMethodids.
				// Entries at NO_PERMISSION are left out, so the delete below removes their stored
				// rows.
				if (aclRightCodes.get(aclMethodid).value() > ERightCode.NO_PERMISSION.value()) {
					grantedAclMethodids.add(aclMethodid);
					// A method the role already holds a MemberAcl for just gets its right code
					// updated, so no duplicate row is created.
					MemberAcl acl = aclsRight.get(aclMethodid);
					if (acl != null) {
						acl.setRightCode(aclRightCodes.get(aclMethodid));
					} else {
						// A new MemberAcl copies the method's class name, method name and single
						// flag from the AclMethod definition.
						AclMethod aclMethod = aclService.getAclMethodByid(aclMethodid);
						role.addAcl(new MemberAcl(role, aclMethodid, aclMethod.getClassname(), aclMethod.getName(),
								aclMethod.getSingle(), aclRightCodes.get(aclMethodid)));
					}
				}
			}
			// When nothing is granted, every MemberAcl row of the role is deleted and the role
			// returned. This keeps the NOT IN list below from ever being bound empty.
			if (grantedAclMethodids.isEmpty()) {
				String delsql = "DELETE " + MemberAcl.class.getSimpleName() + " WHERE role.id=?1";
				getDefaultDAO().getEntityManager().createQuery(delsql).setParameter(1, role.getId()).executeUpdate();
				return role;
			}
			// Deletes the role's rows for methods not granted this time. For example, codes {m1:
			// above NO_PERMISSION, m2: NO_PERMISSION} keep or create m1 and delete m2 along with
			// any other stored method.
			String delsql = "DELETE " + MemberAcl.class.getSimpleName() + " WHERE role.id=?1 AND aclMethodid NOT IN (?2)";
			getDefaultDAO().getEntityManager().createQuery(delsql).setParameter(1, role.getId())
					.setParameter(2, grantedAclMethodids).executeUpdate();
		}

		return role;
	}

	/**
	 * <p>
	 * saveRole(保存或更新角色).
	 * </p>
	 * 
	 * @param isUser
	 *            是否设置用户
	 * @param role
	 *            角色对象
	 * @param userIds
	 *            用户id列表
	 * @param resourceIds
	 *            资源id列表
	 * @return
	 * @throws BaseException
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private MemberRole saveRole(boolean isUser, MemberRole role, String[] userIds, String... resourceIds)
			throws BaseException {
		// Shared by both String-array overloads. isUser chooses whether users are rebuilt;
		// resources are always replaced.
		Assert.notNull(role, "role不能为空");
		// 授权设置用户
		if (isUser) {

			// When users are rebuilt, userIds must be non-null, but it may be empty to remove all
			// users.
			Assert.notNull(userIds, "userIds不能为空");

			// A saved role is found among existing users by its name, and each of them has the
			// role removed from their side before the role's own set is cleared.
			if (role.getId() != null) {
				List<MemberUser> users = getGrantRoleUsers(role.getName());
				for (MemberUser user : users) {
					user.removeRole(role);
				}

			}
			// Clears the role's side of the user link; the loop above has already cleared each
			// user's side.
			role.getUsers().clear();
			// Ids are loaded in one findByIds call, and ids with no matching user are simply
			// absent from the result. Each loaded user is linked on both sides.
			if (!ObjectUtils.isEmpty(userIds)) {

				List<MemberUser> users = getDefaultDAO().findByIds(MemberUser.class, userIds);

				if (users != null && users.size() > 0) {
					for (MemberUser user : users) {
						role.addUser(user);
						user.addRole(role);
					}
				}
			}

		}

		// 授权模块赋予
		role.getResources().clear();
		// Resources were cleared unconditionally above, so calling with no resource ids leaves the
		// role with none.
		if (!ObjectUtils.isEmpty(resourceIds)) {

			List<MemberResource> resources = super.getDefaultDAO().findByIds(MemberResource.class, resourceIds);

			if (resources != null && resources.size() > 0) {
				for (MemberResource resource : resources) {
					role.addResource(resource);
				}
			}
		}
		// The role is saved only after both collections are rebuilt.
		super.save(role);

		return role;
	}

	/**
	 * <p>
	 * saveRole(保存或更新角色).
	 * </p>
	 * 
	 * @param role
	 *            角色对象
	 * @param userIds
	 *            用户id列表
	 * @param resourceIds
	 *            资源id列表
	 * @return
	 * @throws BaseException
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberRole saveRole(MemberRole role, String[] userIds, String... resourceIds) throws BaseException {
		// Replaces both users and resources from the arrays.
		return saveRole(true, role, userIds, resourceIds);
	}

	/**
	 * <p>
	 * saveRole(保存或更新角色).
	 * </p>
	 * 
	 * @param role
	 *            角色对象
	 * @param resourceIds
	 *            资源id列表
	 * @return
	 * @throws BaseException
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MemberRole saveRole(MemberRole role, String... resourceIds) throws BaseException {
		Assert.notNull(role);
		// Passing false leaves the role's users untouched and replaces only its resources.
		return saveRole(false, role, null, resourceIds);
	}

	/**
	 * <p>
	 * getResourceParentIds(组装父节点名字符串).
	 * </p>
	 * 
	 * @param resourceId
	 * @return
	 * @throws BaseException
	 */
	private String getResourceParentIds(String resourceId) throws BaseException {
		// Asks the resource service for the parent ids of one resource and joins them into a
		// single string. The separator is a comma with StringUtils.appendBj of the String class on
		// each side.
		List<String> parentIds = getResourceService().getParentIds(resourceId);
		return org.apache.commons.lang.StringUtils.join(parentIds,
				StringUtils.appendBj(resourceId.getClass()) + "," + StringUtils.appendBj(resourceId.getClass()));
	}

	/**
	 * <p>
	 * grantUsers(授权角色的普通权限).
	 * </p>
	 * 
	 * @param role
	 *            角色对象
	 * @param userIds
	 *            需要授权的用户id列表
	 * @return
	 * @throws BaseException
	 *             异常
	 */
	private MemberRole grantUsers(MemberRole role, String... userIds) throws BaseException {
		Assert.notNull(role);
		List<MemberUser> users = getGrantRoleUsers(role.getName());
		for (MemberUser user : users) {
			role.removeUser(user);
			user.removeRole(role);// 删除role
		}

		if (!ObjectUtils.isEmpty(userIds)) {

			List<MemberUser> users1 = super.getDefaultDAO().findByIds(MemberUser.class, userIds);

			if (users != null && users1.size() > 0) {
				for (MemberUser user : users1) {
					role.addUser(user);
					user.addRole(role);
				}
			}
		}
		super.save(role);
		return role;
	}

	/**
	 * <p>
	 * deleteRoleByIds(根据编号批量删除角色).
	 * </p>
	 * 
	 * @param ids
	 *            id列表
	 * @return
	 * @throws BaseException
	 *             异常
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean deleteRoleByIds(String... ids) throws BaseException {
		Assert.notNull(ids);
		// Ids with no role are skipped. Each user and dept is unlinked from the role before it is deleted.
		// The method always returns true if ids is non-null.
		for (String id : ids) {
			// Ids that match no role are skipped without error.
			MemberRole role = findById(id);
			if (role != null) {
				for (MemberUser user : role.getUsers()) {
					user.removeRole(role);
				}
				for (MemberDept dept : role.getDepts()) {
					dept.removeRole(role);
				}
				// Users and departments are unlinked first, so none of them still refers to the
				// role when it is deleted.
				super.getDefaultDAO().delete(role);
			}
		}
		return true;
	}

	/**
	 * <p>
	 * getGrantRoleResources(某角色拥有的资源).
	 * </p>
	 * 
	 * @param roleName
	 *            角色
	 * @return
	 */
	@Override
	public List<MemberResource> getGrantRoleResources(String roleName) {
		// Roles are matched by name rather than id, which relies on role names staying unique (see
		// isRoleNameUnique).
		Assert.notNull(roleName);
		// The inner join returns only resources linked to the named role; an unknown name gives an
		// empty list.
		String sql = " SELECT re FROM " + MemberResource.class.getSimpleName()
				+ " re INNER JOIN re.roles r WHERE r.name  = :roleName ";

		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();
	}

	/**
	 * <p>
	 * getGrantRoleResourcesToArray(某角色拥有的资源ID).
	 * </p>
	 * 
	 * @param roleName
	 *            角色
	 * @return
	 */
	@Override
	public String[] getGrantRoleResourcesToArray(String roleName) {
		List<MemberResource> resources = getGrantRoleResources(roleName);
		try {
			// Reads the "id" property of each resource into a String array; on any exception an
			// empty array is returned instead.
			return Collections3.extractToStringArray(resources, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	/**
	 * <p>
	 * getUnGrantRoleResources(某角色未拥有的资源).
	 * </p>
	 * 
	 * @param roleName
	 *            角色
	 * @return
	 */
	@Override
	public List<MemberResource> getUnGrantRoleResources(String roleName) {

		// The LEFT JOIN keeps resources that belong to no role at all, and DISTINCT collapses the
		// repeat rows a resource gets from several roles. The subquery drops every resource linked
		// to the named role, so a resource held by roles A and B is excluded when asking for A.
		String sql = " SELECT DISTINCT re FROM " + MemberResource.class.getSimpleName()
				+ " re LEFT JOIN re.roles "

				+ " WHERE re.id NOT IN ( " + " SELECT re.id FROM " + MemberResource.class.getSimpleName()
				+ " re INNER JOIN re.roles r WHERE r.name = :roleName  )  ";

		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();
	}

	/**
	 * <p>
	 * getUnGrantRoleResourcesToArray(某角色尚未拥有的资源ID).
	 * </p>
	 * 
	 * @param roleName
	 *            角色
	 * @return
	 */
	@Override
	public String[] getUnGrantRoleResourcesToArray(String roleName) {

		List<MemberResource> resources = getUnGrantRoleResources(roleName);
		try {
			return Collections3.extractToStringArray(resources, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	/**
	 * <p>
	 * getGrantRoleUsers(某角色拥有的用户).
	 * </p>
	 * 
	 * @param roleName
	 *            角色
	 * @return
	 */
	@Override
	public List<MemberUser> getGrantRoleUsers(String roleName) {
		// Only AdminUser entities are selected, joined to the role by name.
		String sql = " SELECT u FROM " + AdminUser.class.getSimpleName()
				+ " u INNER JOIN u.roles r WHERE r.name  = :roleName ";
		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();
	}

	/**
	 * <p>
	 * getGrantRoleUsersToArray(某角色拥有的用户ID).
	 * </p>
	 * 
	 * @param roleName
	 *            角色
	 * @return
	 */
	@Override
	public String[] getGrantRoleUsersToArray(String roleName) {
		List<MemberUser> users = getGrantRoleUsers(roleName);
		try {
			return Collections3.extractToStringArray(users, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	/**
	 * <p>
	 * getUnGrantRoleUsers(某角色未拥有的用户).
	 * </p>
	 * 
	 * @param roleName
	 *            角色
	 * @return
	 */
	@Override
	public List<AdminUser> getUnGrantRoleUsers(String roleName) {

		// Same shape as the unassigned-resources query: all AdminUsers, each listed once, minus
		// those already holding the named role.
		String sql = " SELECT DISTINCT u FROM " + AdminUser.class.getSimpleName()
				+ " u LEFT JOIN u.roles "

				+ " WHERE u.id NOT IN ( " + " SELECT u.id FROM " + AdminUser.class.getSimpleName()
				+ " u INNER JOIN u.roles r WHERE r.name = :roleName  )  ";

		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();
	}

	/**
	 * <p>
	 * getUnGrantRoleUsersToArray(某角色尚未拥有的用户ID).
	 * </p>
	 * 
	 * @param roleName
	 *            角色
	 * @return
	 */
	@Override
	public String[] getUnGrantRoleUsersToArray(String roleName) {

		List<AdminUser> users = getUnGrantRoleUsers(roleName);
		try {
			return Collections3.extractToStringArray(users, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	/**
	 * <p>
	 * getRoleById(根据编号获取角色).
	 * </p>
	 * 
	 * @param roleId
	 *            角色ID
	 * @return
	 * @throws BaseException
	 *             异常
	 */
	@Override
	public MemberRole getRoleById(String roleId) throws BaseException {
		// Calling size() on both lazy collections loads them while the persistence context is
		// still open, so callers can read resources and users after the method returns.
		MemberRole role = super.findById(roleId);
		if (role != null) {
			if (role.getResources() != null) {
				role.getResources().size();
			}
			if (role.getUsers() != null) {
				role.getUsers().size();
			}
		}
		return role;
	}

	/**
	 * <p>
	 * getRoleByIds(根据编号数组获取角色集合).
	 * </p>
	 * 
	 * @param roleIds
	 *            角色ID集合
	 * @return
	 * @throws BaseException
	 *             异常
	 */
	@Override
	public List<MemberRole> getRoleByIds(String... roleIds) throws BaseException {
		// Delegates to the inherited findByIds; ids with no role are not represented in the
		// result.
		return super.findByIds(roleIds);
	}

	/**
	 * <p>
	 * getAllRole(获取所有角色).
	 * </p>
	 * 
	 * @return
	 */
	@Override
	public List<MemberRole> getAllRole() {
		// Returns every role regardless of status or deleteStatus.
		String sql = " SELECT r FROM " + MemberRole.class.getSimpleName() + " r ";

		Query query = getDefaultDAO().getEntityManager().createQuery(sql);

		return query.getResultList();
	}

	/**
	 * <p>
	 * getAllRoleForRight(获取可授权的角色，不含匿名角色).
	 * </p>
	 * 
	 * @return
	 */
	@Override
	public List<MemberRole> getAllRoleForRight() {
		// Only roles with status 1 are listed, and the role named AnonymousRole is always
		// excluded.
		String sql = " SELECT r FROM " + MemberRole.class.getSimpleName() + " r WHERE r.status=1 AND r.name<>'AnonymousRole' ";

		Query query = getDefaultDAO().getEntityManager().createQuery(sql);

		return query.getResultList();
	}

	/**
	 * <p>
	 * getAclMenu(获取权限配置HTML).
	 * </p>
	 * 
	 * @param roleId
	 *            角色ID
	 * @return
	 * @throws BaseException
	 *             异常
	 */
	@Override
	public StringBuffer getAclMenu(String roleId) throws BaseException {
		// One table is built per shown AclClass, one row per listed method, each with a select box
		// whose option for the role's current right is preselected.
		StringBuffer html = new StringBuffer("\n");

		Collection<AclClass> aclClasss = aclService.findAll();

		Map<String, ERightCode> grant_acls = new HashMap<String, ERightCode>();

		// With no roleId, no matching role, or a role without acls, grant_acls stays empty and
		// every method is shown at NO_PERMISSION.
		if (roleId != null) {

			MemberRole role = getDefaultDAO().findById(MemberRole.class, roleId);

			if ((role != null) && (role.getAcls().size() > 0)) {

				grant_acls = role.getAclsRightCode();

			}

		}

		// Incremented only for classes that are shown. It forms the ids MENUTABLE<n> and
		// menulist<n>, which the page's selectRightAll and showGrid calls refer to, and its final
		// value is written to menucount.
		int xh = 0;

		for (AclClass aclClass : aclClasss) {

			// Classes whose isShow is false produce no markup and do not advance the counter.
			if (aclClass.isShow()) {
				xh++;
				html.append("<table id='MENUTABLE" + xh
						+ "'style='display:none;width: 99%;' border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"1\">\n");

				html.append("<tr><!-- 顶层模块头 -->\n");

				html.append(" <td style=\"background-image: url('../../../resources/js/widgets/menuinc/bg04.jpg');height: 18px;\" ><img src='../../../resources/js/widgets/menuinc/jiantou1.gif' width='16' height='9' />&nbsp;<a href=\"javascript:showGrid('menulist"
						+ xh + "');\">" + aclClass.getName() + "(" + aclClass.getFullname() + ")" + "</a></td>\n");

				html.append(" </td>\n");

				html.append("</tr><!-- 顶层模块尾 -->\n");
				html.append("<tr id='menulist" + xh + "' style='width: 99%;' >\n");
				html.append("\t<td colspan='1'>\n");
				// 显示子模块
				if ((aclClass.getAclMethods() != null) && (aclClass.getAclMethods().size() > 0)) {
					html.append("\t<table style='width: 100%;' border='1' cellspacing='0' cellpadding='0' style=\"border-collapse:collapse;margin-bottom: 1px;\" bordercolor=\"#111111\" >\n");

					html.append("\t<tr style='width: 100%;' ><td  align='center' style=\"width: 30px;height: 22px;\">序号</td><td style='width: 420px;' align='center'>方法名称/URL</td><td  align='center' style=\"width: 60px;\" >访问权限</td>");
					html.append("    \t<td style=\"width: 180px;\">");
					html.append("\t\t&nbsp;&nbsp;<input type='button' class='SmallButton' name='allselectex' value='全选无权限' onclick=\"javascript:selectRightAll('MENUTABLE"
							+ xh + "',0)\" />&nbsp;&nbsp;\n");
					html.append("\t\t<input type='button' class='SmallButton' name='allselectview' value='全选有权限' onclick=\"javascript:selectRightAll('MENUTABLE"
							+ xh + "',1)\"  />&nbsp;&nbsp;\n");
					html.append("\t\t<input type='button' class='SmallButton' name='allselectedit'   style='width:60;display:none;'  value='全选部门' onclick=\"javascript:selectRightAll('MENUTABLE"
							+ xh + "',2)\"  />&nbsp;&nbsp;\n");
					html.append("\t\t<input type='button' class='SmallButton' name='allselectall'   style='width:60;display:none;'  value='全选全局' onclick=\"javascript:selectRightAll('MENUTABLE"
							+ xh + "',3)\" />\n");
					html.append("\t\t</td>\n");
					html.append("\t</tr>\n");

					// Numbers the listed methods of one class from 1. Methods at SESSION level or
					// below are skipped and do not take a number.
					int j = 0;
					for (AclMethod aclMethod : aclClass.getAclMethods()) {
						// 会话不显示
						if (aclMethod.getLevel().value() > EAclLevel.SESSION.value()) {
							j++;
							html.append("<tr>");
							// The role's right for this method, keyed by AclMethod id; a missing
							// entry falls back to NO_PERMISSION.
							ERightCode fieldRightCode = grant_acls.get(aclMethod.getId());

							if (fieldRightCode == null) {
								fieldRightCode = ERightCode.NO_PERMISSION;
							}

							String selected = " ";

							html.append("<td align='center' >\n");
							html.append(j);
							html.append("</td>");

							html.append("<td>\n");
							html.append("<label for='" + aclMethod.getId() + "' class=''>" + aclMethod.getDescription()
									+ "[" + aclMethod.getName() + "]" + aclMethod.getUrl() + ".htm</label><br/>\n");
							html.append("</td>");

							html.append("<td><input type='hidden' name='aclids' value='" + aclMethod.getId() + "'>");
							html.append("<input type='hidden' id='" + aclMethod.getUrl().replaceAll("//", "/")
									+ ".htm' value='MENUTABLE" + xh + "'>");
							html.append("<select name='" + aclMethod.getId() + "' id='" + aclMethod.getId()
									+ "' class='smallselect' >\n");
							// Single methods offer only values 0 and 1, and any stored level above
							// 0 selects option 1. For example, a stored level of 2 shows as "有权限".
							if (aclMethod.getSingle()) {
								if (fieldRightCode.value() == 0) {
									selected = "selected='selected'";
								} else {
									selected = " ";
								}
								html.append("<option value='0' " + selected + ">无权限</option>");
								if (fieldRightCode.value() > 0) {
									selected = "selected='selected'";
								} else {
									selected = " ";
								}
								html.append("<option value='1' " + selected + " >有权限</option>\t");
							} else {
								// Other methods offer levels 0 to 3 and select the option equal to
								// the stored value. For example, level 2 selects "部门".
								if (fieldRightCode.value() == 0) {
									selected = "selected='selected'";
								} else {
									selected = " ";
								}
								html.append("<option value='0' " + selected + ">无权限</option>");
								if (fieldRightCode.value() == 1) {
									selected = "selected='selected'";
								} else {
									selected = " ";
								}
								html.append("<option value='1' " + selected + " >私人</option>\t");
								if (fieldRightCode.value() == 2) {
									selected = "selected='selected'";
								} else {
									selected = " ";
								}
								html.append("<option value='2' " + selected + " >部门</option>\t");
								if (fieldRightCode.value() == 3) {
									selected = "selected='selected'";
								} else {
									selected = " ";
								}
								html.append("<option value='3' " + selected + ">全局</option>\n");
							}

							html.append("</select>");
							html.append("</td>");

							html.append("<td></td>");
							html.append("</tr>\n");
						}

					}

					html.append("</table>\n\n");
				}

				html.append("</tr>\n");

				html.append("</table>\n\n");
			}
		}
		// The final count of shown classes is written out so the page can loop over MENUTABLE1 to
		// MENUTABLEn.
		html.append("<input type='hidden' id='menucount' name='menucount' value='" + xh + "'>\n");
		html.append("\n");

		// Returns a copy of the built buffer rather than the buffer itself.
		return new StringBuffer(html);
	}

	/**
	 * <p>
	 * getChildrenMenu(获取子模块HTML).
	 * </p>
	 * 
	 * @param html
	 *            HTML
	 * @param xh
	 *            序号
	 * @param title
	 *            子模块标题
	 * @param aclMethods
	 *            方法列表
	 * @param grant_acls
	 *            角色权限
	 * @return
	 */
	private StringBuffer getChildrenMenu(StringBuffer html, int xh, String title, Collection<AclMethod> aclMethods,
			Collection<MemberAcl> grant_acls) {
		if (aclMethods != null && aclMethods.size() > 0) {
			html.append("\t<table width='100%' border='1' cellspacing='0' cellpadding='0' style=\"border-collapse:collapse;margin-bottom: 1px;\" bordercolor=\"#111111\" >\n");
			html.append("\t<tr><td style=\"width: 3%;height: 22px;\">序号</td><td style=\"width: 8%;\">字段名称</td><td>权限</td></tr>\n");
			int j = 0;
			for (AclMethod aclMethod : aclMethods) {
				j++;
				html.append("<tr>");
				Short fieldRightCode = (short) 0;

				if (fieldRightCode == null) {
					fieldRightCode = 0;
				}

				String selected = " ";

				html.append("<td style=\"width: 3%;height: 22px;\">\n");
				html.append(j);
				html.append("</td>");

				html.append("<td style=\"width: 8%;\">\n");
				html.append("<label for='" + aclMethod.getId() + "' class=''>" + aclMethod.getId()
						+ "</label><br/>\n");
				html.append("</td>");

				html.append("<td>");
				html.append("<select name='" + aclMethod.getId() + "' id='" + aclMethod.getId()
						+ "' class='smallselect' >\n");

				if (fieldRightCode == 0) {
					selected = "selected='selected'";
				} else {
					selected = " ";
				}
				html.append("<option value='0' " + selected + ">无权</option>");
				if (fieldRightCode == 2) {
					selected = "selected='selected'";
				} else {
					selected = " ";
				}
				html.append("<option value='1' " + selected + " >1</option>\t");

				if (fieldRightCode == 2) {
					selected = "selected='selected'";
				} else {
					selected = " ";
				}
				html.append("<option value='2' " + selected + " >2</option>\t");
				if (fieldRightCode == 3) {
					selected = "selected='selected'";
				} else {
					selected = " ";
				}
				html.append("<option value='3' " + selected + ">3</option>\n");
				html.append("</select>");
				html.append("</td>");

				html.append("</tr>\n");
			}

			html.append("</table>\n\n");
			return html;
		}
		return html;
	}

	public static void main(String[] args) throws IOException {

	}

	/**
	 * <p>
	 * getAllRoleNotInMember(获取不属于任何会员的可用角色，不含匿名角色).
	 * </p>
	 * 
	 * @return
	 */
	@Override
	public List<MemberRole> getAllRoleNotInMember() {
		// Uses the same status and AnonymousRole filter as getAllRoleForRight, plus a condition on
		// the role's member.
		String sql = " SELECT r FROM " + MemberRole.class.getSimpleName()
				+ " r WHERE r.member.id=null and r.status=1 AND r.name<>'AnonymousRole' ";

		Query query = getDefaultDAO().getEntityManager().createQuery(sql);

		return query.getResultList();
	}

	/**
	 * <p>
	 * getRoleByMember(获取用户支持的角色列表).
	 * </p>
	 * 
	 * @param memberId
	 *            用户编号
	 * @return
	 */
	@Override
	public List<MemberRole> getRoleByMember(String memberId) {
		Assert.notNull(memberId, "memberId is not null");
		StringBuffer jpql = new StringBuffer();
		// Uses the fully qualified class name as the entity name. Roles marked deleted are left
		// out.
		jpql.append("SELECT e FROM ").append(MemberRole.class.getName()).append(
				" e WHERE e.member.id=?1 and e.deleteStatus=false");
		// The member id is bound to positional parameter ?1 through the inherited query helper.
		return super.query(jpql.toString(), new Object[] { memberId });
	}

	/**
	 * <p>
	 * getRolesByMemberType(获取指定会员类型下未删除且不属于任何会员的角色).
	 * </p>
	 * 
	 * @param eMemberType
	 * @return
	 */
	@Override
	public List<MemberRole> getRolesByMemberType(EMemberType eMemberType) {
		// Combines three filters: not deleted, matching member type, and no member set.
		ListPropertyFilter filters = ListPropertyFilter.getInstance();
		filters.addFilter("deleteStatus", Boolean.valueOf(false), PropertyFilter.MatchType.EQ);
		filters.addFilter("memberType", eMemberType, PropertyFilter.MatchType.EQ);
		// ISNULL takes no value; it matches roles whose member reference is null.
		filters.addFilter("member", PropertyFilter.MatchType.ISNULL);
		return super.findByFilters(filters);
	}

}
