/*
 * Drives login, logout, password and menu calls through the session-login service. It checks their
 * effects on the stored user, on the log tables and on the returned menu resources. Log rows are
 * checked by polling a JPQL count with await rather than immediately, while user fields are read
 * back at once through loadByLoginName. Each test registers its own admin with password pw and
 * builds client info for it with client(name, password).
 */
package com.obnotix.member;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.service.IMemberSessionLogin;
import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.enums.EPersistAction;
import com.obnotix.core.enums.EQueryType;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.sys.session.ISessionLog;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 会员登录：登录/退出与锁定、修改与检查密码、菜单、收藏夹（M5, M6, M8, M9）。
 */
class MemberSessionLoginTest extends MemberTestSupport {

	@Autowired
	IMemberSessionLogin memberSessionLogin;
	@Autowired
	ISessionLog sessionLog;

	/**
	 * Reloads the user by login name, so each assertion sees the persisted counters rather than
	 * the object that register returned.
	 */
	private MemberUser stored(String userName) {
		return memberUserService.loadByLoginName(userName);
	}

	@Test
	void loginRecordsTheVisitAndLogsInAndOutThroughTheQueue() throws Exception {
		AdminUser admin = register();
		// login returns the client info, whose session id must become the user's last session id.
		ClientInfo ci = (ClientInfo) memberSessionLogin.login(client(admin.getUserName(), "pw"));
		assertEquals(admin.getId(), ((MemberUser) ci.getUser()).getId());
		MemberUser user = stored(admin.getUserName());
		// A freshly registered user's login count is one after one login.
		assertEquals(1, user.getLoginTimes());
		assertEquals(ci.getSessionId(), user.getLastSessionId());
		assertEquals("127.0.0.1", user.getLastLoginIp());
		await("登录日志", () -> count("SELECT COUNT(l) FROM LoginLog l WHERE l.userid=?1 AND l.actionType='login'",
				admin.getId()) == 1);

		// The logout log row is matched by operator, the user name, rather than by user id.
		memberSessionLogin.logout(ci);
		await("退出日志", () -> count("SELECT COUNT(l) FROM LoginLog l WHERE l.operator=?1 AND l.actionType='logout'",
				admin.getUserName()) == 1);
	}

	@Test
	void logsRecordedWithTheClientInfoFromLoginReachTheQueue() throws Exception {
		AdminUser admin = register();
		IClientInfo ci = memberSessionLogin.login(client(admin.getUserName(), "pw"));
		// The data log and the action log both take the client info returned by login. Both rows
		// must carry the admin's id, and the action log also carries the login name.
		sessionLog.createDataLog(EPersistAction.PA_CREATE, ci, admin);
		sessionLog.createActionLog("SELECT 1", EQueryType.EJB_QL, ci);
		await("数据日志和操作日志", () -> count("SELECT COUNT(e) FROM TDataLog e WHERE e.userid=?1", admin.getId()) == 1
				&& count("SELECT COUNT(e) FROM TActionLog e WHERE e.userid=?1 AND e.login=?2", admin.getId(), admin.getUserName()) == 1);
	}

	@Test
	void thirdWrongPasswordLocksTheUser() throws Exception {
		AdminUser admin = register();
		String name = admin.getUserName();
		// One wrong password raises the error count to one, and a correct login resets it to zero.
		assertThrows(BusinessException.class, () -> memberSessionLogin.login(client(name, "bad")));
		assertEquals(1, stored(name).getErrorTimes());
		memberSessionLogin.login(client(name, "pw"));
		assertEquals(0, stored(name).getErrorTimes());

		// Three failures in a row: the user stays enabled after the first two and is stopped on
		// the third.
		for (int i = 1; i <= 3; i++) {
			assertThrows(BusinessException.class, () -> memberSessionLogin.login(client(name, "bad")));
			assertEquals(i, stored(name).getErrorTimes());
			assertEquals(i < 3, stored(name).getStatus());
		}
		// Once the user is stopped, the right password is refused too, and the login count stays
		// at one from the earlier successful login.
		assertThrows(BusinessException.class, () -> memberSessionLogin.login(client(name, "pw")));
		assertEquals(1, stored(name).getLoginTimes());
		assertThrows(BusinessException.class, () -> memberSessionLogin.login(client("no-such-user", "pw")));
		// A null client info is refused with IllegalArgumentException rather than
		// BusinessException.
		assertThrows(IllegalArgumentException.class, () -> memberSessionLogin.login(null));
	}

	@Test
	void changePasswordNeedsTheOldOneAndIsLogged() throws Exception {
		AdminUser admin = register();
		String name = admin.getUserName();
		// A wrong old password and an unknown user are both refused with BaseException.
		assertThrows(BaseException.class, () -> memberSessionLogin.changePwd(name, "bad", "new"));
		assertThrows(BaseException.class, () -> memberSessionLogin.changePwd("no-such-user", "pw", "new"));
		assertTrue(memberSessionLogin.checkPwd(name, "pw"));

		memberSessionLogin.changePwd(name, "pw", "new");
		assertEquals(md5("new"), stored(name).getPassword());
		assertTrue(memberSessionLogin.checkPwd(name, "new"));
		assertFalse(memberSessionLogin.checkPwd(name, "pw"));
		// checkPwd returns false for an unknown user instead of throwing.
		assertFalse(memberSessionLogin.checkPwd("no-such-user", "pw"));
		// A successful change writes one operation log whose entity id is the user's id.
		await("操作日志", () -> count("SELECT COUNT(l) FROM OperationLog l WHERE l.entityId=?1", admin.getId()) == 1);
	}

	@Test
	void menusShowOnlyResourcesGrantedToTheUserOrItsDept() throws Exception {
		AdminUser admin = register();
		// One role is granted to the admin directly and one to its top dept; the menus must show
		// resources granted through either.
		String own = role(null).getId(), ofDept = role(null).getId();
		memberUserService.saveUser(memberUserService.getUserById(admin.getId()), own);
		memberDeptService.saveDept(memberDeptService.getDeptById(admin.getDept().getId()), list(ofDept));
		// Under a '01' root: one '02' child per role, one '02' child granted to neither role, and
		// a '07' child granted to the admin's own role.
		MemberResource root = resource(null, "01", own);
		String byUser = resource(root.getId(), "02", own).getId();
		String byDept = resource(root.getId(), "02", ofDept).getId();
		String notGranted = resource(root.getId(), "02").getId();
		String hidden = resource(root.getId(), "07", own).getId();

		List<MemberResource> primary = memberSessionLogin.getPrimaryMenu(admin.getUserName());
		MemberResource menu = primary.stream().filter(r -> r.getId().equals(root.getId())).findFirst().get();
		// The primary menu nests children under the root, and only the two granted '02' children
		// appear there.
		assertEquals(set(byUser, byDept), ids(menu.getChildren()));
		assertFalse(ids(primary).contains(notGranted));
		assertFalse(ids(primary).contains(hidden));
		// getSubmenu also returns the '07' child, which the primary menu leaves out.
		assertEquals(set(byUser, byDept, hidden), ids(memberSessionLogin.getSubmenu(admin.getUserName(), root.getId())));
		assertThrows(BaseException.class, () -> memberSessionLogin.getPrimaryMenu("no-such-user"));
	}

	@Test
	void favouritesAreAddedListedAndRemoved() throws Exception {
		AdminUser admin = register();
		String name = admin.getUserName();
		String menu = resource(null, "02").getId();

		// addPersonFav answers with strings: ok on a new add, existence on a repeat, and failure
		// for an unknown menu.
		assertEquals("ok", memberSessionLogin.addPersonFav(name, menu));
		assertEquals("existence", memberSessionLogin.addPersonFav(name, menu));
		assertEquals("failure", memberSessionLogin.addPersonFav(name, "no-such-menu"));
		assertEquals(set(menu), ids(memberSessionLogin.queryPerFavByUserName(name)));
		// delPersonFav answers ok or failure in the same way.
		assertEquals("ok", memberSessionLogin.delPersonFav(name, menu));
		assertEquals("failure", memberSessionLogin.delPersonFav(name, "no-such-menu"));
		assertTrue(memberSessionLogin.queryPerFavByUserName(name).isEmpty());
	}
}
