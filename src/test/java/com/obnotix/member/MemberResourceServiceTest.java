/*
 * Tests the member resource service. Each saveResource overload places a resource under a parent
 * and replaces the roles it is granted to. deleteResourceByIds removes whole subtrees together
 * with role links and personal favourites. The lookups return grants and trees, and
 * getResourceMenu renders checkboxes that are checked for a role's resources.
 */
package com.obnotix.member;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;

import org.junit.jupiter.api.Test;

/**
 * 会员资源：保存（角色）、删除子树、查询、资源配置HTML（M13, M16, M18, M19）。
 */
class MemberResourceServiceTest extends MemberTestSupport {

	/**
	 * Ids of the roles granted the resource, as a set so that order does not matter.
	 */
	private java.util.Set<String> roles(String resourceId) {
		return set(memberResourceService.getGrantResourceRolesToArray(resourceId));
	}

	@Test
	void saveResourceGrantsItToTheGivenRoles() throws Exception {
		MemberRole r1 = role(null), r2 = role(null);
		MemberResource root = new MemberResource(1, "root" + uid(), "01", true, true, "member", null);
		// A root saved with no parent is granted the listed roles.
		memberResourceService.saveResource(root, list(r1.getId()));
		assertEquals(set(r1.getId()), roles(root.getId()));

		MemberResource child = new MemberResource(1, "child" + uid(), "02", true, true, "member", null);
		// The arguments are the parent id, the resource, then role ids. The child lands at depth
		// 1, and root stops being a leaf.
		memberResourceService.saveResource(root.getId(), child, r1.getId(), r2.getId());
		MemberResource stored = memberResourceService.getResourceById(child.getId());
		assertEquals(root.getId(), stored.getParent().getId());
		assertEquals(1, stored.getDepth());
		assertFalse(memberResourceService.getResourceById(root.getId()).isLeaf());
		assertEquals(set(r1.getId(), r2.getId()), roles(child.getId()));

		// Each save replaces the role set, leaving only r2; a save with no role ids empties it.
		memberResourceService.saveResource(root.getId(), stored, r2.getId());
		assertEquals(set(r2.getId()), roles(child.getId()));
		memberResourceService.saveResource(memberResourceService.getResourceById(child.getId()));
		assertTrue(roles(child.getId()).isEmpty());

		// With a null parent id the existing root is saved again, and its roles are replaced by r2
		// alone.
		memberResourceService.saveResource((String) null, memberResourceService.getResourceById(root.getId()), list(r2.getId()));
		assertEquals(set(r2.getId()), roles(root.getId()));
	}

	@Test
	void deleteResourceRemovesTheSubtreeAndItsLinks() throws Exception {
		AdminUser admin = register();
		MemberRole role = role(null);
		String root = resource(null, "01", role.getId()).getId();
		String child = resource(root, "01", role.getId()).getId();
		String leaf = resource(child, "02").getId();
		String keep = resource(null, "02", role.getId()).getId();
		// leaf is added to the admin's favourites, so the delete must also remove that link.
		memberUserService.addPersonFav(admin.getUserName(), leaf);

		// Deleting root also removes child and leaf; the role keeps only keep, and the favourites
		// list is empty.
		assertTrue(memberResourceService.deleteResourceByIds(root));
		assertTrue(memberResourceService.getResourceByIds(root, child, leaf).isEmpty());
		assertEquals(set(keep), ids(memberRoleService.getRoleById(role.getId()).getResources()));
		assertTrue(memberUserService.queryPerFavByUserName(admin.getUserName()).isEmpty());
		String second = resource(keep, "02").getId(), third = resource(null, "02").getId();
		// Several ids are deleted at once, including keep's child second. A call with no ids
		// returns false.
		assertTrue(memberResourceService.deleteResourceByIds(keep, third));
		assertTrue(memberResourceService.getResourceByIds(keep, second, third).isEmpty());
		assertFalse(memberResourceService.deleteResourceByIds());
	}

	@Test
	void lookupsFindResourcesAndTheirGrants() throws Exception {
		AdminUser admin = register();
		MemberRole granted = role(null), other = role(null);
		// Giving the admin the granted role makes the member lookup below return root and child
		// but not ungranted.
		memberRoleService.saveRole(granted, new String[] { admin.getId() }, new String[0]);
		String root = resource(null, "01", granted.getId()).getId();
		String child = resource(root, "02", granted.getId()).getId();
		String ungranted = resource(null, "02", other.getId()).getId();

		assertEquals(set(granted.getId()), ids(memberResourceService.getGrantResourceRoles(root)));
		assertTrue(ids(memberResourceService.getUnGrantResourceRoles(root)).contains(other.getId()));
		assertFalse(set(memberResourceService.getUnGrantResourceRolesToArray(root)).contains(granted.getId()));
		assertEquals(set(granted.getId()), ids(memberResourceService.getResourceById(root).getRoles()));
		assertNull(memberResourceService.getResourceById("no-such-resource"));
		assertEquals(set(root), ids(memberResourceService.getResourceByIds(root, "no-such-resource")));
		assertTrue(ids(memberResourceService.getAllResource()).containsAll(set(root, child, ungranted)));
		MemberResource withChildren = memberResourceService.getAllResourceAndChildren().stream()
				.filter(r -> r.getId().equals(root)).findFirst().get();
		assertEquals(set(child), ids(withChildren.getChildren()));
		assertEquals(set(root, child), ids(memberResourceService.getAllResourceAndChildrenByMemberId(admin.getMember().getId())));
		assertEquals(set(child), ids(memberResourceService.findChildrensByPid(root)));
		assertEquals(java.util.Arrays.asList(root, child), memberResourceService.getParentIds(child));
		assertThrows(IllegalArgumentException.class, () -> memberResourceService.initResourceCacheQuery());
	}

	@Test
	void resourceMenuChecksTheResourcesOfTheRole() throws Exception {
		MemberRole role = role(null);
		String root = resource(null, "01").getId();
		String granted = resource(root, "02", role.getId()).getId();
		String ungranted = resource(root, "02").getId();

		// A resource the role holds is rendered with checked='checked', and the others end with "
		// />". With a null role nothing is checked.
		String html = memberResourceService.getResourceMenu(role.getId()).toString();
		assertTrue(html.contains("value='" + granted + "' id='" + granted + "' checked='checked'/>"));
		assertTrue(html.contains("value='" + ungranted + "' id='" + ungranted + "' />"));
		html = memberResourceService.getResourceMenu(null).toString();
		assertTrue(html.contains("value='" + granted + "' id='" + granted + "' />"));
	}
}
