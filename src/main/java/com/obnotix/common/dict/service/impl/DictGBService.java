/*
 * Stateless EJB and transactional Spring service that serves both DictGB interfaces. It declares
 * no members, so all of its behaviour comes from GeneralServiceImpl bound to IDictGBDao.
 */
package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.IDictGBDao;
import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.common.dict.service.IDictGBService;
import com.obnotix.common.dict.service.IDictGBServiceLocal;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import javax.ejb.Stateless;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class DictGBService extends GeneralServiceImpl<DictGB, IDictGBDao>
		implements IDictGBService, IDictGBServiceLocal {

}
