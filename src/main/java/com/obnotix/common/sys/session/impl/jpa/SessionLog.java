/*
 * Builds audit records for data changes and executed statements from the caller's client info and
 * hands them to an injected ISystemLoggerSender. The Object overloads of createDataLog and
 * createActionLog are the hand-off point. The typed overloads first check global switches in
 * SysConst, plus a per-entity flag for data logs, and then fill a TDataLog or TActionLog. saveLog
 * persists a log entity through the inherited entity manager, and clearLogByUser bulk-deletes a
 * user's rows from five log tables. The class-level @Transactional applies to calls made through
 * the Spring proxy.
 */
package com.obnotix.common.sys.session.impl.jpa;

import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.common.sys.entitys.OperationLog;
import com.obnotix.common.sys.entitys.RequestDataLog;
import com.obnotix.common.sys.entitys.TActionLog;
import com.obnotix.common.sys.entitys.TDataLog;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.commons.SysConst;
import com.obnotix.core.dao.impl.JPADaoSupport;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.enums.EPersistAction;
import com.obnotix.core.enums.EQueryType;
import com.obnotix.sys.session.ISessionLog;
import com.obnotix.sys.session.ISessionLogLocal;
import com.obnotix.sys.session.ISystemLoggerSender;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Date;

import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SessionLog extends JPADaoSupport implements ISessionLog, ISessionLogLocal {
	private static final Log logger = LogFactory.getLog(SessionLog.class);

	@Autowired
	private ISystemLoggerSender systemLoggerSender;

	/**
	 * Sends whatever object is given, with no type check, and echoes it to the debug log.
	 */
	public void createDataLog(Object log) {
		this.systemLoggerSender.sendLog(log);
		if (logger.isDebugEnabled())
			logger.debug(log);
	}

	public void createDataLog(EPersistAction pa, IClientInfo ci, Object... entity) {
		// Returns early when the global data-log switch is off, the client info is null, or the
		// first entity's class is not flagged for logging. entity[0] is the current state, and for
		// updates entity[1] is the prior one.
		if (!isSaveDataLog(entity[0], ci))
			return;
		try {
			TDataLog newLog = new TDataLog();
			// Creates store only new data and deletes store only old data; updates store both, and
			// an update with no second entity leaves old data empty.
			switch (pa) {
			case PA_CREATE:
				newLog.setNewData(entity[0].toString());
				break;
			case PA_DELETE:
				newLog.setOldData(entity[0].toString());
				break;
			case PA_UPDATE:
				newLog.setNewData(entity[0].toString());
				if (entity.length > 1 && entity[1] != null) {
					newLog.setOldData(entity[1].toString());
				}
				break;
			}
			if (ci != null) {
				newLog.setClient(ci.getClient());
				newLog.setLogin(ci.getUserCode());
				newLog.setModule(ci.getModuleName());
				newLog.setOperator(ci.getUserName());
				newLog.setUserid(ci.getUserId());
			}
			newLog.setDatetime(new Date());
			newLog.setActionType(pa.value());
			createDataLog(newLog);
		} catch (Exception ex) {
			if (logger.isErrorEnabled())
				logger.error(ex);
		}
	}

	private boolean isSaveDataLog(Object entity, IClientInfo ci) {
		if (!SysConst.__IsWriteDataLog || ci == null || entity == null)
			return false;
		try {
			// Reads the isWriteLog attribute from the class's AnnoEntity metadata; any exception
			// from the lookup, including unboxing a null result, yields false.
			return (Boolean) EntityHelper.getEntityProperty(entity.getClass(), AnnoEntity.class, "isWriteLog");
		} catch (Exception ex) {
			return false;
		}
	}

	public void createActionLog(Object log) {
		this.systemLoggerSender.sendLog(log);
		if (logger.isDebugEnabled())
			logger.debug(log);
	}

	public void createActionLog(String syntax, EQueryType queryType, IClientInfo ci) {
		// Action logging depends only on the global switch and non-null client info, with no
		// per-entity check as there is for data logs.
		if (!SysConst.__IsWriteActionLog || ci == null)
			return;
		try {
			TActionLog newLog = new TActionLog();
			newLog.setClient(ci.getClient());
			newLog.setLogin(ci.getUserCode());
			newLog.setModule(ci.getModuleName());
			newLog.setOperator(ci.getUserName());
			newLog.setUserid(ci.getUserId());
			newLog.setBeginTime(new Date());
			newLog.setSyntax(syntax);
			newLog.setSyntaxType(queryType);
			createActionLog(newLog);
		} catch (Exception ex) {
			if (logger.isErrorEnabled())
				logger.error(ex);
		}
	}

	/**
	 * Unlike createActionLog, this skips the action-log switch and records no syntax; a null ci
	 * throws inside the try, which is logged before null is returned.
	 */
	public Object enterModule(IClientInfo ci) {
		try {
			TActionLog log = new TActionLog();
			log.setBeginTime(new Date());
			log.setClient(ci.getClient());
			log.setLogin(ci.getUserCode());
			log.setModule(ci.getModuleName());
			log.setOperator(ci.getUserName());
			log.setUserid(ci.getUserId());
			createActionLog(log);
			return log.getId();
		} catch (Exception ex) {
			if (logger.isErrorEnabled())
				logger.error(ex);
		}
		return null;
	}

	public void exitModule(Object logId) {

	}

	@Override
	public void saveLog(Object log) {
		// Writes directly to the database rather than through the sender; the entity becomes
		// managed and is inserted at flush or commit.
		super.getEntityManager().persist(log);
	}

	@Override
	public void clearLogByUser(Serializable userId) {
		// A null id deletes nothing.
		if (userId == null)
			return;
		// Entity simple names serve as JPQL entity names, so each must match its mapped name. The
		// five deletes run in this order, and each matches userid against the id's string form, so
		// 42L is compared as "42".
		String[] logNames = new String[] { OperationLog.class.getSimpleName(), LoginLog.class.getSimpleName(), RequestDataLog.class.getSimpleName(), TActionLog.class.getSimpleName(), TDataLog.class.getSimpleName() };
		for (String logName : logNames) {
			StringBuffer sb = new StringBuffer();
			sb.append("DELETE FROM ").append(logName).append(" e WHERE e.userid=?1 ");
			Query query = super.getEntityManager().createQuery(sb.toString());
			query.setParameter(1, userId.toString());
			query.executeUpdate();
		}
	}

	private static PrintWriter pwActionLog = null;

	private static String actionLogFile = AppInfo.__WORK_PATH + "actions.log";

	private static PrintWriter pwDataLog = null;

	private static String dataLogFile = AppInfo.__WORK_PATH + "data.log";
}
