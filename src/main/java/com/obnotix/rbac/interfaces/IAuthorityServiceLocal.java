/*
 * Local EJB view exposing exactly the operations of IAuthorityService.
 */
package com.obnotix.rbac.interfaces;

import javax.ejb.Local;

@Local
public interface IAuthorityServiceLocal extends IAuthorityService {
}
