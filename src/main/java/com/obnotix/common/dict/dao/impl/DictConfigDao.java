/*
 * DAO for DictConfig entities keyed by Long, usable as a Spring repository and as a stateless EJB;
 * all its behaviour comes from EntityDaoSupport.
 */
package com.obnotix.common.dict.dao.impl;

import com.obnotix.common.dict.dao.IDictConfigDao;
import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class DictConfigDao extends EntityDaoSupport<DictConfig, Long> implements
    IDictConfigDao {

}
