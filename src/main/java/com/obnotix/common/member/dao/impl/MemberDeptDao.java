/*
 * Concrete tree-aware data access for MemberDept that takes all its behaviour from
 * TreeEntityDaoSupport. It is exposed as a Spring repository and as a stateless EJB, with
 * transactions declared at class level.
 */
package com.obnotix.common.member.dao.impl;

import com.obnotix.common.member.dao.IMemberDeptDao;
import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.core.dao.impl.TreeEntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Stateless
@Transactional
public class MemberDeptDao extends
        TreeEntityDaoSupport<MemberDept, String> implements IMemberDeptDao {

}
