/*
 * Local EJB view exposing exactly the operations of ISessionLogin.
 */
package com.obnotix.rbac.interfaces;

import javax.ejb.Local;

@Local
public interface ISessionLoginLocal extends ISessionLogin {
   
}
