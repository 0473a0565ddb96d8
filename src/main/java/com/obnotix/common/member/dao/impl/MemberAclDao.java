/*
 * Concrete data access for MemberAcl that takes all its behaviour from EntityDaoSupport. It is
 * registered both as a Spring repository and as a stateless EJB, with transactions declared at
 * class level.
 */
package com.obnotix.common.member.dao.impl;

import com.obnotix.common.member.dao.IMemberAclDao;
import com.obnotix.common.member.entity.MemberAcl;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Stateless
@Transactional
public class MemberAclDao extends EntityDaoSupport<MemberAcl, String> implements IMemberAclDao {
    
}
