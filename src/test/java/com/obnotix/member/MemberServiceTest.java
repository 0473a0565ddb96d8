/*
 * Checks the member lifecycle through the member service: registering a member together with its
 * admin user, certification, state changes that spread to the member's users, and deletion. Each
 * test registers fresh members through the shared register helper, which uses password pw. The
 * tests then read entities back through the member, user, dept and role services to see what a
 * call changed. Refusals are expected as BusinessException, usually followed by a check that
 * nothing was changed.
 */
package com.obnotix.member;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.entity.NormalUser;
import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.common.member.enums.EMemberType;
import com.obnotix.core.exception.BusinessException;

import org.junit.jupiter.api.Test;

/**
 * 会员：注册、审核认证、启用/停用/注销、删除（M1-M4）。
 */
class MemberServiceTest extends MemberTestSupport {

	@Test
	void registerCreatesMemberWithTopDeptOrdinaryRolesAndHashedPassword() throws Exception {
		// One role of each member type exists, so the test can show that registration attaches
		// ORDINARY-type roles and not CERTIFICATION ones.
		MemberRole ordinary = role(EMemberType.ORDINARY);
		MemberRole certified = role(EMemberType.CERTIFICATION);
		AdminUser admin = register();

		Member member = memberService.findById(admin.getMember().getId());
		assertEquals(EMemberType.ORDINARY, member.getType());
		assertEquals(EMemberState.ENABLE, member.getState());
		// Register copies the admin's user name into the member's full name, and the member's name
		// equals that full name.
		assertEquals(admin.getUserName(), member.getFullName());
		assertEquals(member.getFullName(), member.getName());
		assertEquals(admin.getTel(), member.getTel());
		assertEquals(admin.getEmail(), member.getEmail());
		// Register also creates a parentless top dept owned by the new member, and places the
		// admin in it.
		MemberDept top = memberDeptService.getDeptById(member.getTopDeptId());
		assertEquals(member.getId(), top.getMember().getId());
		assertNull(top.getParent());

		MemberUser stored = memberUserService.getUserById(admin.getId());
		assertTrue(stored instanceof AdminUser);
		// The stored password equals md5 of the plain pw that fill set, so register hashes it
		// before saving.
		assertEquals(md5("pw"), stored.getPassword());
		assertEquals(top.getId(), stored.getDept().getId());
		assertTrue(ids(stored.getRoles()).contains(ordinary.getId()));
		assertFalse(ids(stored.getRoles()).contains(certified.getId()));
	}

	@Test
	void registerRefusesTakenLoginNameFullNameTelAndEmail() throws Exception {
		AdminUser taken = register();
		// The member count is taken before the attempts and must be unchanged after all four
		// refusals, so no partial member is left behind.
		long members = memberService.getCount();

		// Four fresh candidates, each clashing on exactly one field: login name, member full name,
		// tel, or email.
		AdminUser[] same = new AdminUser[4];
		for (int i = 0; i < same.length; i++)
			same[i] = fill(new AdminUser(), "adm");
		same[0].setUserName(taken.getUserName());
		// The second candidate needs its own Member object to carry the clashing full name.
		same[1].setMember(new Member());
		same[1].getMember().setFullName(taken.getMember().getFullName());
		same[2].setTel(taken.getTel());
		same[3].setEmail(taken.getEmail());
		for (AdminUser candidate : same)
			assertThrows(BusinessException.class, () -> memberService.register(candidate));
		assertEquals(members, memberService.getCount());
	}

	@Test
	void certificationGivesTheAdministratorTheCertificationRoles() throws Exception {
		role(EMemberType.CERTIFICATION);
		AdminUser byId = register();
		AdminUser byMember = register();

		// certification accepts either a member id or a loaded Member; each form is checked once.
		assertTrue(memberService.certification(byId.getMember().getId()));
		assertTrue(memberService.certification(memberService.findById(byMember.getMember().getId())));
		for (AdminUser admin : new AdminUser[] { byId, byMember }) {
			assertEquals(EMemberType.CERTIFICATION, memberService.findById(admin.getMember().getId()).getType());
			// After certification the admin's roles are exactly the CERTIFICATION-type roles, so
			// the ORDINARY roles from registration are gone.
			assertEquals(ids(memberRoleService.getRolesByMemberType(EMemberType.CERTIFICATION)),
					ids(memberUserService.getUserById(admin.getId()).getRoles()));
		}
	}

	@Test
	void certificationRefusesEachStateItChecks() throws Exception {
		assertThrows(BusinessException.class, () -> memberService.certification("no-such-member"));

		// One member per refused case: cancelled, disabled, already certified, admin user stopped,
		// and a member saved directly rather than registered, so it has no admin user at all.
		AdminUser cancelled = register();
		memberService.setMemberState(cancelled.getMember().getId(), EMemberState.CANCEL);
		AdminUser disabled = register();
		memberService.setMemberState(disabled.getMember().getId(), EMemberState.DISABLE);
		AdminUser certified = register();
		memberService.certification(certified.getMember().getId());
		AdminUser adminDisabled = register();
		memberUserService.startOrStopMemberUser(adminDisabled.getId(), false);
		Member withoutAdmin = new Member();
		withoutAdmin.setFullName("无管理员" + uid());
		memberService.save(withoutAdmin);

		for (String id : new String[] { cancelled.getMember().getId(), disabled.getMember().getId(),
				certified.getMember().getId(), adminDisabled.getMember().getId(), withoutAdmin.getId() })
			assertThrows(BusinessException.class, () -> memberService.certification(id));
		// The Member-object form refuses the disabled member too.
		assertThrows(BusinessException.class,
				() -> memberService.certification(memberService.findById(disabled.getMember().getId())));
		// The refused call for the member whose admin is stopped leaves its type at ORDINARY.
		assertEquals(EMemberType.ORDINARY, memberService.findById(adminDisabled.getMember().getId()).getType());
	}

	@Test
	void memberStateReachesItsUsers() throws Exception {
		AdminUser admin = register();
		NormalUser normal = user(new NormalUser(), admin);
		String memberId = admin.getMember().getId();

		// Disabling the member stops each of its users, both the admin and the normal user.
		assertTrue(memberService.setMemberState(memberId, EMemberState.DISABLE));
		assertEquals(EMemberState.DISABLE, memberService.findById(memberId).getState());
		assertFalse(memberUserService.findById(admin.getId()).getStatus());
		assertFalse(memberUserService.findById(normal.getId()).getStatus());

		// Enabling again restarts only the admin; the normal user stays stopped.
		assertTrue(memberService.setMemberState(memberId, EMemberState.ENABLE));
		assertTrue(memberUserService.findById(admin.getId()).getStatus());
		assertFalse(memberUserService.findById(normal.getId()).getStatus());

		// Cancelling flags both users as deleted and leaves them stopped.
		assertTrue(memberService.setMemberState(memberId, EMemberState.CANCEL));
		assertEquals(EMemberState.CANCEL, memberService.findById(memberId).getState());
		for (MemberUser u : memberUserService.getUserByIds(admin.getId(), normal.getId())) {
			assertTrue(u.isDeleteStatus());
			assertFalse(u.getStatus());
		}
	}

	@Test
	void memberStateRefusesMissingCancelledAndUnchangedMembers() throws Exception {
		// Three refusals: an unknown id, setting the state a member already has (a fresh member is
		// ENABLE), and any change after CANCEL.
		assertThrows(BusinessException.class, () -> memberService.setMemberState("no-such-member", EMemberState.DISABLE));
		AdminUser admin = register();
		String memberId = admin.getMember().getId();
		assertThrows(BusinessException.class, () -> memberService.setMemberState(memberId, EMemberState.ENABLE));
		memberService.setMemberState(memberId, EMemberState.CANCEL);
		assertThrows(BusinessException.class, () -> memberService.setMemberState(memberId, EMemberState.ENABLE));
		// The admin stays stopped after the refused re-enable.
		assertFalse(memberUserService.findById(admin.getId()).getStatus());
	}

	@Test
	void deleteMemberUnlinksAndFlagsItsDeptsAndUsers() throws Exception {
		// The setup gives the member a role on a normal user, a child dept holding that role, and
		// a favourite for the user, so deleteById has each kind of link to clear.
		MemberRole role = role(null);
		AdminUser admin = register();
		NormalUser normal = user(new NormalUser(), admin, role.getId());
		MemberDept child = new MemberDept("c" + uid(), "分部", null);
		memberDeptService.saveDept(admin.getDept().getId(), child, list(), list(role.getId()));
		String favourite = resource(null, "02").getId();
		memberUserService.addPersonFav(normal.getUserName(), favourite);

		memberService.deleteById(admin.getMember().getId());

		// Deletion only flags the member: findById still returns it.
		assertTrue(memberService.findById(admin.getMember().getId()).isDeleteStatus());
		for (MemberUser u : memberUserService.getUserByIds(admin.getId(), normal.getId())) {
			assertTrue(u.isDeleteStatus());
			assertTrue(u.getRoles().isEmpty());
		}
		// The user's favourites are cleared as part of the member deletion.
		assertTrue(memberUserService.queryPerFavByUserName(normal.getUserName()).isEmpty());
		// The top dept and the child dept are both flagged as deleted, and both lose their roles.
		for (String id : new String[] { admin.getDept().getId(), child.getId() }) {
			MemberDept d = memberDeptService.getDeptById(id);
			assertTrue(d.isDeleteStatus());
			assertTrue(d.getRoles().isEmpty());
		}
	}
}
