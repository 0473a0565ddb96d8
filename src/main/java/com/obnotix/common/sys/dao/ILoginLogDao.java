/*
 * DAO contract for LoginLog entities, keyed by Long ids.
 */
package com.obnotix.common.sys.dao;

import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.core.dao.IEntityDaoSupport;

public interface ILoginLogDao extends IEntityDaoSupport<LoginLog, Long> {

}
