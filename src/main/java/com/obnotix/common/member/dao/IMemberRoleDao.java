/*
 * Data-access contract for MemberRole entities keyed by String, adding nothing to the generic
 * base.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.core.dao.IEntityDaoSupport;

public abstract interface IMemberRoleDao extends
        IEntityDaoSupport<MemberRole, String> {}
