/*
 * Tests the user service: saving with roles in both forms, deleting with logs, lookups of users
 * and their granted roles and resources, login name uniqueness, the HTML menu, paging online
 * users, and password reset. Users, roles, departments and resources come from RbacTestSupport
 * helpers, and results are compared as id sets.
 */
package com.obnotix.rbac;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * 用户服务：保存、删除、查找、唯一性、菜单、在线用户、密码重置。
 */
class UserServiceTest extends RbacTestSupport {

	/** R6：两种保存形式；新用户密码加密，数组形式替换角色，集合形式按id合并为给定角色。 */
	@Test
	void saveUserWithRoles() {
		Role r1 = role(), r2 = role();
		Dept dept = dept(null);
		// The user helper stores the password as MD5, which the reload below checks.
		User user = user("secret", dept.getId(), r1.getId());
		User stored = userService.getUserById(user.getId());
		assertEquals(md5("secret"), stored.getPassword());
		assertEquals(dept.getId(), stored.getDept().getId());
		assertEquals(set(r1.getId()), ids(stored.getRoles()));

		// The array form replaces r1 with r2, and the stored hash is not hashed a second time.
		userService.saveUser(stored, r2.getId());
		stored = userService.getUserById(user.getId());
		assertEquals(set(r2.getId()), ids(stored.getRoles()));
		assertEquals(md5("secret"), stored.getPassword());

		// The list form makes the roles exactly the given ids: r2 is added here, then dropped by
		// the next save.
		userService.saveUser(stored, list(r1.getId(), r2.getId()));
		stored = userService.getUserById(user.getId());
		assertEquals(set(r1.getId(), r2.getId()), ids(stored.getRoles()));
		userService.saveUser(stored, list(r1.getId()));
		stored = userService.getUserById(user.getId());
		assertEquals(set(r1.getId()), ids(stored.getRoles()));
		assertEquals(md5("secret"), stored.getPassword());

		User other = new User();
		other.setUserName(uid("user"));
		other.setPassword("pw");
		// A Dept with no id is saved as no department (null below).
		other.setDept(new Dept());
		other = userService.saveUser(other, list(r2.getId()));
		stored = userService.loadByLoginName(other.getUserName());
		assertEquals(md5("pw"), stored.getPassword());
		assertNull(stored.getDept());
		assertEquals(set(r2.getId()), ids(stored.getRoles()));
	}

	/** R11：删除用户及其日志、角色和收藏关联。 */
	@Test
	void deleteUsersWithTheirLogs() throws Exception {
		Resource menu = resource(null, "02");
		User user = user("pw", null, role(menu.getId()).getId());
		assertEquals("ok", userService.addPersonFav(user.getUserName(), menu.getId()));
		// A real login creates a LoginLog row for the delete to remove.
		sessionLogin.login(client(user.getUserName(), "pw"));
		await("登录日志", () -> count("SELECT COUNT(e) FROM LoginLog e WHERE e.userid=?1", user.getId()) == 1);

		// The unknown id is skipped; the user and its login logs go, and the favourite menu
		// resource stays.
		assertTrue(userService.deleteUserByIds(user.getId(), "no-such-user"));
		assertNull(userService.getUserById(user.getId()));
		assertEquals(0, count("SELECT COUNT(e) FROM LoginLog e WHERE e.userid=?1", user.getId()));
		assertNotNull(resourceService.getResourceById(menu.getId()));
	}

	/** R15：按登录名、id查找，已授予和未授予的角色、资源（含部门角色）。 */
	@Test
	void lookUpUsersAndGrants() {
		Resource granted = resource(null, "02"), viaDept = resource(null, "02");
		Role own = role(granted.getId()), deptRole = role(viaDept.getId()), notGranted = role();
		User user = user("pw", dept(null, deptRole.getId()).getId(), own.getId());
		String name = user.getUserName();

		assertEquals(user.getId(), userService.loadByLoginName(name).getId());
		assertNull(userService.loadByLoginName(uid("nobody")));
		assertEquals(user.getId(), userService.loadByLoginNameInLogin(name).getId());
		// The login name is matched after trimming the surrounding spaces.
		assertEquals(user.getId(), userService.findByLoginNameAndPassword(" " + name + " ", "pw").getId());
		assertNull(userService.findByLoginNameAndPassword(name, "wrong"));
		assertTrue(ids(userService.getAllUser()).contains(user.getId()));
		assertTrue(ids(userService.initUserCacheQuery()).contains(user.getId()));
		assertEquals(set(user.getId()), ids(userService.getUserByIds(user.getId(), "no-such-user")));

		assertEquals(set(own.getId()), ids(userService.getGrantUserRoles(name)));
		assertEquals(set(own.getId()), set(userService.getGrantUserRolesToArray(name)));
		// Plain role lookups count own roles only, so the department role shows as ungranted.
		assertTrue(ids(userService.getUnGrantUserRoles(name)).containsAll(set(deptRole.getId(), notGranted.getId())));
		assertFalse(set(userService.getUnGrantUserRolesToArray(name)).contains(own.getId()));
		assertEquals(set(granted.getId()), ids(userService.getGrantUserResources(name)));
		// The AndDept variants add roles and resources reached through the user's department.
		assertEquals(set(own.getId(), deptRole.getId()), ids(userService.getGrantUserAndDeptRoles(name)));
		assertEquals(set(granted.getId(), viaDept.getId()), ids(userService.getGrantUserAndDeptResources(name)));
	}

	/** R5：登录名唯一性（新值，原值）。 */
	@Test
	void loginNameUniqueness() {
		String taken = user("pw", null).getUserName();
		// isLoginNameUnique(newName, oldName): false when taken by someone else; true when
		// unchanged, unused, blank or null.
		assertFalse(userService.isLoginNameUnique(taken, uid("old")));
		assertTrue(userService.isLoginNameUnique(taken, taken));
		assertTrue(userService.isLoginNameUnique(uid("free"), taken));
		assertTrue(userService.isLoginNameUnique(" ", taken));
		assertTrue(userService.isLoginNameUnique(null, taken));
	}

	/** R3：HTML菜单只含角色权限范围内（purview）的资源，没有角色时为空；getGrantUserMemu/AndDeptMemu按purview查。 */
	@Test
	void htmlMenuOfGrantedResources() {
		Resource top = resource(null, "01"), item = resource(top, "02"), hidden = resource(top, "02");
		Resource deptItem = resource(top, "02");
		Role role = role(item.getId()), deptRole = role(deptItem.getId());
		User user = user("pw", dept(null, deptRole.getId()).getId(), role.getId());

		// The role grants only item, yet its parent top is returned too, since these queries go by
		// the role purview.
		assertEquals(set(top.getId(), item.getId()), ids(userService.getGrantUserMemu(user.getUserName())));
		assertEquals(set(top.getId(), item.getId(), deptItem.getId()),
				ids(userService.getGrantUserAndDeptMemu(user.getUserName())));
		String html = userService.getHtmlMenu(user.getUserName()).toString();
		assertTrue(html.contains(top.getName()) && html.contains(item.getName()) && html.contains(deptItem.getName()), html);
		// Each granted item renders as a MenuUrl call with its id, URL and type code.
		assertTrue(html.contains("MenuUrl('" + item.getId() + "','rbac/x.action','02')"), html);
		assertFalse(html.contains(hidden.getName()), html);
		// A user with no role gets a menu with no table rows.
		assertFalse(userService.getHtmlMenu(user("pw", null).getUserName()).toString().contains("<tr>"));
	}

	/** R17：在线用户分页：userName IN 名单。 */
	@Test
	void pageOfOnlineUsers() {
		String online = user("pw", null).getUserName(), other = user("pw", null).getUserName();
		// This third user is left out of the name list and must not appear in the page.
		user("pw", null);
		Page<User> page = userService.getOnLineUser(new Page<User>(10), Arrays.asList(online, other),
				ListPropertyFilter.getInstance());
		assertEquals(set(online, other), page.getResult().stream().map(User::getUserName).collect(Collectors.toSet()));
		// A null name list returns null instead of a page.
		assertNull(userService.getOnLineUser(new Page<User>(10), null));
	}

	/** R2：密码重置为设置user.resetPassword的值（abc123）；用户不存在或停用时拒绝。 */
	@Test
	void passwordReset() throws Exception {
		User user = user("pw", null);
		// Without the property, the reset sets abc123.
		assertTrue(userService.passwordReset(user.getId()));
		assertEquals(md5("abc123"), userService.getUserById(user.getId()).getPassword());
		// The system property overrides the reset value; it is cleared in finally so later tests
		// see the default.
		System.setProperty(AppInfo.RESET_PASSWORD_KEY, "xyz789");
		try {
			assertTrue(userService.passwordReset(user.getId()));
		} finally {
			System.clearProperty(AppInfo.RESET_PASSWORD_KEY);
		}
		assertEquals(md5("xyz789"), userService.getUserById(user.getId()).getPassword());

		assertThrows(BusinessException.class, () -> userService.passwordReset(uid("nobody")));
		User stopped = userService.getUserById(user.getId());
		// A disabled user is refused, like an unknown id.
		stopped.setStatus(false);
		userService.save(stopped);
		assertThrows(BusinessException.class, () -> userService.passwordReset(user.getId()));
	}
}
