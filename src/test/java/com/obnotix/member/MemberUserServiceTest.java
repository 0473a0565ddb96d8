/*
 * Checks the member-user service: saving users with roles, deleting users together with their
 * logs, lookups and grant queries, name uniqueness, and the online-user page. It also covers
 * password reset and start/stop with their refusals, and the merged rights a user draws from its
 * own roles and its dept's roles. Users are created under freshly registered members through the
 * shared helpers and read back through the services before each assertion. Login logs come from a
 * real login through the session-login service, which is why that service is injected here.
 */
package com.obnotix.member;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberAcl;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.entity.NormalUser;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.service.IMemberSessionLogin;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.rbac.domain.IAcl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 会员用户：保存、删除、查询与授权、唯一性、在线用户、密码重置与启停、有效权限（M7, M10, M11, M15, M18, M20, M21）。
 */
class MemberUserServiceTest extends MemberTestSupport {

	@Autowired
	IMemberSessionLogin memberSessionLogin;

	@Test
	void saveUserReplacesRolesByArrayAndMergesThemByCollection() throws Exception {
		AdminUser admin = register();
		MemberRole r1 = role(null), r2 = role(null), r3 = role(null);
		// The normal user is saved with r1 and r2 through the array form of saveUser.
		NormalUser user = user(new NormalUser(), admin, r1.getId(), r2.getId());

		MemberUser stored = memberUserService.getUserById(user.getId());
		assertEquals(set(r1.getId(), r2.getId()), ids(stored.getRoles()));
		// The first save hashes pw, and later saves of the loaded user keep that same hash rather
		// than hashing it again.
		assertEquals(md5("pw"), stored.getPassword());
		assertEquals(admin.getDept().getId(), stored.getDept().getId());

		// The array form replaces roles: r1 and r2 give way to r3.
		memberUserService.saveUser(stored, r3.getId());
		stored = memberUserService.getUserById(user.getId());
		assertEquals(set(r3.getId()), ids(stored.getRoles()));
		assertEquals(md5("pw"), stored.getPassword());

		stored.setTrueName("改名");
		// The collection form with r1 and r3 leaves exactly those two roles, and the changed true
		// name is saved along with them.
		memberUserService.saveUser(stored, list(r1.getId(), r3.getId()));
		stored = memberUserService.getUserById(user.getId());
		assertEquals(set(r1.getId(), r3.getId()), ids(stored.getRoles()));
		assertEquals("改名", stored.getTrueName());
	}

	@Test
	void deleteUsersClearsTheirLogsAndLinks() throws Exception {
		AdminUser admin = register();
		NormalUser user = user(new NormalUser(), admin, role(null).getId());
		// A favourite, a role and a login log give the user links to clear. The test waits until
		// the login log exists before deleting, so the zero count afterwards means the log was
		// removed.
		memberUserService.addPersonFav(user.getUserName(), resource(null, "02").getId());
		memberSessionLogin.login(client(user.getUserName(), "pw"));
		String logs = "SELECT COUNT(l) FROM LoginLog l WHERE l.userid=?1";
		await("登录日志", () -> count(logs, user.getId()) > 0);

		assertTrue(memberUserService.deleteUserByIds(user.getId()));
		// Unlike member deletion, the user is really removed: getUserById returns null.
		assertNull(memberUserService.getUserById(user.getId()));
		assertEquals(0, count(logs, user.getId()));
		// The member's admin user is untouched.
		assertNotNull(memberUserService.getUserById(admin.getId()));
	}

	@Test
	void lookupsFindUsersAndTheirGrants() throws Exception {
		AdminUser admin = register();
		MemberRole own = role(null), deptRole = role(null), other = role(null);
		// The user holds own directly, and deptRole goes to the top dept the user sits in, so the
		// plain grant queries can be told apart from the AndDept ones.
		String ownRes = resource(null, "02", own.getId()).getId();
		String deptRes = resource(null, "02", deptRole.getId()).getId();
		NormalUser user = user(new NormalUser(), admin, own.getId());
		memberDeptService.saveDept(memberDeptService.getDeptById(admin.getDept().getId()), list(deptRole.getId()));
		String name = user.getUserName();

		assertEquals(user.getId(), memberUserService.loadByLoginName(name).getId());
		assertNull(memberUserService.loadByLoginName("no-such-user"));
		// Spaces around the login name are accepted by findByLoginNameAndPassword.
		assertEquals(user.getId(), memberUserService.findByLoginNameAndPassword(" " + name + " ", "pw").getId());
		assertNull(memberUserService.findByLoginNameAndPassword(name, "bad"));
		// Unknown ids are skipped rather than failing the lookup.
		assertEquals(1, memberUserService.getUserByIds(user.getId(), "no-such-id").size());
		assertTrue(ids(memberUserService.getAllUser()).contains(user.getId()));
		assertTrue(ids(memberUserService.initUserCacheQuery()).contains(user.getId()));
		assertEquals(admin.getId(), memberUserService.getAdminUserByMemberId(admin.getMember().getId()).getId());
		assertNull(memberUserService.getAdminUserByMemberId("no-such-member"));

		assertEquals(set(own.getId()), ids(memberUserService.getGrantUserRoles(name)));
		assertEquals(set(own.getId()), set(memberUserService.getGrantUserRolesToArray(name)));
		// deptRole counts as not granted here, because these queries look only at the user's own
		// roles.
		assertTrue(ids(memberUserService.getUnGrantUserRoles(name)).containsAll(set(deptRole.getId(), other.getId())));
		assertFalse(set(memberUserService.getUnGrantUserRolesToArray(name)).contains(own.getId()));
		assertEquals(set(ownRes), ids(memberUserService.getGrantUserResources(name)));
		assertEquals(set(own.getId(), deptRole.getId()), ids(memberUserService.getGrantUserAndDeptRoles(name)));
		// The AndDept queries add the dept's role and the dept role's resource.
		assertEquals(set(ownRes, deptRes), ids(memberUserService.getGrantUserAndDeptResources(name)));
	}

	@Test
	void loginAndRoleNamesAreFreeWhenUnchangedBlankOrUnused() throws Exception {
		AdminUser admin = register();
		String taken = admin.getUserName();
		// isLoginNameUnique(new, old) refuses a taken name only when it differs from the old one,
		// and a blank name counts as unique.
		assertFalse(memberUserService.isLoginNameUnique(taken, "other"));
		assertTrue(memberUserService.isLoginNameUnique(taken, taken));
		assertTrue(memberUserService.isLoginNameUnique(" ", null));
		assertTrue(memberUserService.isLoginNameUnique("free" + uid(), taken));

		String role = role(null).getName();
		assertFalse(memberRoleService.isRoleNameUnique(role, "other"));
		assertTrue(memberRoleService.isRoleNameUnique(role, role));
		// For role names, a null new name counts as unique.
		assertTrue(memberRoleService.isRoleNameUnique(null, role));
		assertTrue(memberRoleService.isRoleNameUnique("free" + uid(), role));
	}

	@Test
	void onlineUsersPageListsTheUsersOfTheNames() throws Exception {
		AdminUser admin = register(), other = register();
		register();
		// A page of size 10 over the names of two of the three registered users; the total count
		// shows the third user is not included.
		Page<MemberUser> page = memberUserService.getOnLineUser(new Page<MemberUser>(10),
				Arrays.asList(admin.getUserName(), other.getUserName()), ListPropertyFilter.getInstance());
		assertEquals(2, page.getTotalCount());
		assertEquals(set(admin.getId(), other.getId()), ids(page.getResult()));
		// With an empty name list and no filter, the call returns null rather than an empty page.
		assertNull(memberUserService.getOnLineUser(new Page<MemberUser>(10), Collections.emptyList()));
	}

	@Test
	void passwordResetAndStartStopChangeTheUser() throws Exception {
		AdminUser admin = register();
		// Without the system property, reset sets the password to abc123.
		assertTrue(memberUserService.passwordReset(admin.getId()));
		assertEquals(md5("abc123"), memberUserService.findById(admin.getId()).getPassword());
		// Reset reads the new password from the system property named by RESET_PASSWORD_KEY. It is
		// cleared in finally so later tests get the default again.
		System.setProperty(AppInfo.RESET_PASSWORD_KEY, "xyz789");
		try {
			assertTrue(memberUserService.passwordReset(admin.getId()));
		} finally {
			System.clearProperty(AppInfo.RESET_PASSWORD_KEY);
		}
		assertEquals(md5("xyz789"), memberUserService.findById(admin.getId()).getPassword());
		assertTrue(memberUserService.startOrStopMemberUser(admin.getId(), false));
		assertFalse(memberUserService.findById(admin.getId()).getStatus());
		assertTrue(memberUserService.startOrStopMemberUser(admin.getId(), true));
		assertTrue(memberUserService.findById(admin.getId()).getStatus());
	}

	@Test
	void passwordResetAndStartStopRefuseWhatTheirCodeChecks() throws Exception {
		AdminUser stopped = register();
		// A stopped user cannot be reset, and stopping it a second time is refused.
		memberUserService.startOrStopMemberUser(stopped.getId(), false);
		assertThrows(BusinessException.class, () -> memberUserService.passwordReset(stopped.getId()));
		assertThrows(BusinessException.class, () -> memberUserService.startOrStopMemberUser(stopped.getId(), false));

		// Cases that must be refused: an unknown id, the admin of a deleted member, the admins of
		// disabled and cancelled members, and a normal user added to the deleted member
		// afterwards.
		AdminUser disabled = register();
		memberService.setMemberState(disabled.getMember().getId(), EMemberState.DISABLE);
		AdminUser cancelled = register();
		memberService.setMemberState(cancelled.getMember().getId(), EMemberState.CANCEL);
		AdminUser deleted = register();
		memberService.deleteById(deleted.getMember().getId());
		NormalUser ofDeleted = user(new NormalUser(), deleted);
		String flagged = deleted.getId();
		for (String id : new String[] { "no-such-user", flagged, disabled.getId(), cancelled.getId(), ofDeleted.getId() }) {
			assertThrows(BusinessException.class, () -> memberUserService.passwordReset(id));
			assertThrows(BusinessException.class, () -> memberUserService.startOrStopMemberUser(id, true));
		}
		// A user saved with no member is refused as well.
		NormalUser memberless = fill(new NormalUser(), "usr");
		memberUserService.save(memberless);
		assertThrows(BusinessException.class, () -> memberUserService.passwordReset(memberless.getId()));
		assertThrows(BusinessException.class, () -> memberUserService.startOrStopMemberUser(memberless.getId(), false));
		// The refused reset left the disabled member's admin with the original pw hash.
		assertEquals(md5("pw"), memberUserService.findById(disabled.getId()).getPassword());
	}

	@Test
	void effectiveRightsJoinOwnAndDeptRolesKeepingTheHighestCode() throws Exception {
		// The two roles rank the methods the opposite way. own has HAVE on list and ALL on edit;
		// deptRole has ALL on list and DEPT on edit.
		AclMethod[] m = aclMethods("list", "edit");
		MemberRole own = role(null), deptRole = role(null);
		memberRoleService.saveRole(own, null, null,
				rights(m[0].getId(), ERightCode.HAVE_PERMISSION, m[1].getId(), ERightCode.ALL_PERMISSION));
		memberRoleService.saveRole(deptRole, null, null,
				rights(m[0].getId(), ERightCode.ALL_PERMISSION, m[1].getId(), ERightCode.DEPT_PERMISSION));
		AdminUser admin = register();
		MemberDept dept = new MemberDept("d" + uid(), "权限部门", null);
		// deptRole is granted on a child dept of the admin's top dept.
		memberDeptService.saveDept(admin.getDept().getId(), dept, list(), list(deptRole.getId()));
		NormalUser user = user(new NormalUser(), admin, own.getId());
		// The user is moved into that child dept and saved again with own only. Its own role then
		// comes from the user, and deptRole comes from the dept.
		MemberUser moved = memberUserService.getUserById(user.getId());
		moved.setDept(dept);
		memberUserService.saveUser(moved, own.getId());

		// loadByLoginNameInLogin fills the for-right views that are read below.
		MemberUser loaded = memberUserService.loadByLoginNameInLogin(user.getUserName());
		assertEquals(set(own.getId(), deptRole.getId()), ids(loaded.getRolesForRight()));
		Map<String, IAcl> acls = loaded.getAclsForRight();
		// There is one acl per method, keyed by the method's class name followed by the method
		// name.
		assertEquals(2, acls.size());
		// For each key the higher code wins: ALL beats HAVE on list, and ALL beats DEPT on edit.
		assertEquals(ERightCode.ALL_PERMISSION, acls.get(m[0].getClassname() + "list").getRightCode());
		assertEquals(ERightCode.ALL_PERMISSION, acls.get(m[1].getClassname() + "edit").getRightCode());
		// Each key is lower in one of the roles; merging leaves the roles' own rights as they are.
		Map<String, Map<String, ERightCode>> kept = new HashMap<String, Map<String, ERightCode>>();
		for (MemberRole role : loaded.getRolesForRight())
			for (MemberAcl acl : role.getAcls())
				kept.computeIfAbsent(role.getId(), k -> new HashMap<String, ERightCode>()).put(acl.getAclMethodid(), acl.getRightCode());
		assertEquals(rights(m[0].getId(), ERightCode.HAVE_PERMISSION, m[1].getId(), ERightCode.ALL_PERMISSION), kept.get(own.getId()));
		assertEquals(rights(m[0].getId(), ERightCode.ALL_PERMISSION, m[1].getId(), ERightCode.DEPT_PERMISSION), kept.get(deptRole.getId()));
	}
}
