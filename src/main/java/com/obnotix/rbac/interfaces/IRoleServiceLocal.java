/*
 * Local EJB view exposing exactly the operations of IRoleService.
 */
package com.obnotix.rbac.interfaces;

import javax.ejb.Local;

@Local
public interface IRoleServiceLocal extends IRoleService {

}
