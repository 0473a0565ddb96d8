package com.obnotix.common.report.dao;

import com.obnotix.common.report.domain.Report;
import com.obnotix.core.dao.IEntityDaoSupport;

/**
 * 用于操作报表表的dao。
 */
public interface IReportDao extends IEntityDaoSupport<Report,Long>{

}
