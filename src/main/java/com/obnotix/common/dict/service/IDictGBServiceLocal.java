/*
 * Local EJB view of IDictGBService, giving in-container callers the same methods.
 */
package com.obnotix.common.dict.service;

import javax.ejb.Local;

@Local
public interface IDictGBServiceLocal extends IDictGBService {

}
