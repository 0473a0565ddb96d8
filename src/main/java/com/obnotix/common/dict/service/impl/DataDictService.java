/*
 * Stateless EJB that is also a transactional Spring service and serves both DataItem interfaces.
 * It declares no members, so all of its behaviour comes from GeneralServiceImpl bound to
 * IDataDictDao.
 */
package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.IDataDictDao;
import com.obnotix.common.dict.domain.DataItem;
import com.obnotix.common.dict.service.IDataDictService;
import com.obnotix.common.dict.service.IDataDictServiceLocal;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import javax.ejb.Stateless;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class DataDictService extends GeneralServiceImpl<DataItem, IDataDictDao>
		implements IDataDictService, IDataDictServiceLocal {

}
