/*
 * Manages roles in a role-based access model: it saves a role with its user, authority, resource
 * and per-method ACL links, deletes roles, and looks up which resources, authorities and users are
 * or are not granted to a role by name. The collection-based saveRole overloads all lead to the
 * five-argument version, which saves first, then merges each non-null id collection into the
 * managed role. The array-based overloads lead to a private variant that clears and rebuilds the
 * links before saving. Both paths recompute the role's purview string from the parent ids of each
 * granted resource, which they get from the resource service. getAclMenu renders an HTML
 * permission form for every ACL class and preselects the role's current right codes.
 */
package com.obnotix.rbac.logic;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.core.commons.Utils;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.rbac.dao.IRoleDao;
import com.obnotix.rbac.domain.Acl;
import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IRoleService;
import com.obnotix.rbac.interfaces.IRoleServiceLocal;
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

/**
 * 角色管理服务
 */
@Service
@org.springframework.transaction.annotation.Transactional
@Stateless
public class RoleService extends GeneralServiceImpl<Role, IRoleDao> implements IRoleService, IRoleServiceLocal {

	private static final long serialVersionUID = 4652675590341974556L;

	/**
	 * Supplies the parent-id chains used to build the purview string. Spring or the EJB container
	 * injects it, depending on which one hosts the bean.
	 */
	@Autowired
	@EJB
	private IResourceService resourceService;

	/**
	 * Gives the AclMethod metadata copied into new Acl rows, and the full AclClass list that
	 * getAclMenu renders.
	 */
	@Autowired
	@EJB
	private IAclService aclService;


	/**
	 * getResourceParentIds goes through this getter rather than reading the field directly.
	 */
	public IResourceService getResourceService() {
		return resourceService;
	}

	/**
	 * 判断角色名称是否唯一
	 * 
	 * @param name
	 *            角色名称
	 * @param orgName
	 *            原角色名称
	 * @return 如果不存在返回true, 否则返回false
	 */
	@Override
	public boolean isRoleNameUnique(String name, String orgName) throws BaseException {
		// A null name, or a name equal to the original (for example renaming "admin" to "admin"),
		// is reported unique without a query. This lets an edit that keeps the name pass without
		// matching the role's own row.
		if (name == null || name.equals(orgName))
			return true;
		// The probe entity carries only the name, and the DAO tests its "name" property against
		// stored roles.
		Role role = new Role();
		role.setName(name);
		return super.getDefaultDAO().isUnique(role, "name");
	}

	@Override
	@org.springframework.transaction.annotation.Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	//保存角色信息,保存权限信息
	public Role saveRole(Role role, Collection<String> resourceIds) throws BaseException {
		// Null userIds and authorityIds leave those links as they are, so only resources (and
		// purview) change.
		return saveRole(role, null, null, resourceIds);
	}

	@Override
	@org.springframework.transaction.annotation.Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Role saveRole(Role role, Collection<String> authorityIds, Collection<String> resourceIds) throws BaseException {
		// Null userIds leaves the role's users untouched.
		return saveRole(role, null, authorityIds, resourceIds);
	}

	@Override
	@org.springframework.transaction.annotation.Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	//保存角色信息,保存用户跟角色关系,保存权限信息
	public Role saveRole(Role role, Collection<String> userIds, Collection<String> authorityIds, Collection<String> resourceIds) throws BaseException {
		// A null ACL map leaves the role's Acl rows untouched.
		return saveRole(role, userIds, authorityIds, resourceIds, null);
	}

	@Override
	@org.springframework.transaction.annotation.Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Role saveRole(Role role, Collection<String> userIds, Collection<String> authorityIds, Collection<String> resourceIds, Map<String, ERightCode> aclRightCodes) throws BaseException {
		Assert.notNull(role, "role不能为空");
		// Saving first gives a new role its id. After that, a managed reference fetched by that id
		// replaces the argument, so the collection changes below act on the persistent instance.
		// Without an id the passed object is kept.
		save(role);
		if(role.getId()!=null) {
			role = this.getDefaultDAO().getReference(Role.class,role.getId());
		}
		// The caller's userIds collection is modified, so it must be mutable. Ids already linked
		// are removed from it during the first loop, so the second loop adds only new links.
		// Example: current users {a,b}, userIds {b,c}: a loses the role, b is removed from
		// userIds, and c gains the role.
		if (userIds != null) {
			for (User user : role.getUsers()) {
				if (!userIds.contains(user.getId())) {
					user.removeRole(role);
				} else
					userIds.remove(user.getId());
			}
			for (String id : userIds) {
				User user = this.getDefaultDAO().getReference(User.class,id);
				user.addRole(role);
			}
		}

		if (authorityIds != null) {
			// Any exception from Utils.mergeGather is printed and swallowed. The save then carries
			// on with whatever authority links exist.
			try {
				Utils.mergeGather(getDefaultDAO().getEntityManager(), role.getAuthoritys(), authorityIds, Authority.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (resourceIds != null) {
			try {
				Utils.mergeGather(getDefaultDAO().getEntityManager(), role.getResources(), resourceIds, Resource.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Purview starts as one space. Each resource adds a separator and its joined parent
			// ids, and one trailing marker closes the string. With M as the StringUtils.appendBj
			// value for the element class, two resources with parents P1 and P2 give " " + M + P1
			// + M,M + P2 + M.
			String purview = " ";
			if (role.getResources() != null && role.getResources().size() > 0) {
				int i = 0;
				String separator = StringUtils.appendBj(role.getResources().iterator().next().getClass());
				for (Resource r : role.getResources()) {
					// The first resource gets a single marker. Each later one gets marker, comma,
					// marker, which closes the previous chain and opens the next.
					if (i == 0)
						separator = StringUtils.appendBj(role.getResources().iterator().next().getClass());
					else
						separator = StringUtils.appendBj(role.getResources().iterator().next().getClass()) + "," + StringUtils.appendBj(role.getResources().iterator().next().getClass());
					purview += separator + getResourceParentIds(r.getId());
					i++;
				}
			}
			// The count equals the number of linked resources. With none, both purview and count
			// are reset.
			if (role.getResources().size() > 0) {

				purview += StringUtils.appendBj(role.getResources().iterator().next().getClass());
				role.setPurview(purview);
				role.setPurviewCount(role.getResources().size());
			}
			else {
				role.setPurview("");
				role.setPurviewCount(0);
			}
		} else {
			// Null resourceIds also clear purview and count, even though the resource links
			// themselves were not merged.
			role.setPurview("");
			role.setPurviewCount(0);
		}
		// Only entries whose right code is above NO_PERMISSION are kept. An existing Acl for that
		// method id gets the new code; otherwise a new Acl is built from the method's class name,
		// name and single flag. Entries at NO_PERMISSION never reach grantedIds, so the delete
		// below removes their rows.
		if (aclRightCodes != null) {
			Map<String, Acl> aclsRight=role.getAclsRight();
			
			Set<String> aclMethodids = aclRightCodes.keySet();
			List<String> grantedIds = new ArrayList<String>();
			for (String aclMethodid : aclMethodids) {
				if (aclRightCodes.get(aclMethodid).value() > ERightCode.NO_PERMISSION.value()) {
					grantedIds.add(aclMethodid);
					Acl acl=aclsRight.get(aclMethodid);
					if(acl!=null){
						acl.setRightCode(aclRightCodes.get(aclMethodid));
					}else{
						AclMethod aclMethod=aclService.getAclMethodByid(aclMethodid);
						role.addAcl(new Acl(role, aclMethodid,aclMethod.getClassname(),aclMethod.getName(),aclMethod.getSingle(),aclRightCodes.get(aclMethodid)));
					}
				}
			}
			// 删除未添加到权限列表中的
			if (!grantedIds.isEmpty()) {
				// The bulk JPQL delete drops this role's Acl rows whose method id is not in
				// grantedIds. An empty grantedIds list takes the other branch, which deletes every
				// Acl row of the role. A bulk delete does not update entities already loaded, so
				// role.getAclsRight() may still show removed entries within this transaction.
				String delsql = "DELETE " + Acl.class.getSimpleName() + " WHERE role.id=?1 AND aclMethodid NOT IN(?2)";
				this.getDefaultDAO().getEntityManager().createQuery(delsql).setParameter(1, role.getId()).setParameter(2, grantedIds).executeUpdate();
			} else {
				String delsql = "DELETE " + Acl.class.getSimpleName() + " WHERE role.id=?1";
				this.getDefaultDAO().getEntityManager().createQuery(delsql).setParameter(1, role.getId()).executeUpdate();
			}

		}

		return role;
	}

	/**
	 * isUser and isAuth choose whether users and authorities are rebuilt. Resources are always
	 * cleared and rebuilt. It runs inside the transaction of the public overload that calls it.
	 */
	@org.springframework.transaction.annotation.Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private Role saveRole(boolean isUser, boolean isAuth, Role role, String[] userIds, String[] authorityIds, String... resourceIds) throws BaseException {
		Assert.notNull(role, "role不能为空");
		if (isUser) {
			Assert.notNull(userIds, "userIds不能为空");
			// For an existing role, users found by role name drop the role on their own side
			// before role.getUsers() is cleared. A new role has no id and skips that query.
			if (role.getId() != null) {
				/* 已经存在的角色，先清空原来的用户 */
				List<User> users = getGrantRoleUsers(role.getName());
				for (User user : users)
					user.removeRole(role);
			}
			/* 清空原来的用户 */
			role.getUsers().clear();
			/* 添加新的用户 */
			if (!ObjectUtils.isEmpty(userIds)) {
				// Each user found by id is linked on both sides, so the role and user collections
				// stay in step.
				List<User> users = super.getDefaultDAO().findByIds(User.class, userIds);
				if (users != null && users.size() > 0) {
					for (User user : users) {
						role.addUser(user);
						user.addRole(role);
					}
				}
			}
		}
		if (isAuth) {
			// authorityIds must be non-null when isAuth is set. An empty array leaves the role
			// with no authorities.
			Assert.notNull(authorityIds, "authorityIds不能为空");
			/* 清空原来的权限 */
			role.getAuthoritys().clear();

			/* 添加新的权限 */
			if (!ObjectUtils.isEmpty(authorityIds)) {
				List<Authority> authoritys = super.getDefaultDAO().findByIds(Authority.class, authorityIds);
				if (authoritys != null && authoritys.size() > 0)
					for (Authority authority : authoritys) {
						role.addAuthority(authority);
					}
			}
		}

		/* 清空原来的资源 */
		role.getResources().clear();
		/* 添加新的资源 */
		if (!ObjectUtils.isEmpty(resourceIds)) {
			// Purview is built as in the collection variant, but the marker comes from
			// StringUtils.appendBj for the class of the first id.
			String purview = " ";
			List<Resource> resources = super.getDefaultDAO().findByIds(Resource.class, resourceIds);
			if (resources != null && resources.size() > 0) {
				int i = 0;
				String separator = StringUtils.appendBj(resourceIds[0].getClass());
				for (Resource r : resources) {
					role.addResource(r);
					if (i == 0)
						separator = StringUtils.appendBj(resourceIds[0].getClass());
					else
						separator = StringUtils.appendBj(resourceIds[0].getClass()) + "," + StringUtils.appendBj(resourceIds[0].getClass());
					purview += separator + getResourceParentIds(r.getId());
					i++;
				}
			}

			// The trailing marker is appended even if no resources were found. The size check then
			// discards the string and stores an empty purview.
			purview += StringUtils.appendBj(resourceIds[0].getClass());
			if (role.getResources().size() > 0) {
				role.setPurview(purview);
				role.setPurviewCount(role.getResources().size());
			}else {
				role.setPurview("");
				role.setPurviewCount(0);
			}
			
		} else {
			role.setPurview("");
			role.setPurviewCount(0);
		}
		// Unlike the collection variant, saving happens only after all links are set.
		super.save(role);
		return role;
	}

	/**
	 * 保存角色 该方法同时会保存授权用户和授权权限、授权资源
	 * 
	 * @param role
	 *            要保存的实体对象
	 * @param resourceIds
	 *            授权资源标识号
	 * @return 被更新的对象
	 * @throws BaseException
	 */
	@Override
	@org.springframework.transaction.annotation.Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	//保存角色信息,保存用户跟角色关系,保存权限信息
	public Role saveRole(Role role, String[] userIds, String[] authorityIds, String... resourceIds) throws BaseException {
		// Users, authorities and resources are all rebuilt, so userIds and authorityIds must be
		// non-null.
		return saveRole(true, true, role, userIds, authorityIds, resourceIds);
	}

	@Override
	@org.springframework.transaction.annotation.Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Role saveRole(Role role, String[] authorityIds, String... resourceIds) throws BaseException {
		// Users keep their links; authorities and resources are rebuilt.
		return saveRole(false, true, role, null, authorityIds, resourceIds);
	}

	@Override
	@org.springframework.transaction.annotation.Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	// 保存角色信息,保存权限信息
	public Role saveRole(Role role, String... resourceIds) throws BaseException {
		Assert.notNull(role);
		// Only resources are rebuilt. Passing no ids clears all resources and resets purview to
		// empty with count 0.
		return saveRole(false, false, role, null, null, resourceIds);
	}

	private String getResourceParentIds(String resourceId) throws BaseException {
		// Parent ids are joined with marker, comma, marker, where the marker is
		// StringUtils.appendBj for the id's class. Example: parents [p1,p2] give p1 + M,M + p2;
		// one parent gives just p1, and an empty list gives "".
		List<String> parentIds = getResourceService().getParentIds(resourceId);
		return org.apache.commons.lang.StringUtils.join(parentIds, StringUtils.appendBj(resourceId.getClass()) + "," + StringUtils.appendBj(resourceId.getClass()));
	}

	@SuppressWarnings("unused")
	private Role grantUsers(Role role, String... userIds) throws BaseException {
		// Users currently found by role name are unlinked on both sides. The users found by the
		// given ids are then linked, and the role is saved.
		Assert.notNull(role);
		/* 先清空原来的用户 */
		List<User> users = getGrantRoleUsers(role.getName());
		for (User user : users) {
			role.removeUser(user);
			user.removeRole(role);
		}
		/* 添加新的用户 */
		if (!ObjectUtils.isEmpty(userIds)) {
			List<User> newUsers = super.getDefaultDAO().findByIds(User.class, userIds);
			if (users != null && newUsers.size() > 0) {
				for (User user : newUsers) {
					role.addUser(user);
					user.addRole(role);
				}
			}
		}
		super.save(role);
		return role;
	}

	/**
	 * 根据标识号删除角色
	 * 
	 * @param ids
	 *            角色标识号
	 * @return 如果删除成功返回true, 否则返回false
	 */
	@Override
	@org.springframework.transaction.annotation.Transactional(propagation = Propagation.REQUIRED)
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean deleteRoleByIds(String... ids) throws BaseException {
		// Ids with no role are skipped, and the result is always true. Each user and dept first drops the
		// role, so the owning-side links do not point to the deleted row.
		Assert.notNull(ids);
		for (String id : ids) {
			// Ids that match no role are skipped.
			Role role = findById(id);
			if (role != null) {
				/* 先清空原来的用户 */
				for (User user : role.getUsers()) {
					user.removeRole(role);
				}
				for (Dept dept : role.getDepts()) {
					dept.getRoles().remove(role);
				}
				super.getDefaultDAO().delete(role);
			}
		}
		return true;
	}

	/***
	 * 获取角色授权的资源
	 * @param roleName
	 * @return
	 */
	@Override
	public List<Resource> getGrantRoleResources(String roleName) {
		Assert.notNull(roleName);

		// Matches by role name rather than id. If two roles shared a name, their resources would
		// be returned together.
		String sql = " SELECT re FROM " + Resource.class.getSimpleName() + " re INNER JOIN re.roles r WHERE r.name  = :roleName ";

		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();
	}

	@Override
	public String[] getGrantRoleResourcesToArray(String roleName) {
		List<Resource> resources = getGrantRoleResources(roleName);
		try {
			// Extracts each resource's "id" property. A failure is printed and an empty array is
			// returned, so an empty array can mean either no grants or a failed extraction.
			return Collections3.extractToStringArray(resources, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	@Override
	public List<Resource> getUnGrantRoleResources(String roleName) {
		// 查询所有未授权资源，即在所有资源中去掉已授权资源
		String sql = " SELECT DISTINCT re FROM " + Resource.class.getSimpleName() + " re LEFT JOIN re.roles ";
		// The LEFT JOIN plus DISTINCT also keep resources linked to no role, each listed once. The
		// subquery then excludes resources granted to the named role.
		sql += " WHERE re.id NOT IN ( ";
		sql += "SELECT re.id FROM " + Resource.class.getSimpleName() + " re INNER JOIN re.roles r WHERE r.name = :roleName  ";
		sql += ")  ";
		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();
	}

	@Override
	public String[] getUnGrantRoleResourcesToArray(String roleName) {
		List<Resource> resources = getUnGrantRoleResources(roleName);
		try {
			// Same extraction and fallback as the granted variant: an empty array on failure.
			return Collections3.extractToStringArray(resources, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}
	
	
	@Override
	public List<Authority> getGrantRoleAuthoritys(String roleName) {
		Assert.notNull(roleName);

		// Finds authorities by role name, following the same join pattern as the resource lookup.
		String sql = " SELECT re FROM " + Authority.class.getSimpleName() + " re INNER JOIN re.roles r WHERE r.name  = :roleName ";

		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();
	}

	@Override
	public String[] getGrantRoleAuthoritysToArray(String roleName) {
		List<Authority> authoritys = getGrantRoleAuthoritys(roleName);
		try {
			// Each authority's "id" property is extracted. A failure gives an empty array.
			return Collections3.extractToStringArray(authoritys, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	@Override
	public List<Authority> getUnGrantRoleAuthoritys(String roleName) {
		// Authorities with no roles are kept by the LEFT JOIN, and those granted to the named role
		// are removed by the subquery.
		String sql = " SELECT DISTINCT re FROM " + Authority.class.getSimpleName() + " re LEFT JOIN re.roles ";
		sql += " WHERE re.id NOT IN ( ";
		sql += "SELECT re.id FROM " + Authority.class.getSimpleName() + " re INNER JOIN re.roles r WHERE r.name = :roleName  ";
		sql += ")  ";
		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();
	}

	@Override
	public String[] getUnGrantRoleAuthoritysToArray(String roleName) {
		List<Authority> authoritys = getUnGrantRoleAuthoritys(roleName);
		try {
			// Same extraction and fallback: an empty array on failure.
			return Collections3.extractToStringArray(authoritys, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}


	/**
	 * 获取已授权用户
	 * 
	 * @param roleName
	 *            角色名称
	 * @return 已授权用户
	 */
	@Override
	public List<User> getGrantRoleUsers(String roleName) {
		// Unlike the resource and authority lookups, roleName is not asserted non-null here.
		String sql = " SELECT u FROM " + User.class.getSimpleName() + " u INNER JOIN u.roles r WHERE r.name  = :roleName ";

		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();

	}

	@Override
	public String[] getGrantRoleUsersToArray(String roleName) {
		List<User> users = getGrantRoleUsers(roleName);
		try {
			// Each user's "id" property is extracted. A failure gives an empty array.
			return Collections3.extractToStringArray(users, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	@Override
	public List<User> getUnGrantRoleUsers(String roleName) {
		// Users with no roles are kept by the LEFT JOIN, and users already holding the named role
		// are removed by the subquery.
		String sql = " SELECT DISTINCT u FROM " + User.class.getSimpleName() + " u LEFT JOIN u.roles ";
		sql += " WHERE u.id NOT IN ( ";
		sql += "SELECT u.id FROM " + User.class.getSimpleName() + " u INNER JOIN u.roles r WHERE r.name = :roleName  ";
		sql += ")  ";
		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		query.setParameter("roleName", roleName);
		return query.getResultList();

	}

	@Override
	public String[] getUnGrantRoleUsersToArray(String roleName) {
		List<User> users = getUnGrantRoleUsers(roleName);
		try {
			// Same extraction and fallback: an empty array on failure.
			return Collections3.extractToStringArray(users, "id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}

	@Override
	public Role getRoleById(String roleId) throws BaseException {
		// Calling size() makes each lazy collection load while the persistence context is open.
		// Callers can then read resources, authorities and users after the transaction ends.
		Role role = super.findById(roleId);
		if(role !=null){
			if(role.getResources()!=null){
				role.getResources().size();
			}
			if(role.getAuthoritys()!=null){
				role.getAuthoritys().size();
			}
			if(role.getUsers()!=null){
				role.getUsers().size();
			}
		}
		return role;
	}

	@Override
	public List<Role> getRoleByIds(String... roleIds) throws BaseException {
		return super.findByIds(roleIds);
	}

	@Override
	public List<Role> getAllRole() {
		String sql = " SELECT r FROM " + Role.class.getSimpleName() + " r ";
		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		return query.getResultList();
	}
	@Override
	public List<Role> getAllRoleForRight() {
		// Keeps roles with status 1 and excludes the one named exactly AnonymousRole.
		String sql = " SELECT r FROM " + Role.class.getSimpleName() + " r WHERE r.status=1 AND r.name<>'AnonymousRole' ";
		Query query = getDefaultDAO().getEntityManager().createQuery(sql);
		return query.getResultList();
	}
	

	@Override
	public StringBuffer getAclMenu(String roleId) throws BaseException{
			StringBuffer html = new StringBuffer("\n");
			
			Collection<AclClass> aclClasss= aclService.findAll();

			// Maps method id to right code. It stays empty when roleId is null, the role is
			// missing or it has no ACLs, and then every select defaults to NO_PERMISSION.
			Map<String, ERightCode> grant_acls = new HashMap<String, ERightCode>();

			
			if (roleId != null) {
				Role role = getDefaultDAO().findById(Role.class, roleId);
				if (role != null&&role.getAcls().size() > 0) {
					grant_acls = role.getAclsRightCode();
				}
			}
			// xh counts only classes whose isShow is true. It numbers the MENUTABLE and menulist
			// ids that the page's showGrid and selectRightAll script calls refer to.
			int xh=0;
			for (AclClass aclClass : aclClasss) {
				if(aclClass.isShow()){
					xh++;
				html.append("<table id='MENUTABLE"+xh+"'style='display:none;width: 99%;' border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"1\">\n");
				
				html.append("<tr><!-- 顶层模块头 -->\n");
				html.append(" <td style=\"background-image: url('../../../resources/js/widgets/menuinc/bg04.jpg');height: 18px;\" ><img src='../../../resources/js/widgets/menuinc/jiantou1.gif' width='16' height='9' />&nbsp;<a href=\"javascript:showGrid('menulist"+xh+"');\">"+aclClass.getName()+"("+aclClass.getFullname()+")"+"</a></td>\n");
				html.append(" </td>\n");
				html.append("</tr><!-- 顶层模块尾 -->\n");
				
				html.append("<tr id='menulist"+xh+"' style='width: 99%;' >\n");
				html.append("\t<td colspan='1'>\n");
				
				if(aclClass.getAclMethods()!=null&&aclClass.getAclMethods().size()>0){
					html.append("\t<table style='width: 100%;' border='1' cellspacing='0' cellpadding='0' style=\"border-collapse:collapse;margin-bottom: 1px;\" bordercolor=\"#111111\" >\n");
					html.append("\t<tr style='width: 100%;' ><td  align='center' style=\"width: 30px;height: 22px;\">序号</td><td style='width: 420px;' align='center'>方法名称/URL</td><td  align='center' style=\"width: 60px;\" >访问权限</td>");
					html.append("    \t<td style=\"width: 180px;\">");
					html.append("\t\t&nbsp;&nbsp;<input type='button' class='SmallButton' name='allselectex' value='全选无权限' onclick=\"javascript:selectRightAll('MENUTABLE"+xh+"',0)\" />&nbsp;&nbsp;\n");
					html.append("\t\t<input type='button' class='SmallButton' name='allselectview' value='全选有权限' onclick=\"javascript:selectRightAll('MENUTABLE"+xh+"',1)\"  />&nbsp;&nbsp;\n");
					html.append("\t\t<input type='button' class='SmallButton' name='allselectedit'   style='width:60;display:none;'  value='全选部门' onclick=\"javascript:selectRightAll('MENUTABLE"+xh+"',2)\"  />&nbsp;&nbsp;\n");
					html.append("\t\t<input type='button' class='SmallButton' name='allselectall'   style='width:60;display:none;'  value='全选全局' onclick=\"javascript:selectRightAll('MENUTABLE"+xh+"',3)\" />\n");
					html.append("\t\t</td>\n");
					html.append("\t</tr>\n");
					int j=0;
					// j numbers only the rows that are rendered, so skipped methods leave no gaps
					// in the numbering.
					for (AclMethod aclMethod : aclClass.getAclMethods()) {
						//只显示SESSION级别以上权限
						if (aclMethod.getLevel().value() > EAclLevel.SESSION.value()) {
							j++;
							html.append("<tr>");
							
							/* 根据授权 设置权限状态 */
							ERightCode fieldRightCode = grant_acls.get(aclMethod.getId());
							if (fieldRightCode == null)
								fieldRightCode = ERightCode.NO_PERMISSION;
				
							String selected = " ";
							html.append("<td align='center' >\n");
							html.append(j);
							html.append("</td>");
							html.append("<td>\n");
						
							html.append("<label for='").append(aclMethod.getId())
									.append("' class=''>").append(aclMethod.getDescription()).append("[").append(aclMethod.getName()).append("]").append(aclMethod.getUrl()).append(".htm</label><br/>\n");
							html.append("</td>");
							
							html.append("<td><input type='hidden' name='aclids' value='"+aclMethod.getId()+"'>");
							// The hidden field's id is the method URL with "//" collapsed to "/"
							// plus ".htm". Its value is the enclosing table id, which ties each
							// URL to its table.
							html.append("<input type='hidden' id='"+aclMethod.getUrl().replaceAll("//", "/")+".htm' value='MENUTABLE"+xh+"'>");
							
							html.append("<select name='").append(aclMethod.getId()).append("' id='").append(aclMethod.getId()).append("' class='smallselect' >\n");
							// A single method offers only none (0) or have (1), and any code above
							// NO_PERMISSION selects 1. For example, DEPT_PERMISSION shows "have"
							// selected. Other methods offer four exact levels, 0 to 3, matched to
							// NO, HAVE, DEPT and ALL.
							if(aclMethod.getSingle()){
								if (fieldRightCode.value() == ERightCode.NO_PERMISSION.value())
									selected = "selected='selected'";
								else
									selected = " ";
								html.append("<option value='0' ").append(selected).append(">无权限</option>");
								if (fieldRightCode.value() > ERightCode.NO_PERMISSION.value())
									selected = "selected='selected'";
								else
									selected = " ";
								html.append("<option value='1' ").append(selected).append(" >有权限</option>\t");
							}else{
								if (fieldRightCode.value() == ERightCode.NO_PERMISSION.value())
									selected = "selected='selected'";
								else
									selected = " ";
								html.append("<option value='0' ").append(selected).append(">无权限</option>");
								if (fieldRightCode.value() == ERightCode.HAVE_PERMISSION.value())
									selected = "selected='selected'";
								else
									selected = " ";
								html.append("<option value='1' ").append(selected).append(" >私人</option>\t");
								if (fieldRightCode.value() == ERightCode.DEPT_PERMISSION.value())
									selected = "selected='selected'";
								else
									selected = " ";
								
								html.append("<option value='2' ").append(selected).append(" >部门</option>\t");
								if (fieldRightCode.value() == ERightCode.ALL_PERMISSION.value())
									selected = "selected='selected'";
								else
									selected = " ";
								html.append("<option value='3' ").append(selected).append(">全局</option>\n");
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

			// menucount holds the number of shown class tables, which is the upper bound for the
			// page's MENUTABLE1..n ids.
			html.append("<input type='hidden' id='menucount' name='menucount' value='"+xh+"'>\n");

			html.append("\n");
			
			// Returns a new buffer with the same content as html.
			return new StringBuffer(html);
		}

	/**
	 * Appends one table row per AclMethod, labelled by its id, each with a select offering options
	 * 0 to 3. The code starts at 0, so option 0 is marked selected. A null or empty method
	 * collection returns the buffer unchanged.
	 */
	private StringBuffer getChildrenMenu(StringBuffer html,int xh,String title,Collection<AclMethod> aclMethods,Collection<Acl> grant_acls){

		if(aclMethods!=null&&aclMethods.size()>0){
			html.append("\t<table width='100%' border='1' cellspacing='0' cellpadding='0' style=\"border-collapse:collapse;margin-bottom: 1px;\" bordercolor=\"#111111\" >\n");
			html.append("\t<tr><td style=\"width: 3%;height: 22px;\">序号</td><td style=\"width: 8%;\">字段名称</td><td>权限</td></tr>\n");
				
			int j=0;
			for (AclMethod aclMethod : aclMethods) {
				j++;
				html.append("<tr>");
				
				Short fieldRightCode = 0;
				if (fieldRightCode == null)
					fieldRightCode = 0;
	
				String selected = " ";
				html.append("<td style=\"width: 3%;height: 22px;\">\n");
				html.append(j);
				html.append("</td>");
				
				html.append("<td style=\"width: 8%;\">\n");
				html.append("<label for='").append(aclMethod.getId())
						.append("' class=''>").append(aclMethod.getId()).append("</label><br/>\n");
				html.append("</td>");

				html.append("<td>");
				html.append("<select name='").append(aclMethod.getId()).append("' id='").append(aclMethod.getId()).append("' class='smallselect' >\n");

				
				if (fieldRightCode == 0)
					selected = "selected='selected'";
				else
					selected = " ";
				html.append("<option value='0' ").append(selected).append(">无权</option>");
				if (fieldRightCode == 2)
					selected = "selected='selected'";
				else
					selected = " ";
				html.append("<option value='1' ").append(selected).append(" >1</option>\t");
				if (fieldRightCode == 2)
					selected = "selected='selected'";
				else
					selected = " ";
				html.append("<option value='2' ").append(selected).append(" >2</option>\t");
				if (fieldRightCode == 3)
					selected = "selected='selected'";
				else
					selected = " ";
				html.append("<option value='3' ").append(selected).append(">3</option>\n");
				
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
	
}
