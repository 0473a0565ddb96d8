/*
 * DAO for DictZDY entities keyed by Long, usable as a Spring repository and as a stateless EJB;
 * all its behaviour comes from EntityDaoSupport.
 */
package com.obnotix.common.dict.dao.impl;

import com.obnotix.common.dict.dao.IDictZDYDao;
import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class DictZDYDao extends
		EntityDaoSupport<DictZDY, Long> implements IDictZDYDao {

}
