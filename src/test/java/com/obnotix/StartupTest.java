/*
 * Integration tests for the seeded first-run state and the login path. The first test checks the
 * system name, the root account, minimum counts of resources, roles and national-standard
 * dictionary entries, and that a second init adds no users. The second test logs in as root, waits
 * for the queued login log, and checks the HTML menu text.
 */
package com.obnotix;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.common.config.service.ISystemConfigService;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictGBService;
import com.obnotix.common.sys.service.ILoginLogService;
import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IRoleService;
import com.obnotix.rbac.interfaces.ISessionLogin;
import com.obnotix.rbac.interfaces.IUserService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 上下文启动、首次运行初始化和经日志队列的登录日志。
 */
class StartupTest extends ContextTestSupport {

	@Autowired
	ISystemConfigService systemConfigService;
	@Autowired
	IUserService userService;
	@Autowired
	IRoleService roleService;
	@Autowired
	IResourceService resourceService;
	@Autowired
	IDictGBService dictGBService;
	@Autowired
	IDictConfigService dictConfigService;
	@Autowired
	ISessionLogin sessionLogin;
	@Autowired
	ILoginLogService loginLogService;

	@Test
	void initSeedsConfigRbacAndDictionariesOnce() {
		assertEquals("管理系统", systemConfigService.getSystemCofig().getSystemName());
		User root = userService.loadByLoginName("root");
		// The stored password is a 32-character uppercase hex digest, the same form the base
		// class's md5 helper produces.
		assertEquals("2076C6C178E2B81B0FA7A5979F82735A", root.getPassword());
		assertNull(root.getMisdpassword());
		// Uses lower bounds rather than exact counts, so extra seed rows do not break the test.
		assertTrue(resourceService.getCount() >= 7);
		assertTrue(roleService.getCount() >= 2);
		assertTrue(dictGBService.getCount() >= 3);
		assertNotNull(dictConfigService.selectDictCofnig("XZQH"));

		long users = userService.getCount();
		// A second init must leave the user count unchanged.
		setupSystemService.init();
		assertEquals(users, userService.getCount());
	}

	/** 种子管理员登录：登录日志经日志队列写入，HTML菜单列出种子菜单。 */
	@Test
	void loginOfSeededAdministratorReachesLoginLogThroughQueue() throws Exception {
		long before = loginLogService.getCount();
		// Logs in with the plain password; the returned client info carries the loaded user.
		IClientInfo ci = sessionLogin.login(client("root", "123"));
		assertEquals("root", ((User) ((ClientInfo) ci).getUser()).getUserName());
		// The login log is written off-thread through the log queue, so the count is polled rather
		// than checked at once.
		await("登录日志", () -> loginLogService.getCount() > before);
		String menu = userService.getHtmlMenu(ci.getUserName()).toString();
		for (String name : new String[] { "系统管理", "系统环境配置", "角色授权管理", "用户信息", "角色信息", "数据字典管理", "国标" })
			assertTrue(menu.contains(name), menu);
	}
}
