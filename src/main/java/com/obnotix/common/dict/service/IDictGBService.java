/*
 * Remote EJB view of the DictGB service; it adds no methods to IGeneralService.
 */
package com.obnotix.common.dict.service;

import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.core.service.IGeneralService;

import javax.ejb.Remote;

@Remote
public interface IDictGBService extends IGeneralService<DictGB> {
}
