/*
 * Concrete tree-aware data access for MemberResource that takes all its behaviour from
 * TreeEntityDaoSupport. It is registered as a Spring repository and as a stateless EJB, with
 * transactions declared at class level.
 */
package com.obnotix.common.member.dao.impl;

import com.obnotix.common.member.dao.IMemberResourceDao;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.core.dao.impl.TreeEntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Stateless
@Transactional
public class MemberResourceDao extends
        TreeEntityDaoSupport<MemberResource, String> implements
        IMemberResourceDao {

}
