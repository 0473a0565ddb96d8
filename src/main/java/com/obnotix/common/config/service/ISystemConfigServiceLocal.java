/*
 * Local EJB view that exposes the same methods as ISystemConfigService.
 */
package com.obnotix.common.config.service;

import javax.ejb.Local;

@Local
public interface ISystemConfigServiceLocal extends ISystemConfigService {

}
