/*
 * Stateless EJB and transactional Spring service that serves both DictGA interfaces. It declares
 * no members, so all of its behaviour comes from GeneralServiceImpl bound to IDictGADao.
 */
package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.IDictGADao;
import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.common.dict.service.IDictGAServiceLocal;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import javax.ejb.Stateless;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class DictGAService extends GeneralServiceImpl<DictGA, IDictGADao>
		implements IDictGAService, IDictGAServiceLocal {

}
