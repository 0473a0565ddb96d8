/*
 * Concrete data access for MemberUser that takes all its behaviour from EntityDaoSupport. It is
 * exposed as a Spring repository and as a stateless EJB, with transactions declared at class
 * level.
 */
package com.obnotix.common.member.dao.impl;

import com.obnotix.common.member.dao.IMemberUserDao;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Stateless
@Transactional
public class MemberUserDao extends
        EntityDaoSupport<MemberUser, String> implements IMemberUserDao {

}
