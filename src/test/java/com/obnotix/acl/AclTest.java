/*
 * Integration tests for controller scanning with AclTools and for the persisted access-control
 * service. Helpers store classes under random names so tests sharing the database do not see each
 * other's rows, grant a method to a fresh role inside a transaction, and reload grants by id. The
 * tests cover scan results, scan settings taken from system properties, re-init that keeps edited
 * settings while deleting vanished classes, methods and grants, the per-level lists, browsing,
 * saving and deletion.
 */
package com.obnotix.acl;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.acl.web.AclTestController;
import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.acl.service.impl.AclService;
import com.obnotix.common.acl.utils.AclTools;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.rbac.domain.Acl;
import com.obnotix.rbac.domain.Role;

import java.util.*;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;

/**
 * 访问控制：扫描控制器（A1），保存扫描结果（A2），拦截名单（A3），浏览（A4），编辑（A5），删除（A6）。
 */
class AclTest extends ContextTestSupport {

	/**
	 * Scanning WEB yields AclTestController and the package-private PlainController; the other
	 * classes in that package are left out.
	 */
	static final String WEB = "com.obnotix.acl.web", CONTROLLER = AclTestController.class.getName(),
			PLAIN = WEB + ".PlainController";

	@Autowired
	IAclService aclService;
	/**
	 * A container-managed EntityManager; the helpers call persist and find inside inTx
	 * transactions.
	 */
	@PersistenceContext
	EntityManager em;

	private static AclClass find(List<AclClass> classes, String fullname) {
		// Returns null when no class has that full name.
		return classes.stream().filter(c -> fullname.equals(c.getFullname())).findFirst().orElse(null);
	}

	private static Map<String, AclMethod> methods(AclClass c) {
		// toMap throws IllegalStateException if two methods share a name.
		return c.getAclMethods().stream().collect(Collectors.toMap(AclMethod::getName, m -> m));
	}

	/** 调用者构造的类：方法m0、m1…依次取给定的级别 */
	private AclClass stored(EAclLevel... levels) {
		// A random suffix keeps each stored class distinct across tests.
		String fullname = "test.acl.C" + UUID.randomUUID().toString().replace("-", "");
		AclClass c = new AclClass("类", fullname, "/c/");
		for (int i = 0; i < levels.length; i++) {
			// Method i gets name mi and URL /c/mi, so levels (WHITE, BLACK) give m0 WHITE and m1
			// BLACK.
			AclMethod m = new AclMethod(fullname, "m" + i, "/c/m" + i, true, "方法" + i);
			m.setLevel(levels[i]);
			c.addMethod(m);
		}
		aclService.initOne(c);
		// Reloads by id after the insert so the caller gets the persisted class with generated
		// method ids.
		return aclService.findById(aclService.query("SELECT c FROM AclClass c WHERE c.fullname = '" + fullname + "'").get(0).getId());
	}

	/** 给一个新角色授予该方法的访问权 */
	private String grant(AclMethod m) {
		return inTx(() -> {
			// Each grant gets its own uniquely named role.
			Role role = new Role("acl-" + UUID.randomUUID().toString().substring(0, 8), "", "", 0);
			em.persist(role);
			// Grants full permission on the method, linked by method id, class name and method
			// name.
			Acl acl = new Acl(role, m.getId(), m.getClassname(), m.getName(), true, ERightCode.ALL_PERMISSION);
			em.persist(acl);
			return acl.getId();
		});
	}

	private Acl acl(String id) {
		// Returns null once the grant has been deleted.
		return inTx(() -> em.find(Acl.class, id));
	}

	@Test
	void scanFindsControllersWithTheirMappedMethods() throws Exception {
		List<AclClass> classes = AclTools.getAclClasss(WEB);
		// Only two classes qualify; NotAController, EmptyController and AbstractController are
		// excluded.
		assertEquals(2, classes.size());
		AclClass c = find(classes, CONTROLLER);
		assertEquals("测试子系统", c.getSubsystem());
		assertEquals("测试控制器", c.getName());
		assertEquals("/acltest/", c.getUrl());
		Map<String, AclMethod> m = methods(c);
		// helper has no mapping, so only the four mapped methods are listed.
		assertEquals(Set.of("list", "view", "remove", "export"), m.keySet());
		assertEquals("/acltest/list", m.get("list").getUrl());
		// export has no value, so its URL is the class URL followed by the method name.
		assertEquals("/acltest/export", m.get("export").getUrl());
		assertEquals(EAclLevel.WHITE, m.get("list").getLevel());
		// Without aclLevel a method falls back to RESTRICTE, and without a description it gets the
		// text "no description".
		assertEquals(EAclLevel.RESTRICTE, m.get("export").getLevel());
		assertEquals("no description", m.get("export").getDescription());
		// view's annotation sets no single flag, yet the scanned method comes back single.
		assertTrue(m.get("view").getSingle());

		AclClass plain = find(classes, PLAIN);
		assertEquals("运营平台", plain.getSubsystem());
		assertEquals("no description", plain.getName());
		// Without a class URL, the method URL is just the mapping value with no slash added.
		assertEquals("open", methods(plain).get("open").getUrl());
	}

	@Test
	void scanReadsItsSettingsAndRejectsARepeatedMethodName() throws Exception {
		// Properties are read on each call, so they are set only for this block and cleared in
		// finally.
		System.setProperty("acl.default.scan.package", WEB);
		System.setProperty("acl.default.action.class", PLAIN + ",no.such.Clazz");
		try {
			List<AclClass> classes = AclTools.getAclClasss();
			assertEquals(3, classes.size());
			// The listed PlainController comes first, ahead of the scanned classes.
			assertEquals(PLAIN, classes.get(0).getFullname());
		} finally {
			System.clearProperty("acl.default.scan.package");
			System.clearProperty("acl.default.action.class");
		}
		// With the properties cleared, the no-argument scan finds nothing.
		assertTrue(AclTools.getAclClasss().isEmpty());
		// The two mapped methods named find make the scan fail with BusinessException.
		assertThrows(BusinessException.class, () -> AclTools.getAclClasss("com.obnotix.acl.dup"));
	}

	@Test
	void initStoresTheScanKeepsStoredSettingsAndDeletesWhatIsNoLongerScanned() throws Exception {
		// A stored class missing from the scan, with a grant, so the test can check that init
		// deletes both.
		AclClass old = stored(EAclLevel.RESTRICTE);
		String oldGrant = grant(old.getAclMethods().iterator().next());
		// PlainController没有类上的映射，以空url保存
		List<AclClass> scan = AclTools.getAclClasss(WEB);
		// init returns true for a scan list; null returns false, as checked at the end.
		assertTrue(aclService.init(scan));
		assertEquals("", find(aclService.findAll(), PLAIN).getUrl());
		assertNull(aclService.findById(old.getId()));
		assertNull(acl(oldGrant));
		AclClass c = find(aclService.findAll(), CONTROLLER);
		Map<String, AclMethod> m = methods(c);
		assertEquals(4, m.size());
		// On first storing, view takes the SESSION level from its annotation.
		assertEquals(EAclLevel.SESSION, m.get("view").getLevel());

		// Edits levels, single flags and descriptions of view and export, each keyed by method id.
		aclService.save(c, Map.of(m.get("view").getId(), EAclLevel.BLACK, m.get("export").getId(), EAclLevel.WHITE),
				Map.of(m.get("view").getId(), false, m.get("export").getId(), true),
				Map.of(m.get("view").getId(), "自定义", m.get("export").getId(), "导出"));
		String removeGrant = grant(m.get("remove"));

		scan = AclTools.getAclClasss(WEB);
		// Drops remove from the second scan so that method is no longer present.
		find(scan, CONTROLLER).getAclMethods().removeIf(x -> "remove".equals(x.getName()));
		assertTrue(aclService.init(scan));

		m = methods(find(aclService.findAll(), CONTROLLER));
		assertEquals(Set.of("list", "view", "export"), m.keySet());
		// Re-init keeps the stored BLACK level and false single flag rather than the annotation's
		// values.
		assertEquals(EAclLevel.BLACK, m.get("view").getLevel());
		assertFalse(m.get("view").getSingle());
		// Annotation descriptions win on re-init: view returns to its annotated text, while
		// export, which has none, keeps the saved one.
		assertEquals("查看", m.get("view").getDescription());
		assertEquals("导出", m.get("export").getDescription());
		// The grant on the dropped method is deleted along with it.
		assertNull(acl(removeGrant));
		assertFalse(aclService.init(null));
	}

	@Test
	void interceptionListsByLevel() {
		// One method per level; m3 is RESTRICTE.
		AclClass c = stored(EAclLevel.WHITE, EAclLevel.SESSION, EAclLevel.BLACK, EAclLevel.RESTRICTE);
		String key = c.getFullname() + ".m";
		assertTrue(aclService.getWhiteList().containsKey(key + 0));
		assertTrue(aclService.getSessionList().containsKey(key + 1));
		assertTrue(aclService.getBlackList().containsKey(key + 2));
		for (Map<String, String> list : List.of(aclService.getWhiteList(), aclService.getSessionList(), aclService.getBlackList()))
			assertEquals(1, list.keySet().stream().filter(k -> k.startsWith(key)).count());
	}

	@Test
	void classesAndMethodsAreBrowsed() {
		AclClass c = stored(EAclLevel.WHITE, EAclLevel.BLACK);
		assertEquals(2, find(aclService.findAll(), c.getFullname()).getAclMethods().size());
		// Unknown ids return null rather than throwing.
		assertNull(aclService.findById("no-such-id"));
		AclMethod m0 = methods(c).get("m0");
		assertTrue(aclService.getAllAclMethods().stream().anyMatch(m -> m.getId().equals(m0.getId())));
		assertEquals("/c/m0", aclService.getAclMethodByid(m0.getId()).getUrl());
		assertNull(aclService.getAclMethodByid("no-such-id"));
	}

	@Test
	void savingAClassSetsItsMethodsAndCopiesSingleToGrants() {
		AclClass c = stored(EAclLevel.WHITE, EAclLevel.WHITE);
		Map<String, AclMethod> m = methods(c);
		// m0 is granted before saving so the save's effect on an existing grant can be checked.
		String m0 = m.get("m0").getId(), grant = grant(m.get("m0"));
		c.setName("改名");
		// The maps name only m0, so m1 keeps its WHITE level.
		aclService.save(c, Map.of(m0, EAclLevel.BLACK), Map.of(m0, false), Map.of(m0, "新说明"));

		AclClass saved = aclService.findById(c.getId());
		assertEquals("改名", saved.getName());
		AclMethod method = methods(saved).get("m0");
		assertEquals(EAclLevel.BLACK, method.getLevel());
		assertFalse(method.getSingle());
		assertEquals("新说明", method.getDescription());
		assertEquals(EAclLevel.WHITE, methods(saved).get("m1").getLevel());
		// The method's new single flag is copied onto its existing grant.
		assertFalse(acl(grant).isSingle());
		// The new BLACK level appears in the black list right after saving.
		assertTrue(aclService.getBlackList().containsKey(c.getFullname() + ".m0"));
	}

	@Test
	void deletingAClassDeletesItsMethodsAndTheirGrants() {
		AclClass c = stored(EAclLevel.RESTRICTE, EAclLevel.BLACK);
		AclClass other = stored(EAclLevel.RESTRICTE);
		String grant = grant(methods(c).get("m0")), kept = grant(other.getAclMethods().iterator().next());
		// deleteById is called on the bean behind the Spring proxy, inside the transaction that
		// inTx opens.
		AclService target = AopTestUtils.getTargetObject(aclService);
		inTx(() -> {
			target.deleteById(c.getId());
			return null;
		});
		assertNull(aclService.findById(c.getId()));
		assertNull(aclService.getAclMethodByid(methods(c).get("m1").getId()));
		assertNull(acl(grant));
		// Grants on other classes survive.
		assertNotNull(acl(kept));
		// 未知id：不删授权；随后的delete(null)抛出IllegalArgumentException，事务回滚
		assertThrows(IllegalArgumentException.class, () -> inTx(() -> {
			target.deleteById("no-such-id");
			return null;
		}));
		// The rollback leaves the unrelated grant in place.
		assertNotNull(acl(kept));
	}
}
