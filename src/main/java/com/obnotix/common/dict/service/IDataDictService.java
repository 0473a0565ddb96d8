/*
 * Remote EJB view of the DataItem service; it adds no methods to IGeneralService.
 */
package com.obnotix.common.dict.service;

import com.obnotix.common.dict.domain.DataItem;
import com.obnotix.core.service.IGeneralService;

import javax.ejb.Remote;

@Remote
public interface IDataDictService extends IGeneralService<DataItem> {
}
