/*
 * Local EJB view that exposes the same methods as IRfidConfigService.
 */
package com.obnotix.common.config.service;

import javax.ejb.Local;

@Local
public interface IRfidConfigServiceLocal extends IRfidConfigService {

}
