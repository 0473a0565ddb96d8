/*
 * Shared base for the member tests. It injects the member, acl and persistence services and
 * creates all data through them, never relying on preset rows. Every name, login, tel and email
 * gets a twelve-character random suffix from uid, so tests do not collide. The static helpers turn
 * varargs into the sets, maps and modifiable lists that the assertions and services take, and
 * count runs a JPQL count with positional parameters.
 */
package com.obnotix.member;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.member.entity.AdminUser;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.enums.EMemberType;
import com.obnotix.common.member.service.IMemberDeptService;
import com.obnotix.common.member.service.IMemberResourceService;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.common.member.service.IMemberService;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.utils.Collections3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 会员测试的公共数据：会员数据不预置，全部经服务创建，名称带随机后缀。
 */
abstract class MemberTestSupport extends ContextTestSupport {

	@Autowired
	IMemberService memberService;
	@Autowired
	IMemberUserService memberUserService;
	@Autowired
	IMemberRoleService memberRoleService;
	@Autowired
	IMemberDeptService memberDeptService;
	@Autowired
	IMemberResourceService memberResourceService;
	@Autowired
	IAclService aclService;
	@PersistenceContext
	EntityManager em;

	static String uid() {
		// Takes the first 12 hex characters of a random UUID after removing its dashes.
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	static Set<String> ids(Collection<?> entities) {
		// Collects each entity's id property into a set, so comparisons ignore order and
		// duplicates.
		return new HashSet<String>(Collections3.<String> extractToList(entities, "id"));
	}

	static Set<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}

	/** 方法id、授权码交替给出。 */
	static Map<String, ERightCode> rights(Object... idsAndCodes) {
		Map<String, ERightCode> rights = new HashMap<String, ERightCode>();
		// Reads arguments in pairs. An odd count throws ArrayIndexOutOfBoundsException on the last
		// id, a repeated id keeps the later code, and a wrong type fails the cast with
		// ClassCastException.
		for (int i = 0; i < idsAndCodes.length; i += 2)
			rights.put((String) idsAndCodes[i], (ERightCode) idsAndCodes[i + 1]);
		return rights;
	}

	/** 可修改的列表：被调用的代码会从中删除元素。 */
	static List<String> list(String... s) {
		return new ArrayList<String>(Arrays.asList(s));
	}

	/** 注册一个会员及其管理员用户，密码为pw。 */
	AdminUser register() throws BusinessException {
		return memberService.register(fill(new AdminUser(), "adm"));
	}

	static <U extends MemberUser> U fill(U u, String prefix) {
		// One suffix is shared by the user name, true name, tel and email, so each of those fields
		// is unique per call.
		String n = uid();
		u.setUserName(prefix + n);
		u.setTrueName("用户" + n);
		u.setPassword("pw");
		u.setTel("tel" + n);
		u.setEmail(n + "@obnotix.test");
		return u;
	}

	/** 会员下的又一个用户，在会员的顶级部门，带角色。 */
	<U extends MemberUser> U user(U u, AdminUser of, String... roleIds) {
		// fill returns the same object, so setMember applies to u. The user joins the admin's
		// member and top dept before saveUser stores it with the given roles.
		fill(u, "usr").setMember(of.getMember());
		u.setDept(of.getDept());
		memberUserService.saveUser(u, roleIds);
		return u;
	}

	MemberRole role(EMemberType type) {
		MemberRole r = new MemberRole("role" + uid(), "测试角色");
		r.setMemberType(type);
		memberRoleService.save(r);
		return r;
	}

	MemberResource resource(String parentId, String type, String... roleIds) {
		// Each resource is named res plus a suffix, and its execute object is /m/ followed by that
		// name; the type string is passed through unchanged.
		MemberResource r = new MemberResource(1, "res" + uid(), type, true, true, "member", null);
		r.setExecuteObject("/m/" + r.getName());
		return memberResourceService.saveResource(parentId, r, roleIds);
	}

	/** 一个受限的权限控制类及其方法，返回已保存的方法（按名称顺序）。 */
	AclMethod[] aclMethods(String... names) {
		// A fresh class name per call keeps each test's acl class and its methods apart from every
		// other test's.
		String fullname = "com.obnotix.test.Ctl" + uid();
		AclClass c = new AclClass("测试类", fullname, "/ctl");
		AclMethod[] methods = new AclMethod[names.length];
		for (int i = 0; i < names.length; i++)
			c.addMethod(methods[i] = new AclMethod(fullname, names[i], "/ctl/" + names[i], i == 0, names[i]));
		aclService.save(c);
		// The array holds the very objects added to the class, so anything that save sets on them
		// is visible to callers.
		return methods;
	}

	long count(String jpql, Object... params) {
		javax.persistence.Query q = em.createQuery(jpql);
		// JPQL positional parameters start at 1, hence i + 1.
		for (int i = 0; i < params.length; i++)
			q.setParameter(i + 1, params[i]);
		// The result is read through Number and widened to long.
		return ((Number) q.getSingleResult()).longValue();
	}
}
