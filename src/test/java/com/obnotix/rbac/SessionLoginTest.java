/*
 * Tests the session login service: login and logout with statistics and log rows, lockout after
 * repeated wrong passwords, password change and check, menus pruned to granted resources, and
 * favourites. Log rows are written through a queue, so checks on them poll with await until the
 * expected count appears, not right after the call.
 */
package com.obnotix.rbac;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.enums.EPersistAction;
import com.obnotix.core.enums.EQueryType;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;
import com.obnotix.sys.session.ISessionLog;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 登录服务：登录登出、锁定、改密码、菜单、收藏夹。
 */
class SessionLoginTest extends RbacTestSupport {

	/**
	 * Writes data and action logs for a logged-in client, so the test can see them reach their
	 * tables.
	 */
	@Autowired
	ISessionLog sessionLog;

	/** R1：登录成功记统计和会话并发登录日志；登出发登出日志；用户不存在或密码错误抛BusinessException。 */
	@Test
	void loginAndLogout() throws Exception {
		User user = user("pw", null);
		String name = user.getUserName();
		// A wrong password and an unknown user both give BusinessException; a null client is
		// rejected with IllegalArgumentException.
		assertThrows(BusinessException.class, () -> sessionLogin.login(client(name, "wrong")));
		assertThrows(BusinessException.class, () -> sessionLogin.login(client(uid("nobody"), "pw")));
		assertThrows(IllegalArgumentException.class, () -> sessionLogin.login(null));

		ClientInfo first = client(name, "pw");
		// login fills in and returns the same ClientInfo instance it was given.
		assertSame(first, sessionLogin.login(first));
		assertEquals(name, ((User) first.getUser()).getUserName());
		ClientInfo second = client(name, "pw");
		sessionLogin.login(second);
		// The second login records the first session as its old session id.
		assertEquals(first.getSessionId(), second.getOldSessionId());
		User stored = userService.loadByLoginName(name);
		// Two successful logins give loginTimes 2 with errorTimes back at 0, and store the latest
		// session id and client IP.
		assertEquals(2, stored.getLoginTimes());
		assertEquals(0, stored.getErrorTimes());
		assertEquals(second.getSessionId(), stored.getLastSessionId());
		assertEquals("127.0.0.1", stored.getLastLoginIp());
		await("登录日志", () -> count("SELECT COUNT(e) FROM LoginLog e WHERE e.userid=?1 AND e.actionType='login'", user.getId()) == 2);

		sessionLogin.logout(second);
		// Logout rows are matched by operator name, while login rows are matched by user id.
		await("登出日志", () -> count("SELECT COUNT(e) FROM LoginLog e WHERE e.operator=?1 AND e.actionType='logout'", name) == 1);
	}

	/** 规则：登录返回的客户信息带用户id和登录名，用它记录的数据日志和操作日志经日志队列写入。 */
	@Test
	void logsOfLoggedInClientReachQueue() throws Exception {
		User user = user("pw", null);
		IClientInfo ci = sessionLogin.login(client(user.getUserName(), "pw"));
		sessionLog.createDataLog(EPersistAction.PA_CREATE, ci, user);
		sessionLog.createActionLog("SELECT 1", EQueryType.EJB_QL, ci);
		// Both rows must carry the user id from the login, and the action log also carries the
		// login name.
		await("数据日志和操作日志", () -> count("SELECT COUNT(e) FROM TDataLog e WHERE e.userid=?1", user.getId()) == 1
				&& count("SELECT COUNT(e) FROM TActionLog e WHERE e.userid=?1 AND e.login=?2", user.getId(), user.getUserName()) == 1);
	}

	/** 规则：连续第三次密码错误锁定用户，锁定后正确密码也不能登录。 */
	@Test
	void thirdFailureLocksUser() {
		String name = user("pw", null).getUserName();
		// After the i-th wrong password errorTimes is i; status stays true for 1 and 2 and turns
		// false at 3.
		for (int i = 1; i <= 3; i++) {
			assertThrows(BusinessException.class, () -> sessionLogin.login(client(name, "wrong")));
			User stored = userService.loadByLoginName(name);
			assertEquals(i, stored.getErrorTimes());
			assertEquals(i < 3, stored.getStatus());
		}
		// Once locked, even the right password fails with a message containing 锁定.
		BusinessException locked = assertThrows(BusinessException.class, () -> sessionLogin.login(client(name, "pw")));
		assertTrue(locked.getMessage().contains("锁定"));
	}

	/** R2：改密码（旧密码错误拒绝）并发操作日志；检查密码。 */
	@Test
	void changeAndCheckPassword() {
		User user = user("old", null);
		String name = user.getUserName();
		// A wrong old password or an unknown user gives BaseException.
		assertThrows(BaseException.class, () -> sessionLogin.changePwd(name, "bad", "new"));
		assertThrows(BaseException.class, () -> sessionLogin.changePwd(uid("nobody"), "old", "new"));
		assertTrue(sessionLogin.checkPwd(name, "old"));

		// The returned user carries the MD5 of the new password; the old one no longer checks.
		assertEquals(md5("new"), sessionLogin.changePwd(name, "old", "new").getPassword());
		assertTrue(sessionLogin.checkPwd(name, "new"));
		assertFalse(sessionLogin.checkPwd(name, "old"));
		assertFalse(sessionLogin.checkPwd(uid("nobody"), "new"));
		await("操作日志", () -> count("SELECT COUNT(e) FROM OperationLog e WHERE e.entityId=?1", user.getId()) == 1);
	}

	/** R3与规则：一级菜单和子菜单只保留用户（本人及部门角色）被授予的资源。 */
	@Test
	void menusPrunedToGrants() {
		Resource top = resource(null, "01"), item = resource(top, "02"), other = resource(top, "02");
		Resource button = resource(top, "07"), deptItem = resource(top, "02");
		// role grants top, item and button; deptRole, reached through the department, grants
		// deptItem; other is granted to nobody.
		Role role = role(top.getId(), item.getId(), button.getId()), deptRole = role(deptItem.getId());
		String name = user("pw", dept(null, deptRole.getId()).getId(), role.getId()).getUserName();

		List<Resource> menu = sessionLogin.getPrimaryMenu(name);
		Resource shownTop = menu.stream().filter(r -> r.getId().equals(top.getId())).findFirst().get();
		// Top's children are pruned to item and deptItem: other is not granted, and button (type
		// 07) is left out of the primary menu though granted.
		assertEquals(set(item.getId(), deptItem.getId()), ids(shownTop.getChildren()));
		assertTrue(ids(menu).containsAll(set(item.getId(), deptItem.getId())));
		assertFalse(ids(menu).contains(other.getId()) || ids(menu).contains(button.getId()));

		// getSubmenu keeps the granted button as well as both menu items.
		assertEquals(set(item.getId(), button.getId(), deptItem.getId()), ids(sessionLogin.getSubmenu(name, top.getId())));
		assertThrows(BaseException.class, () -> sessionLogin.getPrimaryMenu(uid("nobody")));
	}

	/** R4：收藏夹加入、重复、未知菜单、查询、删除。 */
	@Test
	void favouriteMenus() {
		Resource menu = resource(null, "02");
		String name = user("pw", null).getUserName();
		// Results: "ok" when added, "existence" for a repeat, "failure" for an unknown menu id.
		assertEquals("ok", sessionLogin.addPersonFav(name, menu.getId()));
		assertEquals("existence", sessionLogin.addPersonFav(name, menu.getId()));
		assertEquals("failure", sessionLogin.addPersonFav(name, uid("nomenu")));
		assertEquals(set(menu.getId()), ids(sessionLogin.queryPerFavByUserName(name)));

		assertEquals("failure", sessionLogin.delPersonFav(name, uid("nomenu")));
		assertEquals("ok", sessionLogin.delPersonFav(name, menu.getId()));
		assertTrue(userService.queryPerFavByUserName(name).isEmpty());
	}
}
