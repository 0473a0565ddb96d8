/*
 * Tests the authority service using RbacTestSupport helpers, with each test creating its own roles
 * and authorities under unique names. Role bindings are compared as sorted id sets built by ids
 * and set. node builds an unsaved child authority; its parent comes from the parent id given to
 * saveAuthority, not from the node itself.
 */
package com.obnotix.rbac;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.domain.Role;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * 权限服务：保存及角色绑定、唯一性、删除子树、授权查询。
 */
class AuthorityServiceTest extends RbacTestSupport {

	/**
	 * With null here, the test checks that the parent id argument of saveAuthority sets the
	 * parent.
	 */
	Authority node(Authority parent) {
		Authority authority = new Authority(uid("AUTH_"), "子权限", "测试");
		authority.setCategory("F");
		authority.setParent(parent);
		return authority;
	}

	/** R10：数组形式和集合形式都把角色绑定设为给定的角色。 */
	@Test
	void saveAuthorityWithRoles() {
		Role r1 = role(), r2 = role();
		Authority parent = authority(r1.getId());
		assertEquals(set(r1.getId()), ids(authorityService.getAuthorityById(parent.getId()).getRoles()));
		Authority stored = authorityService.getAuthorityById(parent.getId());
		stored.setDisplayName("改名");
		// The varargs form replaces the r1 binding with r2 and also saves the field edit made on
		// the loaded entity.
		authorityService.saveAuthority(stored, r2.getId());
		stored = authorityService.getAuthorityById(parent.getId());
		assertEquals(set(r2.getId()), ids(stored.getRoles()));
		assertEquals("改名", stored.getDisplayName());

		// The list is mutable because some save methods remove ids from it.
		Authority child = authorityService.saveAuthority(parent.getId(), node(null), list(r1.getId()));
		stored = authorityService.getAuthorityById(child.getId());
		assertEquals(parent.getId(), stored.getParent().getId());
		assertEquals(set(r1.getId()), ids(stored.getRoles()));
		// Saving without a parent id must leave the existing parent in place, as the next
		// assertions check.
		authorityService.saveAuthority(stored, list(r2.getId()));
		assertEquals(set(r2.getId()), set(authorityService.getGrantAuthorityRolesToArray(child.getId())));
		assertEquals(parent.getId(), authorityService.getAuthorityById(child.getId()).getParent().getId());
	}

	/** R5：权限代码、名称唯一性（新值，原值）。 */
	@Test
	void codeAndNameUniqueness() {
		Authority taken = authority();
		// Arguments are (new value, original value): a taken code counts as unique only when it
		// equals the original; a free or null value is always unique.
		assertFalse(authorityService.isAuthorityCodeUnique(taken.getCode(), uid("old")));
		assertTrue(authorityService.isAuthorityCodeUnique(taken.getCode(), taken.getCode()));
		assertTrue(authorityService.isAuthorityCodeUnique(uid("free"), taken.getCode()));
		assertTrue(authorityService.isAuthorityCodeUnique(null, taken.getCode()));
		assertFalse(authorityService.isAuthorityNameUnique(taken.getName(), uid("old")));
		assertTrue(authorityService.isAuthorityNameUnique(taken.getName(), taken.getName()));
		assertTrue(authorityService.isAuthorityNameUnique(uid("free"), taken.getName()));
		assertTrue(authorityService.isAuthorityNameUnique(null, taken.getName()));
	}

	/** R13：删除权限及其下级，解除角色绑定，返回true；缺失的id跳过。 */
	@Test
	void deleteAuthoritySubtree() {
		Role role = role();
		Authority parent = authority(role.getId());
		Authority child = authorityService.saveAuthority(parent.getId(), node(null), list(role.getId()));
		Authority keep = authority(role.getId());

		// The unknown second id is skipped and the call still returns true; the child goes with
		// its parent.
		assertTrue(authorityService.deleteAuthorityByIds(parent.getId(), uid("noauth")));
		assertTrue(authorityService.getAuthorityByIds(parent.getId(), child.getId()).isEmpty());
		// The role keeps only the unrelated authority, so the deleted subtree's role bindings are
		// removed.
		assertEquals(set(keep.getId()), ids(roleService.getRoleById(role.getId()).getAuthoritys()));
	}

	/** R15、R16：授予/未授予角色，按id、全部（排序）、含下级；权限菜单为null。 */
	@Test
	void lookUpAuthoritiesAndGrants() {
		Role role = role(), other = role();
		Authority parent = authority(role.getId());
		// An empty list gives the child no roles, so only the parent's grant is checked below.
		Authority child = authorityService.saveAuthority(parent.getId(), node(null), list());
		String id = parent.getId();

		assertEquals(set(role.getId()), ids(authorityService.getGrantAuthorityRoles(id)));
		assertEquals(set(role.getId()), set(authorityService.getGrantAuthorityRolesToArray(id)));
		assertTrue(ids(authorityService.getUnGrantAuthorityRoles(id)).contains(other.getId()));
		assertFalse(set(authorityService.getUnGrantAuthorityRolesToArray(id)).contains(role.getId()));
		// The unknown id is ignored, so only the two existing authorities come back.
		assertEquals(set(id, child.getId()), ids(authorityService.getAuthorityByIds(id, child.getId(), uid("noauth"))));

		List<Authority> all = authorityService.getAllAuthority();
		assertTrue(ids(all).containsAll(set(id, child.getId())));
		// Non-decreasing index order; equal neighbours are allowed.
		for (int i = 1; i < all.size(); i++)
			assertTrue(all.get(i - 1).getIndex() <= all.get(i).getIndex());
		Authority withChildren = authorityService.getAllAuthorityAndChildren().stream()
				.filter(a -> a.getId().equals(id)).findFirst().get();
		assertEquals(set(child.getId()), ids(withChildren.getChildren()));
		// The authority menu is expected to be null even for a role with a grant.
		assertNull(authorityService.getAuthorityMenu(role.getId()));
	}
}
