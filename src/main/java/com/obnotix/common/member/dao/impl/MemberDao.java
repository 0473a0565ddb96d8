/*
 * Concrete data access for Member with no code of its own. It is exposed as a Spring repository
 * and as a stateless EJB, with transactions declared at class level.
 */
package com.obnotix.common.member.dao.impl;

import com.obnotix.common.member.dao.IMemberDao;
import com.obnotix.common.member.entity.Member;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Stateless
@Transactional
public class MemberDao extends
        EntityDaoSupport<Member, String> implements IMemberDao {

}
