/*
 * Shared base for the RBAC tests. It injects the services and an EntityManager, and offers helpers
 * that create fresh roles, users, departments, authorities, resources and ACL classes under unique
 * names, leaving seed data untouched. ids and set turn entities and id arrays into TreeSets, so
 * tests compare them regardless of order and the sets print in sorted order in messages.
 */
package com.obnotix.rbac;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.entity.StringIdEntity;
import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IAuthorityService;
import com.obnotix.rbac.interfaces.IDeptService;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IRoleService;
import com.obnotix.rbac.interfaces.ISessionLogin;
import com.obnotix.rbac.interfaces.IUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * RBAC测试的公共数据：每次都用唯一名称新建，不改动种子数据。
 */
abstract class RbacTestSupport extends ContextTestSupport {

	@Autowired
	IUserService userService;
	@Autowired
	IRoleService roleService;
	@Autowired
	IResourceService resourceService;
	@Autowired
	IDeptService deptService;
	@Autowired
	IAuthorityService authorityService;
	@Autowired
	ISessionLogin sessionLogin;
	@Autowired
	IAclService aclService;
	@PersistenceContext
	EntityManager em;

	static String uid(String prefix) {
		// Prefix plus the first 8 characters of a UUID, e.g. "D" followed by "3f2a9c01".
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/** 可修改的id列表（部分保存方法会从中删除已关联的id）。 */
	static List<String> list(String... ids) {
		// Copied into an ArrayList because Arrays.asList is fixed-size and removing from it would
		// throw UnsupportedOperationException.
		return new ArrayList<String>(Arrays.asList(ids));
	}

	static Set<String> ids(Collection<?> entities) {
		Set<String> ids = new TreeSet<String>();
		for (Object e : entities)
			ids.add(e instanceof StringIdEntity ? ((StringIdEntity) e).getId() : (String) ((AbstractTreeEntity) e).getId());
		return ids;
	}

	static Set<String> set(String... ids) {
		return new TreeSet<String>(Arrays.asList(ids));
	}

	/**
	 * Parameters bind to positional placeholders numbered from 1 (?1, ?2); the single result is
	 * read as a Number and widened to long.
	 */
	long count(String jpql, Object... params) {
		javax.persistence.Query q = em.createQuery(jpql);
		for (int i = 0; i < params.length; i++)
			q.setParameter(i + 1, params[i]);
		return ((Number) q.getSingleResult()).longValue();
	}

	Resource resource(Resource parent, String type) {
		// Saved through saveNode under the given parent (null for top level) with the caller's
		// type code.
		return resourceService.saveNode(new Resource(1, uid("菜单"), "rbac/x.action", type, true, true, "F", "URL", "/x*", parent));
	}

	Role role(String... resourceIds) {
		Role role = new Role(uid("角色"), "测试角色", "", 0);
		role.setStatus(true);
		// The given resource ids are granted to the new active role.
		return roleService.saveRole(role, list(resourceIds));
	}

	User user(String password, String deptId, String... roleIds) {
		User user = new User();
		user.setUserName(uid("user"));
		user.setPassword(password);
		user.setStatus(true);
		Dept dept = new Dept();
		// Only the id is set, so the user is linked to an existing department by id; a null deptId
		// leaves that id null.
		dept.setId(deptId);
		user.setDept(dept);
		return userService.saveUser(user, roleIds);
	}

	Dept dept(String parentId, String... roleIds) {
		// A null parentId creates a top-level department.
		return deptService.saveDept(parentId, new Dept(uid("D"), uid("部门"), "M", null), roleIds);
	}

	Authority authority(String... roleIds) {
		Authority authority = new Authority(uid("AUTH_"), "测试权限", "测试");
		authority.setCategory("F");
		authority.setCode(uid("C"));
		return authorityService.saveAuthority(authority, roleIds);
	}

	/** 一个受控类及其方法（级别RESTRICTE，可授权），返回各方法。 */
	List<AclMethod> aclMethods(String... names) {
		// A unique class name per call keeps repeated calls from clashing.
		String fullname = uid("com.obnotix.test.Action");
		AclClass aclClass = new AclClass("测试模块", fullname, "/test");
		for (String name : names)
			aclClass.addMethod(new AclMethod(fullname, name, "/test/" + name, false, "方法" + name));
		aclService.save(aclClass);
		// Reloaded by id, so the returned methods are the stored ones.
		return new ArrayList<AclMethod>(aclService.findById(aclClass.getId()).getAclMethods());
	}
}
