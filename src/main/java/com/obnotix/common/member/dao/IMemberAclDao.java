/*
 * Data-access contract for MemberAcl entities keyed by String, adding nothing to the generic base.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.MemberAcl;
import com.obnotix.core.dao.IEntityDaoSupport;

public abstract interface IMemberAclDao extends
        IEntityDaoSupport<MemberAcl, String> {}
