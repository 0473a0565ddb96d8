/*
 * Declares the remote contract for recording data and action logs, either prebuilt or assembled
 * from a persist action or query plus client info, then saving them and clearing one user's logs.
 */
package com.obnotix.sys.session;

import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.enums.EPersistAction;
import com.obnotix.core.enums.EQueryType;

import java.io.Serializable;

import javax.ejb.Remote;

/**
 * 数据日志、操作日志的记录与保存。
 */
@Remote
public interface ISessionLog {

	/** 记录一条已构造好的数据日志。 */
	void createDataLog(Object log);

	/** entity[0]为新数据（删除时为原数据），修改时entity[1]为原数据。 */
	void createDataLog(EPersistAction pa, IClientInfo ci, Object... entity);

	/** 记录一条已构造好的操作日志。 */
	void createActionLog(Object log);

	void createActionLog(String syntax, EQueryType queryType, IClientInfo ci);

	/** 把日志对象保存到数据库。 */
	void saveLog(Object log);

	/** 删除该用户的全部日志。 */
	void clearLogByUser(Serializable userId);
}
