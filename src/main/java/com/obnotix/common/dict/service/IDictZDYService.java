/*
 * Remote EJB view of the DictZDY service; it adds no methods to IGeneralService.
 */
package com.obnotix.common.dict.service;

import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.core.service.IGeneralService;

import javax.ejb.Remote;

@Remote
public interface IDictZDYService extends IGeneralService<DictZDY> {
}
