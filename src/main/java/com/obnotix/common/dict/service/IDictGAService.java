/*
 * Remote EJB view of the DictGA service; it adds no methods to IGeneralService.
 */
package com.obnotix.common.dict.service;

import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.core.service.IGeneralService;

import javax.ejb.Remote;

@Remote
public interface IDictGAService extends IGeneralService<DictGA> {
}
