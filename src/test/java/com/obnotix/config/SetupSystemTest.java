/*
 * Tests the setup service. The init steps leave filled tables alone, and clearAllData empties RBAC
 * and dictionary tables but keeps the system config. init then reseeds a fixed data set, and
 * bakRbac and bakDict write XML backups that DefaultXmlParser reads back. Tests that clear data
 * restore it in finally blocks, so tests that run later still find the seeded root user, roles and
 * resources. The backup test also changes the static AppInfo.__WORK_PATH and restores it before it
 * ends.
 */
package com.obnotix.config;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.common.config.service.ISystemConfigService;
import com.obnotix.common.config.service.impl.SetupSystemService;
import com.obnotix.common.dict.domain.*;
import com.obnotix.common.dict.service.*;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.exception.BaseException;
import com.obnotix.rbac.domain.*;
import com.obnotix.rbac.interfaces.*;
import com.obnotix.utils.DefaultXmlParser;
import com.obnotix.utils.security.MD5;

import java.io.File;
import java.util.*;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;

/**
 * 首次运行初始化、清空和备份（C4-C6）。
 */
class SetupSystemTest extends ContextTestSupport {

	@Autowired
	ISystemConfigService systemConfigService;
	@Autowired
	IUserService userService;
	@Autowired
	IRoleService roleService;
	@Autowired
	IResourceService resourceService;
	@Autowired
	IAuthorityService authorityService;
	@Autowired
	IDeptService deptService;
	@Autowired
	IDictGAService dictGAService;
	@Autowired
	IDictGBService dictGBService;
	@Autowired
	IDictZDYService dictZDYService;
	@Autowired
	IDictConfigService dictConfigService;
	@Autowired
	IDataDictService dataDictService;
	@PersistenceContext
	EntityManager em;

	@Test
	void initSkipsFilledPartsAndSeedsNothingTwice() {
		Long config = systemConfigService.getSystemCofig().getId();
		long users = userService.getCount(),
				resources = resourceService.getCount();
		// A GA entry is saved first so the GA table is filled even on a new database; initDict
		// must then add nothing to it.
		DictGA own = new DictGA();
		own.setZDLB("GA_SETUP");
		own.setDM("9");
		own.setMC("x");
		dictGAService.save(own);
		long gas = dictGAService.getCount(), gbs = dictGBService.getCount();

		// All three init steps run over existing data, and each count taken above must be
		// unchanged afterwards.
		setupSystemService.initConfig();
		setupSystemService.initRbac();
		setupSystemService.initDict();

		assertEquals(config, systemConfigService.getSystemCofig().getId());
		assertEquals(users, userService.getCount());
		assertEquals(resources, resourceService.getCount());
		assertEquals(gas, dictGAService.getCount());
		assertEquals(gbs, dictGBService.getCount());
	}

	@Test
	void clearAllDataEmptiesRbacAndDictionariesAndInitSeedsThemAgainFromTheFiles() {
		String granted = roleService.findAll().get(0).getId();
		// inTx runs the lambda in a transaction, which em.persist needs. The lambda returns null
		// because it has no result.
		inTx(() -> {
			em.persist(new Acl(em.find(Role.class, granted), "m", "com.obnotix.setup.Test", "clear", true, ERightCode.HAVE_PERMISSION));
			return null;
		});
		try {
			setupSystemService.clearAllData();
			for (long count : new long[] { userService.getCount(), roleService.getCount(),
					resourceService.getCount(), authorityService.getCount(), deptService.getCount(),
					dictGAService.getCount(), dictGBService.getCount(),
					dictZDYService.getCount(), dictConfigService.getCount(), dataDictService.getCount() })
				assertEquals(0, count);
			assertNotNull(systemConfigService.getSystemCofig());
		} finally {
			// init in finally reseeds even when an assertion above fails.
			setupSystemService.init();
		}

		assertEquals(2, roleService.getCount());
		assertEquals(7, resourceService.getCount());
		assertEquals(4, authorityService.getCount());
		assertEquals(3, deptService.getCount());
		assertEquals(2, dictGAService.getCount());
		assertEquals(3, dictGBService.getCount());
		assertEquals(2, dictZDYService.getCount());
		assertEquals(Integer.class, dataDictService.findAll().get(0).getValueType());
		// Navigation from root to its dept, roles and their resources and authorities runs inside
		// inTx so the associations load within one transaction.
		inTx(() -> {
			User root = userService.loadByLoginName("root");
			// The seeded password is stored as the MD5 digest of "123", not as plain text.
			assertEquals(new MD5().getMD5ofStr("123"), root.getPassword());
			assertEquals("你的公司名称", root.getDept().getName());
			assertEquals(1, root.getRoles().size());
			Role role = root.getRoles().iterator().next();
			assertEquals("超级管理员", role.getName());
			assertEquals(7, role.getResources().size());
			assertEquals(4, role.getAuthoritys().size());
			return null;
		});
	}

	@Test
	void initRbacBenGivesEachResourceItsCategoryAndUrlPattern() {
		// initRbacBen is called on the unproxied target from AopTestUtils rather than through the
		// setupSystemService proxy.
		SetupSystemService target = AopTestUtils.getTargetObject(setupSystemService);
		// The RBAC tables are cleared first so initRbacBen seeds empty tables; finally clears them
		// again and reruns initRbac to restore the normal seed.
		setupSystemService.clearRbacData();
		try {
			target.initRbacBen();
			Resource role = resourceService.findAll().stream().filter(r -> "角色信息".equals(r.getName())).findFirst().get();
			assertEquals("F", role.getCategory());
			assertEquals("URL", role.getResType());
			assertEquals("/rbac/role*", role.getResString());
		} finally {
			setupSystemService.clearRbacData();
			setupSystemService.initRbac();
		}
	}

	@Test
	void backupsAreWrittenUnderWorkPathAndReadBackByTheParser() throws Exception {
		// Backups go to the data folder under the work path. The names present before are recorded
		// so newFile can pick out the new files.
		File dir = new File(AppInfo.__WORK_PATH, "data");
		Set<String> before = new HashSet<String>(Arrays.asList(dir.list()));
		setupSystemService.bakRbac();
		setupSystemService.bakDict();
		File sys = newFile(dir, before, "sys-data_"), dict = newFile(dir, before, "dict-data_");
		try {
			DefaultXmlParser parser = new DefaultXmlParser();
			parser.setXmlFile(sys.getPath());
			// System tables sit directly under dataset, while the dictionary backup below nests
			// its tables under dataset/dictdata.
			parser.setRootName("//dataset");
			SystemConfig sc = (SystemConfig) parser.getObject("SYSTEM_CONFIG", SystemConfig.class);
			assertEquals(systemConfigService.getSystemCofig().getSystemName(), sc.getSystemName());
			List<User> users = parser.getObjects("RBAC_USER", User.class);
			assertEquals(userService.getCount(), users.size());
			User root = users.stream().filter(u -> "root".equals(u.getUserName())).findFirst().get();
			assertEquals(new MD5().getMD5ofStr("123"), root.getPassword());
			// The parsed root user carries no dept object, although root has one in the database.
			assertNull(root.getDept());
			assertEquals(roleService.getCount(), parser.getObjects("RBAC_ROLE", Role.class).size());
			// getTreeObjects links each parsed resource to its parent, which the child check below
			// relies on.
			List<Resource> resources = parser.getTreeObjects("RBAC_RESOURCE", Resource.class);
			assertEquals(resourceService.getCount(), resources.size());
			Resource child = resources.stream().filter(r -> "用户信息".equals(r.getName())).findFirst().get();
			assertEquals("角色授权管理", child.getParent().getName());

			parser = new DefaultXmlParser();
			parser.setXmlFile(dict.getPath());
			parser.setRootName("//dataset/dictdata");
			List<DictGB> gbs = parser.getObjects("DICT_GB", DictGB.class);
			assertEquals(dictGBService.getCount(), gbs.size());
			assertTrue(gbs.stream().anyMatch(g -> "GB_XZQH".equals(g.getZDLB()) && "110100".equals(g.getDM())
					&& "110000".equals(g.getPARENT_DM())));
			assertEquals(dataDictService.getCount(), parser.getObjects("DATA_DICT", DataItem.class).size());
		} finally {
			// Both backup files are deleted in finally so repeated runs do not pile them up.
			sys.delete();
			dict.delete();
		}

		// 目录不存在：抛给调用者
		String workPath = AppInfo.__WORK_PATH;
		// The work path now points at a directory that does not exist; bakDict must throw
		// BaseException and must not create it.
		AppInfo.__WORK_PATH = workPath + "missing-" + UUID.randomUUID() + File.separator;
		try {
			assertThrows(BaseException.class, () -> setupSystemService.bakDict());
			assertFalse(new File(AppInfo.__WORK_PATH).exists());
		} finally {
			// The static work path is shared by the whole test context, so it is put back even if
			// an assertion fails.
			AppInfo.__WORK_PATH = workPath;
		}
	}

	/**
	 * Returns the first file in dir whose name starts with prefix, ends in .xml and was absent
	 * from before. fail always throws, so the last return never yields a value.
	 */
	private static File newFile(File dir, Set<String> before, String prefix) {
		for (String name : dir.list())
			if (name.startsWith(prefix) && name.endsWith(".xml") && !before.contains(name))
				return new File(dir, name);
		return fail("没有新的备份文件：" + prefix);
	}
}
