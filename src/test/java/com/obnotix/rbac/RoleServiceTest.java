/*
 * Tests the role service end to end: saving a role with its users, authorities, resources and ACL
 * right codes in each overload, deleting roles, looking up granted and ungranted links by role
 * name, rendering the ACL menu, and merging a user's rights across own and department roles.
 * Fixtures come from the RbacTestSupport helpers (resource, user, authority, aclMethods, dept,
 * uid, list, set, ids, inTx, count). Most save checks reread the role through links and compare
 * one "users|authorities|resources|purview" string. That way each overload's effect on every link
 * is checked at once, including the links it must leave alone.
 */
package com.obnotix.rbac;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.rbac.domain.Acl;
import com.obnotix.rbac.domain.IAcl;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * 角色服务：各保存形式、删除、授权查询、ACL菜单、用户的有效权限。
 */
class RoleServiceTest extends RbacTestSupport {

	/** 角色的关联：用户|权限|资源，及purview。 */
	String links(Role role) {
		// Reloads by id instead of using the passed instance, so the string shows what was
		// persisted and not what is in memory.
		Role r = roleService.getRoleById(role.getId());
		// When a save leaves the role without resources, purview reads as an empty string, so the
		// string ends in "|" (see the role-only save in eachSaveFormReplacesItsLinks).
		return ids(r.getUsers()) + "|" + ids(r.getAuthoritys()) + "|" + ids(r.getResources()) + "|" + r.getPurview();
	}

	/**
	 * Builds the expected purview: a leading space, then each id quoted and joined by ','. For ids
	 * T and X it traces " " → " 'T" → " 'T','X" → " 'T','X'".
	 */
	static String purview(Resource... path) {
		StringBuilder sb = new StringBuilder(" ");
		for (Resource r : path)
			sb.append(sb.length() == 1 ? "'" : "','").append(r.getId());
		return sb.append("'").toString();
	}

	/** R7：集合形式（用户、权限、资源、ACL授权码）：给定的部分替换为给定id，null不动；purview按资源的上级路径重建。 */
	@Test
	void saveRoleWithLinksAndRights() {
		// x and y share the parent top, so the purview for either one is the parent path followed
		// by the leaf.
		Resource top = resource(null, "01"), x = resource(top, "02"), y = resource(top, "02");
		String u1 = user("pw", null).getId(), u2 = user("pw", null).getId();
		String a1 = authority().getId(), a2 = authority().getId();
		List<AclMethod> methods = aclMethods("list", "edit");
		String m1 = methods.get(0).getId(), m2 = methods.get(1).getId();
		// The rights map is keyed by ACL method id, not by the ACL key.
		Map<String, ERightCode> rights = new HashMap<String, ERightCode>();
		rights.put(m1, ERightCode.HAVE_PERMISSION);
		rights.put(m2, ERightCode.ALL_PERMISSION);
		// A single resource under one parent gives a purview count of 1; the two-resource save
		// below gives 2.
		Role role = roleService.saveRole(new Role(uid("角色"), "集合形式", "", 0), list(u1), list(a1), list(x.getId()), rights);
		assertEquals(set(u1) + "|" + set(a1) + "|" + set(x.getId()) + "|" + purview(top, x), links(role));
		assertEquals(1, (int) roleService.getRoleById(role.getId()).getPurviewCount());
		// The ACL collection of the found entity is read inside the inTx helper.
		assertEquals(rights, inTx(() -> roleService.findById(role.getId()).getAclsRightCode()));

		// The same map is reused; NO_PERMISSION for m2 makes that ACL disappear, so only m1 with
		// DEPT_PERMISSION is expected back.
		rights.clear();
		rights.put(m1, ERightCode.DEPT_PERMISSION);
		rights.put(m2, ERightCode.NO_PERMISSION);
		roleService.saveRole(roleService.getRoleById(role.getId()), list(u2), list(a2), list(y.getId()), rights);
		assertEquals(set(u2) + "|" + set(a2) + "|" + set(y.getId()) + "|" + purview(top, y), links(role));
		assertEquals(Collections.singletonMap(m1, ERightCode.DEPT_PERMISSION),
				inTx(() -> roleService.findById(role.getId()).getAclsRightCode()));

		// The four-argument form has no rights map, so the ACL left by the previous save stays
		// (one ACL below).
		roleService.saveRole(roleService.getRoleById(role.getId()), list(u1, u2), list(a1), list(x.getId(), y.getId()));
		// The regex cuts off the last "|" segment, the purview, whose id order for two resources
		// is not asserted here.
		assertEquals(set(u1, u2) + "|" + set(a1) + "|" + set(x.getId(), y.getId()), links(role).replaceAll("\\|[^|]*$", ""));
		assertEquals(2, (int) roleService.getRoleById(role.getId()).getPurviewCount());
		assertEquals(1, inTx(() -> roleService.findById(role.getId()).getAcls().size()));
	}

	/** 规则：每种保存形式替换其给定的关联，其余不动。 */
	@Test
	void eachSaveFormReplacesItsLinks() {
		Resource top = resource(null, "01"), x = resource(top, "02"), y = resource(top, "02");
		String u1 = user("pw", null).getId(), u2 = user("pw", null).getId();
		String a1 = authority().getId(), a2 = authority().getId();
		Role role = new Role(uid("角色"), "数组形式", "", 0);

		// Array form with users, authorities and resource varargs; the returned role is reused for
		// later reloads.
		role = roleService.saveRole(role, new String[] { u1 }, new String[] { a1 }, x.getId());
		assertEquals(set(u1) + "|" + set(a1) + "|" + set(x.getId()) + "|" + purview(top, x), links(role));
		roleService.saveRole(roleService.getRoleById(role.getId()), new String[] { u2 }, new String[] { a2 }, y.getId());
		assertEquals(set(u2) + "|" + set(a2) + "|" + set(y.getId()) + "|" + purview(top, y), links(role));
		// Authorities plus resource form: users stay u2 while authorities and resources are
		// replaced.
		roleService.saveRole(roleService.getRoleById(role.getId()), new String[] { a1 }, x.getId());
		assertEquals(set(u2) + "|" + set(a1) + "|" + set(x.getId()) + "|" + purview(top, x), links(role));
		// Resource-only form: users and authorities carry over unchanged.
		roleService.saveRole(roleService.getRoleById(role.getId()), y.getId());
		assertEquals(set(u2) + "|" + set(a1) + "|" + set(y.getId()) + "|" + purview(top, y), links(role));
		// No resource ids at all clears the resources and the purview but keeps users and
		// authorities.
		roleService.saveRole(roleService.getRoleById(role.getId()));
		assertEquals(set(u2) + "|" + set(a1) + "|" + set() + "|", links(role));

		// List overloads follow the same rule: each one replaces only the links it is given.
		roleService.saveRole(roleService.getRoleById(role.getId()), list(a2), list(x.getId()));
		assertEquals(set(u2) + "|" + set(a2) + "|" + set(x.getId()) + "|" + purview(top, x), links(role));
		roleService.saveRole(roleService.getRoleById(role.getId()), list(y.getId()));
		assertEquals(set(u2) + "|" + set(a2) + "|" + set(y.getId()) + "|" + purview(top, y), links(role));
		roleService.saveRole(roleService.getRoleById(role.getId()), list(u1), list(a1), list(x.getId()));
		assertEquals(set(u1) + "|" + set(a1) + "|" + set(x.getId()) + "|" + purview(top, x), links(role));
		// The user side shows the same link: after the last save u1 holds the role and u2 holds
		// none.
		assertEquals(set(role.getId()), ids(userService.getGrantUserRoles(userService.getUserById(u1).getUserName())));
		assertTrue(userService.getGrantUserRoles(userService.getUserById(u2).getUserName()).isEmpty());
	}

	/** R12：删除角色：解除用户和部门，删除角色及其ACL；未知id跳过。 */
	@Test
	void deleteRoles() {
		Resource menu = resource(null, "02");
		User user = user("pw", null);
		Map<String, ERightCode> rights = Collections.singletonMap(aclMethods("list").get(0).getId(), ERightCode.HAVE_PERMISSION);
		Role role = roleService.saveRole(new Role(uid("角色"), "删除", "", 0), list(user.getId()), list(authority().getId()),
				list(menu.getId()), new HashMap<String, ERightCode>(rights));
		// Checks the precondition that one ACL row exists, so the zero count after deletion means
		// something.
		assertEquals(1, count("SELECT COUNT(a) FROM Acl a WHERE a.role.id=?1", role.getId()));
		// A department granted the role, so the test can check that deletion also unlinks
		// departments.
		String dept = dept(null, role.getId()).getId();

		// The batch includes an unknown id, which is skipped without making the result false.
		assertTrue(roleService.deleteRoleByIds(role.getId(), uid("norole")));
		assertTrue(deptService.getGrantDeptRoles(dept).isEmpty());
		assertNull(roleService.getRoleById(role.getId()));
		assertEquals(0, count("SELECT COUNT(a) FROM Acl a WHERE a.role.id=?1", role.getId()));
		assertTrue(userService.getUserById(user.getId()).getRoles().isEmpty());
		// Only the link is removed; the granted resource itself survives.
		assertNotNull(resourceService.getResourceById(menu.getId()));
	}

	/** R15、R5：按角色名查已授予/未授予的资源、权限、用户；按id、全部、可授权角色；角色名唯一性。 */
	@Test
	void lookUpRolesAndGrants() {
		Resource granted = resource(null, "02"), free = resource(null, "02");
		String auth = authority().getId(), freeAuth = authority().getId();
		User user = user("pw", null), freeUser = user("pw", null);
		Role role = new Role(uid("角色"), "查询", "", 0);
		// Only this role is enabled; the role saved next is not, and getAllRoleForRight excludes
		// it below.
		role.setStatus(true);
		role = roleService.saveRole(role, list(user.getId()), list(auth), list(granted.getId()));
		Role disabled = roleService.saveRole(new Role(uid("角色"), "停用", "", 0), list());
		String name = role.getName();

		// Each lookup is checked in list and array form; ungranted checks use contains because
		// rows from other tests may also be present.
		assertEquals(set(granted.getId()), ids(roleService.getGrantRoleResources(name)));
		assertEquals(set(granted.getId()), set(roleService.getGrantRoleResourcesToArray(name)));
		assertTrue(ids(roleService.getUnGrantRoleResources(name)).contains(free.getId()));
		assertFalse(set(roleService.getUnGrantRoleResourcesToArray(name)).contains(granted.getId()));
		assertEquals(set(auth), ids(roleService.getGrantRoleAuthoritys(name)));
		assertEquals(set(auth), set(roleService.getGrantRoleAuthoritysToArray(name)));
		assertTrue(ids(roleService.getUnGrantRoleAuthoritys(name)).contains(freeAuth));
		assertFalse(set(roleService.getUnGrantRoleAuthoritysToArray(name)).contains(auth));
		assertEquals(set(user.getId()), ids(roleService.getGrantRoleUsers(name)));
		assertEquals(set(user.getId()), set(roleService.getGrantRoleUsersToArray(name)));
		assertTrue(ids(roleService.getUnGrantRoleUsers(name)).contains(freeUser.getId()));
		assertFalse(set(roleService.getUnGrantRoleUsersToArray(name)).contains(user.getId()));
		// A null role name is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> roleService.getGrantRoleResources(null));

		assertEquals(set(user.getId()), ids(roleService.getRoleById(role.getId()).getUsers()));
		assertEquals(set(role.getId()), ids(roleService.getRoleByIds(role.getId(), uid("norole"))));
		assertTrue(ids(roleService.getAllRole()).containsAll(set(role.getId(), disabled.getId())));
		List<Role> forRight = roleService.getAllRoleForRight();
		assertTrue(ids(forRight).contains(role.getId()));
		assertFalse(ids(forRight).contains(disabled.getId()));
		assertTrue(forRight.stream().noneMatch(r -> r.getName().equals("AnonymousRole")));

		// isRoleNameUnique(newName, oldName): false when another role holds newName and it differs
		// from oldName; true when it equals oldName, is unused or is null.
		assertFalse(roleService.isRoleNameUnique(name, uid("old")));
		assertTrue(roleService.isRoleNameUnique(name, name));
		assertTrue(roleService.isRoleNameUnique(uid("free"), name));
		assertTrue(roleService.isRoleNameUnique(null, name));
	}

	/** R16：ACL菜单按角色预选授权码；无角色时全为无权限。 */
	@Test
	void aclMenuPresetFromRole() {
		AclMethod method = aclMethods("audit").get(0);
		// Null users, authorities and resources; only the ACL right code is set.
		Role role = roleService.saveRole(new Role(uid("角色"), "ACL", "", 0), null, null, null,
				new HashMap<String, ERightCode>(Collections.singletonMap(method.getId(), ERightCode.DEPT_PERMISSION)));
		// Each method gets a select named by its id; options are cut out from that select up to
		// its closing tag.
		String select = "<select name='" + method.getId() + "'";

		String html = roleService.getAclMenu(role.getId()).toString();
		String options = html.substring(html.indexOf(select), html.indexOf("</select>", html.indexOf(select)));
		// DEPT_PERMISSION shows as option value '2' selected; the selected markup here has a space
		// before '>', unlike the no-role case below.
		assertTrue(options.contains("<option value='2' selected='selected' >部门</option>"), options);
		assertFalse(options.contains("<option value='0' selected"), options);
		assertTrue(html.contains("方法audit[audit]/test/audit.htm"), html);

		// With no role, every select defaults to value '0', labelled 无权限.
		html = roleService.getAclMenu(null).toString();
		options = html.substring(html.indexOf(select), html.indexOf("</select>", html.indexOf(select)));
		assertTrue(options.contains("<option value='0' selected='selected'>无权限</option>"), options);
	}

	/** R18：用户的有效权限：本人角色加部门角色；同一ACL取最高授权码，各角色自己的ACL不变。 */
	@Test
	void effectiveRightsOfUser() {
		List<AclMethod> methods = aclMethods("view", "edit");
		AclMethod view = methods.get(0), edit = methods.get(1);
		Map<String, ERightCode> own = new HashMap<String, ERightCode>(), viaDept = new HashMap<String, ERightCode>();
		own.put(view.getId(), ERightCode.HAVE_PERMISSION);
		own.put(edit.getId(), ERightCode.ALL_PERMISSION);
		viaDept.put(view.getId(), ERightCode.ALL_PERMISSION);
		viaDept.put(edit.getId(), ERightCode.DEPT_PERMISSION);
		Role ownRole = roleService.saveRole(new Role(uid("角色"), "本人", "", 0), null, null, null, own);
		Role deptRole = roleService.saveRole(new Role(uid("角色"), "部门", "", 0), null, null, null, viaDept);
		// Reloads through loadByLoginNameInLogin, which fills rolesForRight and aclsForRight from
		// own and department roles.
		User user = userService.loadByLoginNameInLogin(user("pw", dept(null, deptRole.getId()).getId(), ownRole.getId()).getUserName());

		assertEquals(set(ownRole.getId(), deptRole.getId()), ids(user.getRolesForRight()));
		// Merged ACLs are keyed by getAclKey, one entry per method.
		Map<String, IAcl> acls = user.getAclsForRight();
		assertEquals(2, acls.size());
		// view: HAVE_PERMISSION (own) vs ALL_PERMISSION (department) gives ALL; edit: ALL (own) vs
		// DEPT (department) also gives ALL.
		assertEquals(ERightCode.ALL_PERMISSION, acls.get(view.getAclKey()).getRightCode());
		assertEquals(ERightCode.ALL_PERMISSION, acls.get(edit.getAclKey()).getRightCode());
		// The roles' own ACL codes, pooled and sorted, stay exactly as saved, so the merge builds
		// new entries and does not overwrite them.
		assertEquals(Stream.of(ERightCode.HAVE_PERMISSION, ERightCode.ALL_PERMISSION, ERightCode.ALL_PERMISSION,
				ERightCode.DEPT_PERMISSION).sorted().collect(Collectors.toList()), user.getRolesForRight().stream()
				.flatMap(r -> r.getAcls().stream()).map(Acl::getRightCode).sorted().collect(Collectors.toList()));
	}
}
