/*
 * Stateless EJB and transactional Spring service that serves both DictZDY interfaces. It declares
 * no members, so all of its behaviour comes from GeneralServiceImpl bound to IDictZDYDao.
 */
package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.IDictZDYDao;
import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.common.dict.service.IDictZDYServiceLocal;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import javax.ejb.Stateless;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class DictZDYService extends
		GeneralServiceImpl<DictZDY, IDictZDYDao> implements IDictZDYService,
		IDictZDYServiceLocal {

}
