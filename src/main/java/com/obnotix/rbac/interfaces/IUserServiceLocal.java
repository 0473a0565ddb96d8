/*
 * Local EJB view exposing exactly the operations of IUserService.
 */
package com.obnotix.rbac.interfaces;

import javax.ejb.Local;

@Local
public interface IUserServiceLocal extends IUserService {

}
