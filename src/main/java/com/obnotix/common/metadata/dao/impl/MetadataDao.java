/*
 * Spring repository and stateless EJB that gives Metadata entities, keyed by Long, the operations
 * inherited from EntityDaoSupport, run inside transactions.
 */
package com.obnotix.common.metadata.dao.impl;

import com.obnotix.common.metadata.dao.IMetadataDao;
import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@Stateless
public class MetadataDao extends EntityDaoSupport<Metadata, Long> implements
        IMetadataDao {
    
}
