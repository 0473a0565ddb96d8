/*
 * Tests the member dept service. saveDept places a child dept under a parent and gives it the
 * parent's member, and each save replaces its user and role sets. deleteDeptByIds refuses while
 * any user is in the subtree, and the lookups return the roles a dept is granted and not granted.
 * Helpers such as register, user, role, list, set, ids and uid are inherited from
 * MemberTestSupport.
 */
package com.obnotix.member;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.core.exception.BusinessException;

import org.junit.jupiter.api.Test;

/**
 * 会员部门：保存（用户、角色存在拥有方）、删除、查询（M14, M17, M18）。
 */
class MemberDeptServiceTest extends MemberTestSupport {

	private MemberDept dept(String id) {
		return memberDeptService.getDeptById(id);
	}

	/**
	 * Returns the id of the user's dept, or null when the user has none.
	 */
	private String deptOf(String userId) {
		MemberDept d = memberUserService.getUserById(userId).getDept();
		return d == null ? null : d.getId();
	}

	@Test
	void saveDeptByCollectionsStoresUsersAndRolesOnTheOwningSide() throws Exception {
		AdminUser admin = register();
		AdminUser u1 = user(new AdminUser(), admin), u2 = user(new AdminUser(), admin);
		MemberRole r1 = role(null), r2 = role(null);
		// The admin's dept is the parent. The child starts unsaved with a random prefixed id.
		String top = admin.getDept().getId();
		MemberDept child = new MemberDept("c" + uid(), "分部", null);

		memberDeptService.saveDept(top, child, list(u1.getId()), list(r1.getId()));
		MemberDept stored = dept(child.getId());
		// The child takes its member from the parent and sits one level below it.
		assertEquals(admin.getMember().getId(), stored.getMember().getId());
		assertEquals(top, stored.getParent().getId());
		assertEquals(1, stored.getDepth());
		assertEquals(set(u1.getId()), ids(stored.getUsers()));
		assertEquals(set(r1.getId()), ids(stored.getRoles()));

		// Saving again with u2 and r2 replaces both sets; u1 is left with no dept at all.
		memberDeptService.saveDept(top, stored, list(u2.getId()), list(r2.getId()));
		assertEquals(set(u2.getId()), ids(dept(child.getId()).getUsers()));
		assertNull(deptOf(u1.getId()));
		assertEquals(set(r2.getId()), ids(dept(child.getId()).getRoles()));

		// This two-argument overload replaces only the roles, so an empty list clears them and the
		// users stay.
		memberDeptService.saveDept(dept(child.getId()), list());
		assertEquals(set(u2.getId()), ids(dept(child.getId()).getUsers()));
		assertTrue(dept(child.getId()).getRoles().isEmpty());
	}

	@Test
	void saveDeptByArraysReplacesRolesAndUsers() throws Exception {
		AdminUser admin = register();
		AdminUser u1 = user(new AdminUser(), admin), u2 = user(new AdminUser(), admin);
		MemberRole r1 = role(null), r2 = role(null);
		String top = admin.getDept().getId();
		MemberDept child = new MemberDept("c" + uid(), "分部", null);

		// Users are passed as a String array and roles as trailing role ids.
		memberDeptService.saveDept(top, child, new String[] { u1.getId(), u2.getId() }, r1.getId());
		assertEquals(admin.getMember().getId(), dept(child.getId()).getMember().getId());
		assertEquals(set(u1.getId(), u2.getId()), ids(dept(child.getId()).getUsers()));
		assertEquals(set(r1.getId()), ids(dept(child.getId()).getRoles()));

		memberDeptService.saveDept(top, dept(child.getId()), new String[] { u2.getId() }, r2.getId());
		assertEquals(set(u2.getId()), ids(dept(child.getId()).getUsers()));
		assertNull(deptOf(u1.getId()));
		assertEquals(set(r2.getId()), ids(dept(child.getId()).getRoles()));

		// With no role ids the roles are cleared and the users are kept.
		memberDeptService.saveDept(top, dept(child.getId()));
		assertEquals(set(u2.getId()), ids(dept(child.getId()).getUsers()));
		assertTrue(dept(child.getId()).getRoles().isEmpty());
	}

	@Test
	void deleteDeptIsRefusedWhileAUserIsInItsSubtree() throws Exception {
		AdminUser admin = register();
		String top = admin.getDept().getId();
		MemberDept child = new MemberDept("c" + uid(), "分部", null);
		// The admin moves into child, so top and child both have a user in their subtree. empty
		// below child holds only a role.
		memberDeptService.saveDept(top, child, list(admin.getId()), list());
		MemberDept empty = new MemberDept("e" + uid(), "空部门", null);
		memberDeptService.saveDept(child.getId(), empty, list(), list(role(null).getId()));

		assertThrows(BusinessException.class, () -> memberDeptService.deleteDeptByIds(top));
		assertThrows(BusinessException.class, () -> memberDeptService.deleteDeptByIds(child.getId()));
		// top has no direct users, so its refusal comes from the user in child.
		assertTrue(dept(top).getUsers().isEmpty());
		// empty has no users, so it can be deleted. A call with no ids returns true.
		assertTrue(memberDeptService.deleteDeptByIds(empty.getId()));
		assertNull(dept(empty.getId()));
		assertTrue(memberDeptService.deleteDeptByIds());
	}

	@Test
	void lookupsFindDeptsAndTheirRoles() throws Exception {
		AdminUser admin = register();
		MemberRole granted = role(null), other = role(null);
		MemberDept d = new MemberDept("l" + uid(), "查询部门", null);
		memberDeptService.saveDept(admin.getDept().getId(), d, list(), list(granted.getId()));

		assertEquals(set(granted.getId()), ids(memberDeptService.getGrantDeptRoles(d.getId())));
		assertEquals(set(granted.getId()), set(memberDeptService.getGrantDeptRolesToArray(d.getId())));
		assertTrue(ids(memberDeptService.getUnGrantDeptRoles(d.getId())).contains(other.getId()));
		assertFalse(set(memberDeptService.getUnGrantDeptRolesToArray(d.getId())).contains(granted.getId()));
		// An unknown id gives null for a single lookup and is skipped in a lookup of several ids.
		assertNull(memberDeptService.getDeptById("no-such-dept"));
		assertEquals(set(d.getId()), ids(memberDeptService.getDeptByIds(d.getId(), "no-such-dept")));
		assertTrue(ids(memberDeptService.getAllDept()).containsAll(set(d.getId(), admin.getDept().getId())));
	}
}
