/*
 * Tree-aware data-access contract for MemberDept entities keyed by String, with no members of its
 * own.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.core.dao.ITreeEntityDaoSupport;

public abstract interface IMemberDeptDao extends
        ITreeEntityDaoSupport<MemberDept, String> {}
