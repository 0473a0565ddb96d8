/*
 * Seeds, clears and backs up the application's base data: the system configuration, role-based
 * access control records (roles, resources, authorities, departments, users) and five dictionary
 * tables. The init methods read XML datasets under AppInfo.__WORK_PATH/data. They save each record
 * through its own service, and only when the target store looks empty, so repeated calls leave
 * existing data in place. The clear methods run bulk deletes through the DAO's EntityManager. The
 * bak methods load everything and write it back as XML, using the element names the init methods
 * request, into a new timestamped file. initRbacBen builds a fixed sample RBAC set in code instead
 * of reading XML.
 */
package com.obnotix.common.config.service.impl;

import com.obnotix.common.config.dao.ISetupSystemDao;
import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.common.config.service.ISetupSystemService;
import com.obnotix.common.config.service.ISetupSystemServiceLocal;
import com.obnotix.common.config.service.ISystemConfigService;
import com.obnotix.common.dict.domain.DataItem;
import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.common.dict.service.IDataDictService;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.common.dict.service.IDictGBService;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;
import com.obnotix.rbac.domain.Acl;
import com.obnotix.rbac.domain.Authority;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IAuthorityService;
import com.obnotix.rbac.interfaces.IDeptService;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IRoleService;
import com.obnotix.rbac.interfaces.IUserService;
import com.obnotix.utils.DefaultXmlParser;
import com.obnotix.utils.Reflections;
import com.obnotix.utils.security.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Carries both Spring and EJB annotations so either container can manage it; in each case the
 * business methods run inside a container transaction.
 */
@Service
@Transactional
@Stateless
public class SetupSystemService implements ISetupSystemService, ISetupSystemServiceLocal {
	/**
	 * Shared java.util.logging logger, used only for info messages after each step.
	 */
	private static Logger log = Logger.getLogger(SetupSystemService.class.getName());

	@Autowired
	@EJB
	ISystemConfigService systemConfigService;

	@Autowired
	@EJB
	IResourceService resourceService;

	@Autowired
	@EJB
	IAuthorityService authorityService;

	@Autowired
	@EJB
	IRoleService roleService;

	@Autowired
	@EJB
	IDeptService deptService;

	@Autowired
	@EJB
	IUserService userService;

	@Autowired
	@EJB
	IDictConfigService dictConfigService;

	@Autowired
	@EJB
	IDictGAService dictGAService;

	@Autowired
	@EJB
	IDictGBService dictGBService;

	@Autowired
	@EJB
	IDictZDYService dictZDYService;

	@Autowired
	@EJB
	IDataDictService dataDictService;

	/**
	 * Used only for its EntityManager, which the clear methods use to run bulk deletes.
	 */
	@Autowired
	@EJB
	ISetupSystemDao setupSystemDao;

	@Override
	public void init() {
		// Each step checks its own emptiness, so a step that finds data already present skips its
		// work while the others still run.
		initConfig();
		initRbac();
		initDict();
	}


	@Override
	public void initConfig() {
		// A non-null config means seeding already ran; in that case the XML file is not opened at
		// all.
		if (systemConfigService.getSystemCofig() == null) {
			DefaultXmlParser parser = new DefaultXmlParser();
			// __WORK_PATH is joined directly to the relative path with no separator added, so it
			// has to end in one.
			parser.setXmlFile(AppInfo.__WORK_PATH + "data/sys-data.xml");
			parser.setRootName("//dataset");
			// One SYSTEM_CONFIG element under //dataset is mapped to a single SystemConfig and
			// saved as is.
			SystemConfig sc = (SystemConfig) parser.getObject("SYSTEM_CONFIG", SystemConfig.class);
			systemConfigService.saveSystemConfig(sc);
			log.info("系统配置已经成功初始化！");
		} else log.info("系统配置已经初始化过了！");
	}

	@Override
	public void initRbac() {
		// Seeding needs users, resources and roles all at zero; if any one of them has rows,
		// nothing is read or saved, departments and authorities included.
		if ((0 >= userService.getCount())
				&& (0 >= resourceService.getCount())
				&& (0 >= roleService.getCount())) {
			DefaultXmlParser parser = new DefaultXmlParser();
			parser.setXmlFile(AppInfo.__WORK_PATH + "data/sys-data.xml");
			parser.setRootName("//dataset");
			List<Role> roles = parser.getObjects("RBAC_ROLE", Role.class);
	        // Resources and departments use the tree reader, matching the nested elements
	        // buildTreeDict2Xml writes, while roles, authorities and users are read as flat lists.
	        List<Resource> resources = parser.getTreeObjects("RBAC_RESOURCE", Resource.class);
	        List<Authority> authoritys = parser.getObjects("RBAC_AUTHORITY", Authority.class);
	        List<Dept> depts = parser.getTreeObjects("RBAC_DEPT", Dept.class);
	        List<User> users = parser.getObjects("RBAC_USER", User.class);
	        
	        
			// Every role is granted every resource read, so 30 resources and 2 roles give 60
			// links; the roles are saved only after these links are added.
			for (Resource resource : resources) {
				resourceService.save(resource);
				for (Role role : roles) {
					role.addResource(resource);
				}
			}

			// Authorities follow the same pattern: each is saved, then linked to every role.
			for (Authority authority : authoritys) {
				authorityService.save(authority);
				for (Role role : roles) {
					role.addAuthority(authority);
				}
			}

			// Roles are saved after collecting all resource and authority links, so the links
			// point to rows saved above.
			for (Role role : roles) {
				roleService.save(role);
			}

			// Departments are saved before the users that reference them.
			for (Dept dept : depts) {
				deptService.save(dept);
			}

			for (User user : users) {
				// Every user gets the first department and the first role in list order; an empty
				// list just skips that link.
				if (depts.size() > 0) user.setDept(depts.get(0));
				if (roles.size() > 0) user.addRole(roles.get(0));
				// Both catch branches wrap the cause in a new BaseException with the same message,
				// so callers see one exception type; the loop stops at the first user that fails.
				try {
					// The password field is replaced by its MD5 hash; the plain password is not
					// stored. An empty or missing password is saved without hashing.
					if (StringUtils.isNotEmpty(user.getPassword())) {
						MD5 md5 = new MD5();
						user.setPassword(md5.getMD5ofStr(user.getPassword()));
					}
					userService.save(user);
				} catch (BaseException e) {
					throw new BaseException("初始化用户失败！", e);
				} catch (Exception e) {
					throw new BaseException("初始化用户失败！", e);
				}
			}
			log.info("RBAC初始化成功！");
		} else log.info("RBAC不需要初始化！");
	}

	@Override
	public void initDict() {
		// One parser serves all five tables. Its root //dataset/dictdata matches the dictdata
		// wrapper that bakDict writes.
		DefaultXmlParser parser = new DefaultXmlParser();
		parser.setXmlFile(AppInfo.__WORK_PATH + "data/dict-data.xml");
		parser.setRootName("//dataset/dictdata");
		// Unlike initRbac, each dictionary table is checked and filled on its own, so only the
		// empty tables in a partly filled set are seeded.
		if (dictGAService.getCount() == 0L) {
			List<DictGA> dictGAs = parser.getObjects("DICT_GA", DictGA.class);
			for (DictGA dict : dictGAs) {
				dictGAService.save(dict);
			}
		}

		if (dictGBService.getCount() == 0L) {
			List<DictGB> dictGBs = parser.getObjects("DICT_GB", DictGB.class);
			for (DictGB dict : dictGBs) {
				dictGBService.save(dict);
			}
		}

		if (dictZDYService.getCount() == 0L) {
			List<DictZDY> dictZDYs = parser.getObjects("DICT_ZDY", DictZDY.class);
			for (DictZDY dict : dictZDYs) {
				dictZDYService.save(dict);
			}
		}

		if (dictConfigService.getCount() == 0L) {
			List<DictConfig> dictConfigs = parser.getObjects("DICT_CONFIG", DictConfig.class);
			for (DictConfig dict : dictConfigs) {
				dictConfigService.save(dict);
			}
		}

		if (dataDictService.getCount() == 0L) {
			List<DataItem> dataItems = parser.getObjects("DATA_DICT", DataItem.class);
			for (DataItem dict : dataItems) {
				dataDictService.save(dict);
			}
		}
		// Logged even when every table already had rows and nothing was saved.
		log.info("数据字典初始化成功！");
	}


	@Override
	public void clearAllData() {
		// RBAC data is cleared first, then the dictionaries; each method runs its own statements.
		clearRbacData();
		clearDictData();
	}

	@Override
	public void clearRbacData() {
		// ACL grants point to roles, so they are deleted first. Link tables come first in this script,
		// then resources, authorities, roles and logs. Users and departments are last.
		setupSystemDao.getEntityManager().createQuery("DELETE FROM " + Acl.class.getSimpleName()).executeUpdate();
		// The whole script is sent as one native query string, so the database driver must accept
		// several semicolon-separated statements in a single call.
		String sql = "DELETE FROM T_PZ_RBAC_ROLE_RESOURCE;" +
				"DELETE FROM T_PZ_RBAC_ROLE_AUTHORITY;" +
				"DELETE FROM T_PZ_RBAC_USER_RESOURCE;" +
				"DELETE FROM T_PZ_RBAC_USER_ROLE;" +
				"DELETE FROM T_PZ_RBAC_DEPT_ROLE;" +
				"DELETE FROM T_PZ_RBAC_RESOURCE;" +
				"DELETE FROM T_PZ_RBAC_AUTHORITIES;" +
				"DELETE FROM T_PZ_RBAC_ROLE;" +
				"DELETE FROM T_RZ_Login_Log;" +
				"DELETE FROM T_RZ_Operation_Log;" +
				"DELETE FROM T_RZ_Exception_Log;" +
				"DELETE FROM t_rz_action_log;" +
				"DELETE FROM t_rz_datalog;" +
				"DELETE FROM T_PZ_RBAC_USER;" +
				"DELETE FROM T_PZ_RBAC_DEPT;";
		// The returned row count is ignored. A native bulk delete bypasses the persistence
		// context, so entities already loaded in this EntityManager stay there.
		setupSystemDao.getEntityManager().createNativeQuery(sql).executeUpdate();
		log.info("成功清除RBAC数据！");
	}

	@Override
	public void clearDictData() {
		// Covers the same five dictionary stores that initDict seeds, sent in one multi-statement
		// call.
		String sql = "DELETE FROM T_DICT_GA;" +
				"DELETE FROM T_DICT_GB;" +
				"DELETE FROM T_DICT_ZDY;" +
				"DELETE FROM T_DICT_CONFIG;" +
				"DELETE FROM T_DICT_dataDictItem;";
		setupSystemDao.getEntityManager().createNativeQuery(sql).executeUpdate();
		log.info("成功清除数据字典数据！");
	}

	@Override
	public void bakRbac() throws Exception{
		// Wraps the single current SystemConfig in a list so buildDict2Xml can write it like any
		// other record set.
		List<SystemConfig> dictConfigs = new ArrayList<SystemConfig>();
		dictConfigs.add(systemConfigService.getSystemCofig());

		// Only root resources are fetched. buildTreeDict2Xml reaches the rest through getChildren,
		// so each node is written once, nested under its parent; departments at the next query
		// work the same way.
		List<Resource> resources = resourceService
				.query("SELECT e FROM Resource e WHERE e.parent is null");
		List<Role> roles = roleService.findAll();
		List<Authority> authoritys = authorityService.findAll();
		List<User> users = userService.findAll();
		List<Dept> depts = deptService.query("SELECT e FROM Dept e WHERE e.parent is null");

		// The whole document is built in memory and then written in one call.
		StringBuffer sb = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n");
		sb.append("<dataset>\n");

		buildDict2Xml(SystemConfig.class, "SYSTEM_CONFIG", dictConfigs, sb);

		buildDict2Xml(Role.class, "RBAC_ROLE", roles, sb);
		buildDict2Xml(Authority.class, "RBAC_AUTHORITY", authoritys, sb);
		buildDict2Xml(User.class, "RBAC_USER", users, sb);

		// Departments and resources are written as nested elements; the other sections are flat,
		// one element per row.
		buildTreeDict2Xml(Dept.class, "RBAC_DEPT", depts, sb);
		buildTreeDict2Xml(Resource.class, "RBAC_RESOURCE", resources,sb);

		sb.append("</dataset>\n");
		// The name takes the form sys-data_yyyyMMdd'T'HH-mm-ss-SSS.xml, so each backup goes to a
		// new file and the sys-data.xml that initRbac reads is not overwritten.
		writeFile(AppInfo.__WORK_PATH + "/data/sys-data" + currentTimestamp() + ".xml", sb.toString());
		log.info("成功备份RBAC数据！");
	}

	@Override
	public void bakDict() throws  Exception {
		// Every row of each dictionary is loaded at once before anything is written.
		List<DictGA> dictGAs = dictGAService.findAll();
		List<DictGB> dictGBs = dictGBService.findAll();
		List<DictZDY> dictZDYs = dictZDYService.findAll();
		List<DictConfig> dictConfigs = dictConfigService.findAll();
		List<DataItem> dataItems = dataDictService.findAll();

		StringBuffer sb = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n");
		sb.append("<dataset>\n");
		// This wrapper gives the //dataset/dictdata path that initDict uses as its root.
		sb.append("  <dictdata>\n");
		buildDict2Xml(DictGA.class, "DICT_GA", dictGAs, sb);

		buildDict2Xml(DictGB.class, "DICT_GB", dictGBs, sb);

		buildDict2Xml(DictZDY.class, "DICT_ZDY", dictZDYs, sb);

		buildDict2Xml(DictConfig.class, "DICT_CONFIG", dictConfigs, sb);

		buildDict2Xml(DataItem.class, "DATA_DICT", dataItems, sb);
		sb.append("  </dictdata>\n");
		sb.append("</dataset>\n");
        
        // Uses the same timestamp naming, so the dict-data.xml read by initDict stays untouched.
        writeFile(AppInfo.__WORK_PATH + "/data/dict-data" + currentTimestamp() + ".xml", sb.toString());
		log.info("成功备份数据字典数据！");
	}
	
	/**
	 * Builds a fixed sample set in code: two roles, a resource tree of 33 nodes, 17 authorities
	 * and six departments. Both roles get every leaf resource and every authority. One user with
	 * the second role and the root department is then saved.
	 */
	public void initRbacBen() {
		Role role1 = new Role("AnonymousRole", "系统内置角色", "", 0);
		role1.setStatus(true);

		Role role2 = new Role("超级管理员", "具有系统最高权限", "", 0);
		role2.setStatus(true);

		List<Resource> resources = new ArrayList<Resource>();
		Resource resource1 = new Resource(1, "系统管理", "01", true, true, "M", new Resource());
		
		Resource resource1_1 = new Resource(1, "系统环境配置", "common/system/system-config.action", "02", true, true, "F", "URL", "/common/system/system-config*", resource1);
		
		Resource resource1_2 = new Resource(2, "角色授权管理", "05", true, true, "M", resource1);
		Resource resource1_2_1 = new Resource(1, "用户信息", "rbac/user.action", "02", true, true, "F", "URL", "/rbac/user*", resource1_2);
		Resource resource1_2_2 = new Resource(2, "角色信息", "rbac/role.action", "02", true, true, "F", "URL", "/rbac/role*", resource1_2);
		Resource resource1_2_3 = new Resource(3, "资源信息", "rbac/resource/index.action", "02", true, true, "F", "URL", "/rbac/resource/index*", resource1_2);
		Resource resource1_2_4 = new Resource(4, "组织结构", "rbac/dept/index.action", "02", true, true, "F", "URL", "/rbac/dept/index*", resource1_2);
		Resource resource1_2_5 = new Resource(5, "权限信息", "rbac/authority.action", "02", true, true, "F", "URL", "/rbac/authority*", resource1_2);

		Resource resource1_3 = new Resource(3, "世纪桥平台管理", "05", true, true, "M", resource1);
		Resource resource1_3_1 = new Resource(1, "工程信息", "common/misd/project.action", "02", true, true, "F", "URL", "/common/misd/project*", resource1_3);
		Resource resource1_3_2 = new Resource(2, "工程部署", "common/misd/deployMisd.action", "02", true, true, "F", "URL", "/common/misd/deployMisd*", resource1_3);
		Resource resource1_3_3 = new Resource(3, "正在运行的工程", "common/misd/onlinePrj.action", "02", true, true, "F", "URL", "/common/misd/onlinePrj*", resource1_3);
		Resource resource1_3_4 = new Resource(4, "在线用户", "common/misd/onlineUser.action", "02", true, true, "F", "URL", "/common/misd/onlineUser*", resource1_3);
		Resource resource1_3_5 = new Resource(5, "查看调试日志", "common/misd/misd!debugLog.action", "02", true, true, "F", "URL", "/common/misd/misd!debugLog*", resource1_3);
		Resource resource1_3_6 = new Resource(6, "查看错误日志", "common/misd/misd!errorLog.action", "02", true, true, "F", "URL", "/common/misd/misd!errorLog*", resource1_3);
		Resource resource1_3_7 = new Resource(7, "清空调试日志", "common/misd/misd!emptyDebugLog.action", "02", true, true, "F", "URL", "/common/misd/misd!emptyDebugLog*", resource1_3);
		Resource resource1_3_8 = new Resource(8, "清空错误日志", "common/misd/misd!emptyErrorLog.action", "02", true, true, "F", "URL", "/common/misd/emptyErrorLog*", resource1_3);
		
		Resource resource1_4 = new Resource(4, "数据字典管理", "05", true, true, "M", resource1);
		Resource resource1_4_1 = new Resource(1, "业务相关联字典", "common/dict/dict-config.action", "02", true, true, "F", "URL", "/common/dict/dict-config*", resource1_4);
		Resource resource1_4_2 = new Resource(2, "国标", "common/dict/dict-gb.action", "02", true, true, "F", "URL", "/common/dict/dict-gb*", resource1_4);
		Resource resource1_4_3 = new Resource(3, "部标", "common/dict/dict-ga.action", "02", true, true, "F", "URL", "/common/dict/dict-ga*", resource1_4);
		Resource resource1_4_4 = new Resource(4, "自定义", "common/dict/dict-zdy.action", "02", true, true, "F", "URL", "/common/dict/dict-zdy*", resource1_4);

		Resource resource1_5  = new Resource(5, "上传文件管理", "common/uploadfile/list.action", "02", true, true, "F", "URL", "/common/uploadfile/list*", resource1);
		Resource resource1_6  = new Resource(6, "在线用户", "rbac/on-line-user.action", "02", true, true, "F", "URL", "/rbac/on-line-user*", resource1);

		Resource resource1_7 = new Resource(7, "门户网站管理", "01", true, true, "M", resource1);
		Resource resource1_7_1 = new Resource(1, "新闻发布管理", "05", true, true, "M", resource1_7);
		Resource resource1_7_1_1 = new Resource(1, "频道管理", "news/news-channel.action", "02", true, true, "F", "URL", "/news/news-channel*", resource1_7_1);
		Resource resource1_7_1_2 = new Resource(2, "新闻信息管理", "news/news.action", "02", true, true, "F", "URL", "/news/news*", resource1_7_1);
		Resource resource1_7_1_3 = new Resource(3, "缓冲所有新闻", "news/news!initAllNews.action", "02", true, true, "F", "URL", "/news/news!initAllNews*", resource1_7_1);


		Resource resource2 = new Resource(2, "测试功能", "01", true, true, "M",new Resource());
		Resource resource2_1 = new Resource(1, "FLASH图表", "report/flashchart/index.action", "02", true, true, "F", "URL", "/report/flashchart/index*", resource2);
		Resource resource2_2 = new Resource(2, "STRUTS字典测试", "demo/dict.action", "02", true, true, "F", "URL", "/demo/dict*", resource2);
		Resource resource2_3 = new Resource(3, "RFID测试", "rfid/rfidweb.action", "02", true, true, "F", "URL", "/rfid/rfidweb*", resource2);
		// Parents are added before their children, so saveNode below always meets a parent that
		// was saved earlier in the loop.
		resources.add(resource1);
		resources.add(resource1_1);
		resources.add(resource1_2);
		resources.add(resource1_2_1);
		resources.add(resource1_2_2);
		resources.add(resource1_2_3);
		resources.add(resource1_2_4);
		resources.add(resource1_2_5);
		resources.add(resource1_3);
		resources.add(resource1_3_1);
		resources.add(resource1_3_2);
		resources.add(resource1_3_3);
		resources.add(resource1_3_4);
		resources.add(resource1_3_5);
		resources.add(resource1_3_6);
		resources.add(resource1_3_7);
		resources.add(resource1_3_8);
		resources.add(resource1_4);
		resources.add(resource1_4_1);
		resources.add(resource1_4_2);
		resources.add(resource1_4_3);
		resources.add(resource1_4_4);
		resources.add(resource1_5);
		resources.add(resource1_6);
		resources.add(resource1_7);
		resources.add(resource1_7_1);
		resources.add(resource1_7_1_1);
		resources.add(resource1_7_1_2);
		resources.add(resource1_7_1_3);

		resources.add(resource2);
		resources.add(resource2_1);
		resources.add(resource2_2);
		resources.add(resource2_3);

		List<String> resourceIds = new ArrayList<String>();
		for (Resource resource : resources) {
			resourceService.saveNode(resource);
			// Only nodes whose isLeaf() is true are granted, so menu container entries are not
			// linked to the roles directly.
			if (resource.isLeaf()) {
				resourceIds.add(resource.getId());
				role1.addResource(resource);
				role2.addResource(resource);
			}
		}

		List<Authority> auths = new ArrayList<Authority>();
		Authority auth1 = new Authority("ADD_USER", "新增用户", "新增用户");
		Authority auth2 = new Authority("VIEW_USER", "查看用户", "查看用户");
		Authority auth3 = new Authority("MODIFY_USER", "修改用户", "修改用户");
		Authority auth4 = new Authority("DEL_USER", "删除用户", "删除用户");

		Authority auth5 = new Authority("ADD_ROLE", "新增角色", "新增角色");
		Authority auth6 = new Authority("VIEW_ROLE", "查看角色", "查看角色");
		Authority auth7 = new Authority("MODIFY_ROLE", "修改角色", "修改角色");
		Authority auth8 = new Authority("DEL_ROLE", "删除角色", "删除角色");

		Authority auth9 = new Authority("ADD_RESOURCE", "新增资源", "新增资源");
		Authority auth10 = new Authority("VIEW_RESOURCE", "查看资源", "查看资源");
		Authority auth11 = new Authority("MODIFY_RESOURCE", "修改资源", "修改资源");
		Authority auth12 = new Authority("DEL_RESOURCE", "删除资源", "删除资源");

		Authority auth13 = new Authority("ADD_AUTH", "新增权限", "新增权限");
		Authority auth14 = new Authority("VIEW_AUTH", "查看权限", "查看权限");
		Authority auth15 = new Authority("MODIFY_AUTH", "修改权限", "修改权限");
		Authority auth16 = new Authority("DEL_AUTH", "删除权限", "删除权限");

		Authority auth17 = new Authority("NOT_MODIFY_PWD", "不允许修改密码", "不允许修改密码");

		auths.add(auth1);
		auths.add(auth2);
		auths.add(auth3);
		auths.add(auth4);
		auths.add(auth5);
		auths.add(auth6);
		auths.add(auth7);
		auths.add(auth8);
		auths.add(auth9);
		auths.add(auth10);
		auths.add(auth11);
		auths.add(auth12);
		auths.add(auth13);
		auths.add(auth14);
		auths.add(auth15);
		auths.add(auth16);
		auths.add(auth17);

		List<String> authIds = new ArrayList<String>();
		for (Authority auth : auths) {
			// Every authority gets category F before saving, and both roles receive all 17.
			auth.setCategory("F");
			authorityService.save(auth);

			authIds.add(auth.getId());
			role1.addAuthority(auth);
			role2.addAuthority(auth);
		}

		// Roles are saved after all resource and authority links are in place.
		roleService.save(role1);
		roleService.save(role2);

		Dept dept1 = new Dept("01", "你的公司名称", "M", new Dept());
		Dept dept1_1 = new Dept("0101", "部门1", "M", dept1);
		Dept dept1_2 = new Dept("0102", "部门2", "M", dept1);
		Dept dept1_3 = new Dept("0103", "部门3", "M", dept1);
		Dept dept1_4 = new Dept("0104", "部门4", "M", dept1);
		Dept dept1_5 = new Dept("0105", "部门5", "M", dept1);


		// dept1 is saved first, because its five children point to it as parent.
		deptService.saveDept(dept1);
		deptService.saveDept(dept1_1);
		deptService.saveDept(dept1_2);
		deptService.saveDept(dept1_3);
		deptService.saveDept(dept1_4);
		deptService.saveDept(dept1_5);

		// The single user is linked to role2 only and to the root department dept1.
		User user = new User();
		user.setUserName("root");
		user.setTrueName("你的大名");
		user.setPassword("123");
		user.setStatus(true);
		user.addRole(role2);
		user.setDept(dept1);
		try {
			// The role ids come from the user itself, filled by addRole above; failures are
			// wrapped as in initRbac.
			userService.saveUser(user, user.getRoleIds());
		} catch (BaseException e) {
			throw new BaseException("初始化用户失败！", e);
		} catch (Exception e) {
			throw new BaseException("初始化用户失败！", e);
		}
	}
	
	/**
	 * Creates a new SimpleDateFormat on each call because the class is not thread-safe. At
	 * 14:05:09.123 the time part reads T14-05-09-123; hyphens replace colons so the text can go
	 * into a file name. The default time zone is used.
	 */
	public static String currentTimestamp() {
		SimpleDateFormat format = new SimpleDateFormat("_yyyyMMdd'T'HH-mm-ss-SSS");
        return format.format(new Date());
	}
	
	/**
	 * Writes one self-closing element per record, with each qualifying field as an attribute.
	 * Values are read through BeanUtils getters, so each field must have a matching getter, or
	 * NoSuchMethodException reaches the caller. An empty list writes nothing.
	 */
	private static <T> void buildDict2Xml(Class<T> clazz, String nodeName, List<T> dicts, StringBuffer sb) 
	  	throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		List<Field> fields = Reflections.getAllFields(clazz);
		
		for (T dict : dicts) {
			sb.append("  \t<" + nodeName +" ");
			for (Field field : fields) {
				Type type = field.getType();
				// Only fields declared as Integer, String, primitive boolean or primitive char are
				// written; int, Long, dates, collections and references are skipped.
				if (type == Integer.class || type == String.class || type == boolean.class || type == char.class) {
					String fieldName = field.getName();
					String value = BeanUtils.getProperty(dict, field.getName());

					// Null values, the text "null" and the field named id are left out. A record
					// with name A&B and a null code writes name="A&amp;B" and no code attribute.
					if (value!=null && !("null".equals(value)) && !("id".equals(fieldName))) {
						sb.append(fieldName).append("=\"").append(StringEscapeUtils.escapeXml(value)).append("\" ");
					}
				}
			}

			// 结束当前结点
			sb.append("/>\n");
		}
	}
	
	/**
	 * Uses the same attribute rules as buildDict2Xml, but a node with children is written as an
	 * open element containing its children, then a closing tag. The method calls itself once per
	 * level, and every level uses the same fixed indent.
	 */
	private static <T extends AbstractTreeEntity> void buildTreeDict2Xml(Class<T> clazz, String nodeName, Collection<? extends AbstractTreeEntity> set, StringBuffer sb) 
	  	throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		List<Field> fields = Reflections.getAllFields(clazz);

		for (AbstractTreeEntity node : set) {
			sb.append("  \t<" + nodeName +" ");
			for (Field field : fields) {
			  Type type = field.getType();
			  if (type == Integer.class || type == String.class || type == boolean.class || type == char.class) {
				  String fieldName = field.getName();
				  String value = BeanUtils.getProperty(node, field.getName());

				  if (value!=null && !("null".equals(value)) && !("id".equals(fieldName))) {
					  sb.append(fieldName).append("=\"").append(StringEscapeUtils.escapeXml(value)).append("\" ");
				  }
			  }
			}

            // getChildren is called on every node. A node whose root has five children, like
            // dept1, writes an opening tag, five self-closing child lines, then the closing tag.
            if (node.getChildren().size() > 0) {
                sb.append(">\n");  
                buildTreeDict2Xml(clazz, nodeName, node.getChildren(), sb);
                sb.append("  \t</" + nodeName +">\n");  
            } else {  
                sb.append("/>\n");  
            }  
        }  
	}
	
	/**
	 * The file is created or truncated at the given path. A missing directory throws a
	 * BaseException to the caller.
	 */
	private static void writeFile(String fileName, String text) {
		try {
		    PrintWriter out = new PrintWriter(new File(fileName));
		    // println adds a line separator after text that already ends in one. PrintWriter
		    // reports write errors through checkError instead of throwing, so only opening the
		    // file can raise here.
		    out.println(text);
		    out.close();
		} catch(FileNotFoundException e) {
			throw new BaseException("写入备份文件失败！", e);
		}
	}
}
