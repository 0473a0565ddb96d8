package com.obnotix.common.report.dao.impl;

import com.obnotix.common.report.dao.IReportDao;
import com.obnotix.common.report.domain.Report;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import javax.ejb.Stateless;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用于操作报表表的dao。
 */
@Repository
@Transactional
@Stateless
public class ReportDao extends EntityDaoSupport<Report, Long> implements IReportDao {

}
