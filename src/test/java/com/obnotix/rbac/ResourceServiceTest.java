/*
 * Tests the resource service: saving nodes with role bindings and the roles' purview strings,
 * deleting subtrees with their role bindings and favourites, grant lookups, the checkbox menu and
 * the cache query. Resources are built through the support helper resource or the local node
 * builder, which leaves the parent to the save call. Purview checks look for quoted ids, e.g. "'"
 * + id + "'", inside the role's purview string.
 */
package com.obnotix.rbac;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * 资源服务：保存节点及角色、删除子树、授权查询、资源菜单、缓存查询。
 */
class ResourceServiceTest extends RbacTestSupport {

	Resource node(Resource parent) {
		// Unsaved resource; the save call given a parent id sets its parent.
		return new Resource(1, uid("菜单"), "rbac/y.action", "02", true, true, "F", "URL", "/y*", parent);
	}

	/** R8：集合形式设置角色（多余的去掉）；数组形式替换角色（可为空）并修正角色的purview。 */
	@Test
	void saveResourceWithRoles() {
		Resource top = resource(null, "01");
		Role r1 = role(), r2 = role();

		// List form with parent id: the new node is one level below top (depth 1) and bound to r1.
		Resource res = resourceService.saveResource(top.getId(), node(null), list(r1.getId()));
		Resource stored = resourceService.getResourceById(res.getId());
		assertEquals(top.getId(), stored.getParent().getId());
		assertEquals(1, stored.getDepth());
		assertEquals(set(r1.getId()), ids(stored.getRoles()));
		// The list form replaces r1 with r2.
		resourceService.saveResource(stored, list(r2.getId()));
		assertEquals(set(r2.getId()), set(resourceService.getGrantResourceRolesToArray(res.getId())));

		// The varargs form also writes the quoted resource id into r1's purview.
		Resource arr = resourceService.saveResource(top.getId(), node(null), r1.getId());
		assertEquals(set(r1.getId()), ids(resourceService.getResourceById(arr.getId()).getRoles()));
		assertTrue(roleService.getRoleById(r1.getId()).getPurview().contains("'" + arr.getId() + "'"));
		// Moving the grant to r2 removes the id from r1's purview and adds it to r2's as a
		// "'top','arr'" pair, parent id before child id.
		resourceService.saveResource(resourceService.getResourceById(arr.getId()), r2.getId());
		assertEquals(set(r2.getId()), ids(resourceService.getResourceById(arr.getId()).getRoles()));
		assertFalse(roleService.getRoleById(r1.getId()).getPurview().contains(arr.getId()));
		String purview = roleService.getRoleById(r2.getId()).getPurview();
		assertTrue(purview.contains("'" + top.getId() + "','" + arr.getId() + "'"), purview);
		assertTrue(purview.contains("'" + top.getId() + "','" + res.getId() + "'"), purview);
		assertEquals(top.getId(), resourceService.getResourceById(arr.getId()).getParent().getId());

		// With no roles given, all bindings go; r2's purview loses arr and counts 1, since res is
		// still granted.
		resourceService.saveResource(resourceService.getResourceById(arr.getId()));
		assertTrue(resourceService.getResourceById(arr.getId()).getRoles().isEmpty());
		Role left = roleService.getRoleById(r2.getId());
		assertFalse(left.getPurview().contains(arr.getId()), left.getPurview());
		assertEquals(1, left.getPurviewCount());
	}

	/** R13：删除子树：先删下级，解除角色、收藏并去掉purview中的项；缺失的id跳过。 */
	@Test
	void deleteResourceSubtree() {
		Resource top = resource(null, "01"), mid = resource(top, "01"), leaf = resource(mid, "02");
		Resource keep = resource(null, "02");
		Role role = role(leaf.getId(), keep.getId()), whole = role(top.getId(), leaf.getId());
		String quoted = "'" + top.getId() + "'";
		// The purview starts with a space and top's quoted id, and top appears again after a
		// comma, as leaf's parent.
		assertTrue(whole.getPurview().startsWith(" " + quoted) && whole.getPurview().contains("," + quoted), whole.getPurview());
		User user = user("pw", null);
		// The favourite on the leaf lets the test check that deleting the subtree clears
		// favourites.
		userService.addPersonFav(user.getUserName(), leaf.getId());

		// The unknown id is skipped; deleting top removes mid and leaf as well.
		assertTrue(resourceService.deleteResourceByIds(top.getId(), uid("nores")));
		assertTrue(resourceService.getResourceByIds(top.getId(), mid.getId(), leaf.getId()).isEmpty());
		assertEquals(set(keep.getId()), ids(roleService.getRoleById(role.getId()).getResources()));
		assertFalse(roleService.getRoleById(role.getId()).getPurview().contains(leaf.getId()));
		// The role keeps only the unrelated resource, so one purview entry remains; the other role
		// drops to 0.
		assertEquals(1, roleService.getRoleById(role.getId()).getPurviewCount());
		assertEquals(0, roleService.getRoleById(whole.getId()).getPurviewCount());
		assertFalse(roleService.getRoleById(whole.getId()).getPurview().contains(top.getId()));
		assertTrue(userService.queryPerFavByUserName(user.getUserName()).isEmpty());
	}

	/** R15：授予/未授予角色，按id、全部、含下级、缓存查询（有角色且有资源串的）。 */
	@Test
	void lookUpResourcesAndGrants() {
		Resource top = resource(null, "01"), child = resource(top, "02"), bare = resource(null, "02");
		Role role = role(child.getId()), other = role();
		String id = child.getId();

		assertEquals(set(role.getId()), ids(resourceService.getGrantResourceRoles(id)));
		assertEquals(set(role.getId()), set(resourceService.getGrantResourceRolesToArray(id)));
		assertTrue(ids(resourceService.getUnGrantResourceRoles(id)).contains(other.getId()));
		assertFalse(set(resourceService.getUnGrantResourceRolesToArray(id)).contains(role.getId()));
		assertEquals(set(role.getId()), ids(resourceService.getResourceById(id).getRoles()));
		assertEquals(set(id, top.getId()), ids(resourceService.getResourceByIds(id, top.getId(), uid("nores"))));

		List<Resource> all = resourceService.getAllResource();
		assertTrue(ids(all).containsAll(set(top.getId(), id, bare.getId())));
		for (int i = 1; i < all.size(); i++)
			assertTrue(all.get(i - 1).getIndex() <= all.get(i).getIndex());
		Resource withChildren = resourceService.getAllResourceAndChildren().stream()
				.filter(r -> r.getId().equals(top.getId())).findFirst().get();
		assertEquals(set(id), ids(withChildren.getChildren()));

		// The cache query includes the child, which has a role, and leaves out bare, which has
		// none.
		List<Resource> cache = resourceService.initResourceCacheQuery();
		assertTrue(ids(cache).contains(id));
		assertFalse(ids(cache).contains(bare.getId()));
	}

	/** R16：资源菜单按角色勾选已授予的叶子。 */
	@Test
	void resourceMenuChecksGrantedLeaves() {
		Resource top = resource(null, "01"), granted = resource(top, "02"), free = resource(top, "02");
		Role role = role(granted.getId());

		String html = resourceService.getResourceMenu(role.getId()).toString();
		// The granted leaf's checkbox carries checked='checked'; the ungranted one closes without
		// it.
		assertTrue(html.contains("value='" + granted.getId() + "' id='" + granted.getId() + "' checked='checked'/>"), html);
		assertTrue(html.contains("value='" + free.getId() + "' id='" + free.getId() + "' />"), html);
		// With a null role, the granted leaf is not checked.
		assertFalse(resourceService.getResourceMenu(null).toString().contains("value='" + granted.getId() + "' id='"
				+ granted.getId() + "' checked"));
	}
}
