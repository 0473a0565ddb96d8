/*
 * Tests the department service: saving nodes with users and roles, refusing to delete a subtree
 * that still has users, and grant lookups. links reloads a department and renders "users|roles" as
 * two sorted sets, e.g. "[u1]|[r1]". The expected strings are built the same way from set, so the
 * comparison ignores order. userDept reads the relation from the user's side.
 */
package com.obnotix.rbac;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.core.exception.BusinessException;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.Role;

import org.junit.jupiter.api.Test;

/**
 * 部门服务：保存节点及用户、角色，删除（有用户时拒绝），授权查询。
 */
class DeptServiceTest extends RbacTestSupport {

	/** 部门的关联（按拥有方User.dept、Dept.roles存储的结果）：用户|角色。 */
	String links(Dept dept) {
		Dept d = deptService.getDeptById(dept.getId());
		return ids(d.getUsers()) + "|" + ids(d.getRoles());
	}

	String userDept(String userId) {
		Dept dept = userService.getUserById(userId).getDept();
		// A user with no department gives null here.
		return dept == null ? null : dept.getId();
	}

	/** R9：数组形式替换角色（给出用户时也替换用户）；集合形式按差异增删，null不动。 */
	@Test
	void saveDeptWithUsersAndRoles() {
		Dept top = dept(null);
		String u1 = user("pw", null).getId(), u2 = user("pw", null).getId();
		String r1 = role().getId(), r2 = role().getId();

		// Varargs form: parent id, new department, user array and roles; under a top-level
		// department the new one has depth 1.
		Dept dept = deptService.saveDept(top.getId(), new Dept(uid("D"), uid("部门"), "M", null), new String[] { u1 }, r1);
		assertEquals(set(u1) + "|" + set(r1), links(dept));
		assertEquals(1, deptService.getDeptById(dept.getId()).getDepth());
		// Giving a new user array replaces the users, so u1 loses its department.
		deptService.saveDept(deptService.getDeptById(dept.getId()), new String[] { u2 }, r2);
		assertEquals(set(u2) + "|" + set(r2), links(dept));
		assertNull(userDept(u1));
		// Without a user array, only the roles are replaced and u2 stays.
		deptService.saveDept(deptService.getDeptById(dept.getId()), r1);
		assertEquals(set(u2) + "|" + set(r1), links(dept));
		assertEquals(top.getId(), deptService.getDeptById(dept.getId()).getParent().getId());

		// List form: u1 replaces u2 and both roles are set, as the next two assertions check.
		deptService.saveDept(deptService.getDeptById(dept.getId()), list(u1), list(r1, r2));
		assertEquals(set(u1) + "|" + set(r1, r2), links(dept));
		assertNull(userDept(u2));
		// With only a role list, the users are left as they are.
		deptService.saveDept(deptService.getDeptById(dept.getId()), list(r2));
		assertEquals(set(u1) + "|" + set(r2), links(dept));
		deptService.saveDept(top.getId(), deptService.getDeptById(dept.getId()), list(r1));
		assertEquals(set(u1) + "|" + set(r1), links(dept));
		// A null user list leaves the users unchanged, while an empty role list removes every
		// role.
		deptService.saveDept(top.getId(), deptService.getDeptById(dept.getId()), null, list());
		assertEquals(set(u1) + "|" + set(), links(dept));
		assertEquals(dept.getId(), userDept(u1));
	}

	/** R14与规则：子树中有用户时拒绝删除并抛BusinessException；无用户时删除整个子树。 */
	@Test
	void deleteRefusedWhileUserInSubtree() throws Exception {
		Dept top = dept(null), child = dept(null);
		// Re-saving with top's id moves the child under top, so the user added next sits inside
		// top's subtree.
		child = deptService.saveDept(top.getId(), deptService.getDeptById(child.getId()));
		String user = user("pw", child.getId()).getId();

		String topId = top.getId(), childId = child.getId();
		// Both deletes are refused because the user belongs to the child, which lies in each
		// subtree.
		assertThrows(BusinessException.class, () -> deptService.deleteDeptByIds(topId));
		assertThrows(BusinessException.class, () -> deptService.deleteDeptByIds(childId));
		assertNotNull(deptService.getDeptById(topId));

		// Once the user is gone, deleting top also deletes the child.
		userService.deleteUserByIds(user);
		assertTrue(deptService.deleteDeptByIds(topId));
		assertTrue(deptService.getDeptByIds(topId, childId).isEmpty());
	}

	/** R15：授予/未授予角色，按id、全部。 */
	@Test
	void lookUpDeptsAndGrants() {
		Role granted = role(), other = role();
		Dept dept = dept(null, granted.getId());
		String id = dept.getId(), user = user("pw", id).getId();

		assertEquals(set(granted.getId()), ids(deptService.getGrantDeptRoles(id)));
		assertEquals(set(granted.getId()), set(deptService.getGrantDeptRolesToArray(id)));
		assertTrue(ids(deptService.getUnGrantDeptRoles(id)).contains(other.getId()));
		assertFalse(set(deptService.getUnGrantDeptRolesToArray(id)).contains(granted.getId()));
		assertEquals(set(user) + "|" + set(granted.getId()), links(dept));
		// The unknown id is skipped; a single unknown id looked up directly gives null.
		assertEquals(set(id), ids(deptService.getDeptByIds(id, uid("nodept"))));
		assertTrue(ids(deptService.getAllDept()).contains(id));
		assertNull(deptService.getDeptById(uid("nodept")));
	}
}
