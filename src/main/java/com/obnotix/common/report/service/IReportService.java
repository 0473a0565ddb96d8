package com.obnotix.common.report.service;

import com.obnotix.common.report.domain.Report;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralService;

import java.util.Map;

import javax.ejb.Remote;

/**
 * Remote business view of the report service. The save overload rebuilds a report's columns and
 * parameters. Every map is keyed by an id taken from colids or parids, or by a procedure parameter
 * id for procedure reports.
 */
@Remote
public interface IReportService extends IGeneralService<Report> {
	/**
	 * 重写保存，需要设置管理的字段及参数典型设置这些参数
	 * 
	 * @param report
	 *            对应的实体
	 * @param colids
	 *            columns字段冒号前面的key（即字段id）
	 * @param columnNames
	 *            字段名称表
	 * @param columnHeads
	 *            字段标题表
	 * @param parids
	 *            parameter字段冒号前面的key（即字段id）
	 * @param columns
	 *            参数对应的字段表
	 * @param names
	 *            参数名称表
	 * @param matchTypes
	 *            匹配类型
	 * @param promptTexts
	 *            提示
	 * @param enterTypes
	 *            录入类型
	 * @param dictNames
	 *            字典名称
	 * @return 保存后的报表
	 */
	Report save(Report report, Long[] colids, Map<Long, String> columnNames, Map<Long, String> columnHeads, Long[] parids, Map<Long, String> columns, Map<Long, String> names,
			Map<Long, String> matchTypes, Map<Long, String> promptTexts, Map<Long, String> enterTypes, Map<Long, String> dictNames) throws BaseException;
}
