/*
 * Local EJB view of IDictZDYService, giving in-container callers the same methods.
 */
package com.obnotix.common.dict.service;

import javax.ejb.Local;

@Local
public interface IDictZDYServiceLocal extends IDictZDYService {

}
