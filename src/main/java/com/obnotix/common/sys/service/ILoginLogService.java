/*
 * Service contract for login log records, inheriting every operation from the generic entity
 * service.
 */
package com.obnotix.common.sys.service;

import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.core.service.IGeneralService;

public interface ILoginLogService extends IGeneralService<LoginLog> {

}
