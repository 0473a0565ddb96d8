/*
 * Data-access contract for MemberUser entities keyed by String, adding nothing to the generic
 * base.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.core.dao.IEntityDaoSupport;

public abstract interface IMemberUserDao extends
        IEntityDaoSupport<MemberUser, String> {}
