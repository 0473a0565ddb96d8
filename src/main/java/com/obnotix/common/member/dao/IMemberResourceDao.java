/*
 * Tree-aware data-access contract for MemberResource entities keyed by String, declaring no
 * members of its own.
 */
package com.obnotix.common.member.dao;

import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.core.dao.ITreeEntityDaoSupport;

public abstract interface IMemberResourceDao extends
        ITreeEntityDaoSupport<MemberResource, String> {}
