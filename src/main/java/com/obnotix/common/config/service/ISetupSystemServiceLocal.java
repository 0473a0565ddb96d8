/*
 * Local EJB view that exposes the same setup methods as ISetupSystemService.
 */
package com.obnotix.common.config.service;

import javax.ejb.Local;

@Local
public interface ISetupSystemServiceLocal extends ISetupSystemService {

}
