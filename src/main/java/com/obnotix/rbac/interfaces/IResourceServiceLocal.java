/*
 * Local EJB view exposing exactly the operations of IResourceService.
 */
package com.obnotix.rbac.interfaces;

import javax.ejb.Local;

@Local
public interface IResourceServiceLocal extends IResourceService {
}
