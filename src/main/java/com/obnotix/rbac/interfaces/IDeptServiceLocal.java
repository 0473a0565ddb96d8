/*
 * Local EJB view exposing exactly the operations of IDeptService.
 */
package com.obnotix.rbac.interfaces;

import javax.ejb.Local;

@Local
public interface IDeptServiceLocal extends IDeptService {
}
