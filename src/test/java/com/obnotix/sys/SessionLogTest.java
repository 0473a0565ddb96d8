/*
 * Each test tags its logs with a fresh user id, writes them through the session log, the logger
 * sender or the login log service, and reads them back with JPQL filtered on that id. Queued
 * writes land later, so tests poll with await before asserting. Filtering on the unique id keeps
 * rows from other tests and earlier runs out of every count.
 */
package com.obnotix.sys;

import static org.junit.jupiter.api.Assertions.*;

import com.obnotix.ContextTestSupport;
import com.obnotix.common.sys.entitys.*;
import com.obnotix.common.sys.service.ILoginLogService;
import com.obnotix.common.sys.session.impl.jpa.SessionLog;
import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.commons.SysConst;
import com.obnotix.core.enums.EPersistAction;
import com.obnotix.core.enums.EQueryType;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.User;
import com.obnotix.sys.session.ISessionLog;
import com.obnotix.sys.session.ISystemLoggerSender;

import java.util.*;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;

/**
 * 日志：保存、按用户清除、经日志队列记录数据日志和操作日志，登录日志的增查（L1-L4）。
 */
class SessionLogTest extends ContextTestSupport {

	@Autowired
	ISessionLog sessionLog;
	@Autowired
	ISystemLoggerSender systemLoggerSender;
	@Autowired
	ILoginLogService loginLogService;
	@PersistenceContext
	EntityManager em;

	/**
	 * Yields "u" plus the first 12 hex digits of a random UUID without dashes, 13 characters in
	 * all.
	 */
	private static String unique() {
		return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	/**
	 * Name, code and module each embed userId, so assertions can tell which stored field came from
	 * which input.
	 */
	private static ClientInfo client(String userId) {
		ClientInfo ci = new ClientInfo();
		ci.setUserId(userId);
		ci.setUserName("name-" + userId);
		ci.setUserCode("code-" + userId);
		ci.setClient("127.0.0.1");
		ci.setModuleName("module-" + userId);
		return ci;
	}

	private static <T extends SystemLog> T log(T log, String userId) {
		log.setUserid(userId);
		log.setOperator("op-" + userId);
		log.setLogTime(new Date());
		return log;
	}

	/**
	 * The JPQL entity name is the simple class name, which matches only entities that keep JPA's
	 * default name.
	 */
	private <T> List<T> logs(Class<T> type, String userId) {
		return em.createQuery("SELECT e FROM " + type.getSimpleName() + " e WHERE e.userid = ?1", type)
				.setParameter(1, userId).getResultList();
	}

	@Test
	void saveLogStoresALog() {
		String id = unique();
		sessionLog.saveLog(log(new OperationLog(), id));
		assertEquals("op-" + id, logs(OperationLog.class, id).get(0).getOperator());
	}

	@Test
	void readyMadeLogsAreQueuedAndClearLogByUserDeletesTheFiveLogTypesOfThatUserOnly() {
		String id = unique(), other = unique();
		for (SystemLog l : new SystemLog[] { log(new LoginLog(), id), log(new OperationLog(), id),
				log(new RequestDataLog(), id), log(new LoginLog(), other) })
			sessionLog.saveLog(l);
		// A non-log payload is sent to the queue; the await below still expects the real logs to
		// arrive.
		systemLoggerSender.sendLog("不是日志实体");
		TActionLog action = log(new TActionLog(), id);
		action.setLogin("l");
		sessionLog.createActionLog(action);
		TDataLog data = log(new TDataLog(), id);
		data.setLogin("l");
		data.setActionType("D");
		sessionLog.createDataLog(data);
		// Action and data logs go through the queue, so clearing waits until each has its one row.
		await("日志", () -> logs(TActionLog.class, id).size() == 1 && logs(TDataLog.class, id).size() == 1);

		// A null user must leave the rows of id in place, checked on the RequestDataLog row.
		sessionLog.clearLogByUser(null);
		assertEquals(1, logs(RequestDataLog.class, id).size());
		sessionLog.clearLogByUser(id);
		for (Class<?> type : new Class<?>[] { LoginLog.class, OperationLog.class, RequestDataLog.class,
				TActionLog.class, TDataLog.class })
			assertTrue(logs(type, id).isEmpty(), type.getSimpleName());
		// The other user's LoginLog survives, so clearing is limited to the given user.
		assertEquals(1, logs(LoginLog.class, other).size());
	}

	@Test
	void dataLogIsBuiltFromTheClientInfoAndStoredThroughTheQueue() {
		String id = unique();
		User user = new User();
		user.setUserName("data-" + id);
		Role role = new Role("role-" + id, "", "", 0);
		// Data logging is off for the first call; finally restores the global flag even if the
		// call throws.
		boolean flag = SysConst.__IsWriteDataLog;
		SysConst.__IsWriteDataLog = false;
		try {
			sessionLog.createDataLog(EPersistAction.PA_CREATE, client(id), user);
		} finally {
			SysConst.__IsWriteDataLog = flag;
		}
		sessionLog.createDataLog(EPersistAction.PA_CREATE, null, user);
		sessionLog.createDataLog(EPersistAction.PA_CREATE, client(id), role);
		sessionLog.createDataLog(EPersistAction.PA_UPDATE, client(id), user, "old-" + id);

		await("数据日志", () -> !logs(TDataLog.class, id).isEmpty());
		List<TDataLog> stored = logs(TDataLog.class, id);
		// Of the four calls only the PA_UPDATE one is expected to be stored under id, carrying new
		// and old data.
		assertEquals(1, stored.size());
		TDataLog log = stored.get(0);
		assertEquals("name-" + id, log.getOperator());
		assertEquals("code-" + id, log.getLogin());
		assertEquals("module-" + id, log.getModule());
		assertEquals(EPersistAction.PA_UPDATE.value(), log.getActionType());
		assertEquals(user.toString(), log.getNewData());
		assertEquals("old-" + id, log.getOldData());
	}

	@Test
	void actionLogsAndModuleEntriesAreStoredThroughTheQueue() {
		String id = unique();
		sessionLog.createActionLog("SELECT 1", EQueryType.EJB_QL, null);
		sessionLog.createActionLog("SELECT e FROM User e", EQueryType.EJB_QL, client(id));
		// enterModule is called on the object behind the Spring proxy, bypassing its advice.
		SessionLog target = AopTestUtils.getTargetObject(sessionLog);
		target.enterModule(client(id));

		// Two rows are expected: one from the query with a client and one from enterModule; the
		// query without a client adds none for id.
		await("操作日志", () -> logs(TActionLog.class, id).size() == 2);
		for (TActionLog log : logs(TActionLog.class, id)) {
			assertEquals("name-" + id, log.getOperator());
			assertEquals("module-" + id, log.getModule());
			assertNotNull(log.getBeginTime());
		}
		assertEquals(1, logs(TActionLog.class, id).stream().filter(l -> "SELECT e FROM User e".equals(l.getSyntax())).count());
	}

	@Test
	void loginLogsAreSavedLoadedAndQueried() {
		String id = unique();
		// The table may already hold rows, so the check is on the count rising by one.
		long count = loginLogService.getCount();
		LoginLog log = log(new LoginLog(), id);
		log.setActionType("login");
		loginLogService.save(log);
		assertEquals(count + 1, loginLogService.getCount());
		assertEquals("login", loginLogService.findById(log.getId()).getActionType());
		// id holds only letters and digits, so inlining it in the JPQL literal needs no escaping.
		assertEquals(1, loginLogService.query("SELECT e FROM LoginLog e WHERE e.userid = '" + id + "'").size());
		assertTrue(loginLogService.isUnique(log, "userid"));
	}
}
