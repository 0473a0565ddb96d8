/*
 * Exercises the member-role service against live persistence. Roles are saved with user ids,
 * resource ids and per-method right codes, then read back through the service's grant queries and
 * through the role's stored acls. Each test builds its own users, resources and acl methods with
 * random suffixes, so results are compared as sets of ids rather than against fixed data. The
 * tests cover merging and replacing grants on repeated saves, deletion and the links it removes,
 * the role lookups, and the preset options in the generated acl menu HTML.
 */
package com.obnotix.member;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberAcl;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.NormalUser;
import com.obnotix.common.member.enums.EMemberType;
import com.obnotix.core.enums.ERightCode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * 会员角色：保存（用户、资源、访问权限）、删除、查询、权限配置HTML（M12, M15, M18, M19）。
 */
class MemberRoleServiceTest extends MemberTestSupport {

	/**
	 * Turns the role's current acls into a method-id to right-code map, so it can be compared
	 * directly with the map that was passed to saveRole; the lookup and the walk over getAcls both
	 * run inside the inTx lambda.
	 */
	private Map<String, ERightCode> storedRights(String roleId) {
		return inTx(() -> {
			Map<String, ERightCode> stored = new HashMap<String, ERightCode>();
			// If two acls shared a method id, the later one would overwrite the earlier entry in
			// the map.
			for (MemberAcl acl : memberRoleService.findById(roleId).getAcls())
				stored.put(acl.getAclMethodid(), acl.getRightCode());
			return stored;
		});
	}

	@Test
	void saveRoleByCollectionsMergesUsersResourcesAndRights() throws Exception {
		// The two admins and the two '02' resources give the first and second saves disjoint users
		// and resources, so a replacement can be told apart from an addition.
		AdminUser a1 = register(), a2 = register();
		String res1 = resource(null, "02").getId(), res2 = resource(null, "02").getId();
		AclMethod[] m = aclMethods("list", "edit");
		MemberRole role = new MemberRole("role" + uid(), null);

		memberRoleService.saveRole(role, list(a1.getId()), list(res1),
				rights(m[0].getId(), ERightCode.HAVE_PERMISSION, m[1].getId(), ERightCode.ALL_PERMISSION));
		// The grant queries below are keyed by role name, not by id.
		String name = role.getName();
		assertEquals(set(a1.getId()), set(memberRoleService.getGrantRoleUsersToArray(name)));
		assertEquals(set(res1), set(memberRoleService.getGrantRoleResourcesToArray(name)));
		assertEquals(rights(m[0].getId(), ERightCode.HAVE_PERMISSION, m[1].getId(), ERightCode.ALL_PERMISSION),
				storedRights(role.getId()));

		// The second save reloads the role and passes a2, res2 and new codes. Users and resources
		// are replaced, and a1 also loses the role on its own side. The NO_PERMISSION entry for
		// list removes that acl, leaving only edit with DEPT_PERMISSION.
		memberRoleService.saveRole(memberRoleService.getRoleById(role.getId()), list(a2.getId()), list(res2),
				rights(m[0].getId(), ERightCode.NO_PERMISSION, m[1].getId(), ERightCode.DEPT_PERMISSION));
		assertEquals(set(a2.getId()), set(memberRoleService.getGrantRoleUsersToArray(name)));
		assertFalse(ids(memberUserService.getUserById(a1.getId()).getRoles()).contains(role.getId()));
		assertEquals(set(res2), set(memberRoleService.getGrantRoleResourcesToArray(name)));
		assertEquals(rights(m[1].getId(), ERightCode.DEPT_PERMISSION), storedRights(role.getId()));

		// Null users, resources and rights leave every grant as it was, so the one remaining acl
		// survives.
		memberRoleService.saveRole(memberRoleService.getRoleById(role.getId()), null, null, null);
		assertEquals(set(a2.getId()), set(memberRoleService.getGrantRoleUsersToArray(name)));
		assertEquals(set(res2), set(memberRoleService.getGrantRoleResourcesToArray(name)));
		assertEquals(1, storedRights(role.getId()).size());

		// A rights map that sets every method to NO_PERMISSION clears all acls, unlike the null
		// map in the previous save, which left them alone.
		memberRoleService.saveRole(memberRoleService.getRoleById(role.getId()), null, null,
				rights(m[0].getId(), ERightCode.NO_PERMISSION, m[1].getId(), ERightCode.NO_PERMISSION));
		assertTrue(storedRights(role.getId()).isEmpty());
	}

	@Test
	void saveRoleByArraysReplacesUsersAndResources() throws Exception {
		AdminUser a1 = register(), a2 = register();
		String res1 = resource(null, "02").getId(), res2 = resource(null, "02").getId();
		MemberRole role = new MemberRole("role" + uid(), null);

		// Array form: a1 as the users, then res1 and res2 as the resource ids.
		memberRoleService.saveRole(role, new String[] { a1.getId() }, res1, res2);
		String name = role.getName();
		assertEquals(set(a1.getId()), set(memberRoleService.getGrantRoleUsersToArray(name)));
		assertEquals(set(res1, res2), set(memberRoleService.getGrantRoleResourcesToArray(name)));

		// Only res2 is passed here: the users stay at a1, while the resources shrink to res2.
		memberRoleService.saveRole(memberRoleService.getRoleById(role.getId()), res2);
		assertEquals(set(a1.getId()), set(memberRoleService.getGrantRoleUsersToArray(name)));
		assertEquals(set(res2), set(memberRoleService.getGrantRoleResourcesToArray(name)));

		// An explicit empty resource array clears every resource, and the user array replaces a1
		// with a2.
		memberRoleService.saveRole(memberRoleService.getRoleById(role.getId()), new String[] { a2.getId() }, new String[0]);
		assertEquals(set(a2.getId()), set(memberRoleService.getGrantRoleUsersToArray(name)));
		assertFalse(ids(memberUserService.getUserById(a1.getId()).getRoles()).contains(role.getId()));
		assertTrue(memberRoleService.getGrantRoleResources(name).isEmpty());
	}

	@Test
	void deleteRolesUnlinksUsersAndDropsTheirRights() throws Exception {
		AdminUser admin = register();
		AclMethod[] m = aclMethods("list", "edit");
		MemberRole role = new MemberRole("role" + uid(), null);
		// The role gets the admin, one resource and two rights. It is also attached to a new child
		// dept under the admin's top dept, so deletion has a dept link to remove as well.
		memberRoleService.saveRole(role, list(admin.getId()), list(resource(null, "02").getId()),
				rights(m[0].getId(), ERightCode.HAVE_PERMISSION, m[1].getId(), ERightCode.HAVE_PERMISSION));
		MemberDept dept = new MemberDept("r" + uid(), "角色部门", null);
		memberDeptService.saveDept(admin.getDept().getId(), dept, list(), list(role.getId()));

		// An unknown id next to the real one does not make deleteRoleByIds return false.
		assertTrue(memberRoleService.deleteRoleByIds(role.getId(), "no-such-role"));
		assertTrue(memberDeptService.getGrantDeptRoles(dept.getId()).isEmpty());
		assertNull(memberRoleService.findById(role.getId()));
		assertFalse(ids(memberUserService.getUserById(admin.getId()).getRoles()).contains(role.getId()));
		// The acl methods belong to this test alone, so a zero count by their ids shows the role's
		// MemberAcl rows were deleted, not just detached.
		assertEquals(0, count("SELECT COUNT(a) FROM MemberAcl a WHERE a.aclMethodid IN (?1, ?2)", m[0].getId(), m[1].getId()));
	}

	@Test
	void lookupsFindRolesAndTheirGrants() throws Exception {
		AdminUser admin = register();
		NormalUser normal = user(new NormalUser(), admin);
		String granted = resource(null, "02").getId(), other = resource(null, "02").getId();
		MemberRole role = new MemberRole("role" + uid(), null);
		// The CERTIFICATION member type is what getRolesByMemberType filters on further down.
		role.setMemberType(EMemberType.CERTIFICATION);
		memberRoleService.saveRole(role, new String[] { admin.getId(), normal.getId() }, granted);
		// A stopped role must still appear in getAllRole but not in getAllRoleForRight.
		MemberRole stopped = role(null);
		stopped.setStatus(false);
		memberRoleService.save(stopped);
		// A role bound to the admin's member: getAllRoleNotInMember leaves it out, and it is the
		// only result of getRoleByMember for that member.
		MemberRole owned = role(null);
		owned.setMember(memberService.findById(admin.getMember().getId()));
		memberRoleService.save(owned);
		String name = role.getName();

		assertEquals(set(granted), ids(memberRoleService.getGrantRoleResources(name)));
		assertTrue(ids(memberRoleService.getUnGrantRoleResources(name)).contains(other));
		assertFalse(set(memberRoleService.getUnGrantRoleResourcesToArray(name)).contains(granted));
		// Only the admin comes back, even though the normal user was also granted the role;
		// getUsers on the loaded role does list both users.
		assertEquals(set(admin.getId()), ids(memberRoleService.getGrantRoleUsers(name)));
		String outsider = register().getId();
		assertTrue(ids(memberRoleService.getUnGrantRoleUsers(name)).contains(outsider));
		assertFalse(set(memberRoleService.getUnGrantRoleUsersToArray(name)).contains(admin.getId()));

		assertEquals(set(admin.getId(), normal.getId()), ids(memberRoleService.getRoleById(role.getId()).getUsers()));
		// A single unknown id yields null, while getRoleByIds simply skips unknown ids.
		assertNull(memberRoleService.getRoleById("no-such-role"));
		assertEquals(set(role.getId()), ids(memberRoleService.getRoleByIds(role.getId(), "no-such-role")));
		assertTrue(ids(memberRoleService.getAllRole()).containsAll(set(role.getId(), stopped.getId())));
		assertTrue(ids(memberRoleService.getAllRoleForRight()).contains(role.getId()));
		assertFalse(ids(memberRoleService.getAllRoleForRight()).contains(stopped.getId()));
		assertTrue(ids(memberRoleService.getRolesByMemberType(EMemberType.CERTIFICATION)).contains(role.getId()));
		assertFalse(ids(memberRoleService.getRolesByMemberType(EMemberType.ORDINARY)).contains(role.getId()));
		assertTrue(ids(memberRoleService.getAllRoleNotInMember()).contains(role.getId()));
		assertFalse(ids(memberRoleService.getAllRoleNotInMember()).contains(owned.getId()));
		assertEquals(set(owned.getId()), ids(memberRoleService.getRoleByMember(admin.getMember().getId())));
	}

	@Test
	void aclMenuPresetsTheRightsOfTheRole() throws Exception {
		AclMethod[] m = aclMethods("list", "edit");
		MemberRole role = new MemberRole("role" + uid(), null);
		memberRoleService.saveRole(role, null, null,
				rights(m[0].getId(), ERightCode.HAVE_PERMISSION, m[1].getId(), ERightCode.DEPT_PERMISSION));

		// The menu HTML holds one select per acl method, named by the method id. The role's stored
		// codes mark which option is selected.
		String html = memberRoleService.getAclMenu(role.getId()).toString();
		assertTrue(select(html, m[0]).contains("<option value='1' selected='selected' >有权限</option>"));
		// The list method's select must not contain a 私人 option, while edit's select offers 部门
		// with value 2.
		assertFalse(select(html, m[0]).contains("私人"));
		assertTrue(select(html, m[1]).contains("<option value='2' selected='selected' >部门</option>"));
		// With a null role no rights are preset, so the select falls back to value 0, 无权限. The
		// markup for that option has no space before the closing bracket, unlike the options
		// preset from a role, so the expected string differs.
		html = memberRoleService.getAclMenu(null).toString();
		assertTrue(select(html, m[1]).contains("<option value='0' selected='selected'>无权限</option>"));
	}

	/**
	 * Cuts out one method's select element by finding its opening tag via the method id, then the
	 * first closing select tag after it. If the method has no select, the test fails with the
	 * method's name.
	 */
	private static String select(String html, AclMethod method) {
		int start = html.indexOf("<select name='" + method.getId() + "'");
		assertTrue(start >= 0, method.getName() + " 不在权限配置中");
		return html.substring(start, html.indexOf("</select>", start));
	}
}
