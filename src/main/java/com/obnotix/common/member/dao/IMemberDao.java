/*
 * Data-access contract for Member entities keyed by String, adding nothing to the generic base.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.Member;
import com.obnotix.core.dao.IEntityDaoSupport;

public abstract interface IMemberDao extends
        IEntityDaoSupport<Member, String> {}
