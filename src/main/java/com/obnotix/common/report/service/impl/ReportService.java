/*
 * Persists reports together with their column and parameter child rows, as both a Spring service
 * and a stateless EJB. save rebuilds the children from scratch. For a report that already has an
 * id, it deletes the existing columns and parameters. It then adds one ReportColumn per column id
 * and builds parameters from either a stored procedure's metadata or the caller's parameter ids,
 * before a final save. findById hands back reports whose child collections are already loaded.
 */
package com.obnotix.common.report.service.impl;

import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
import com.obnotix.common.metadata.service.IMetadataService;
import com.obnotix.common.report.dao.IReportDao;
import com.obnotix.common.report.domain.MatchType;
import com.obnotix.common.report.domain.Report;
import com.obnotix.common.report.domain.ReportColumn;
import com.obnotix.common.report.domain.ReportParameter;
import com.obnotix.common.report.service.IReportService;
import com.obnotix.common.report.service.IReportServiceLocal;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.utils.Assert;
import com.obnotix.utils.Collections3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class ReportService extends GeneralServiceImpl<Report, IReportDao>
		implements IReportService, IReportServiceLocal {

	@Autowired
	@EJB
	private IMetadataService metadataService;

	@Override
	public Report findById(Object primaryKey) {
		Report report = super.findById(primaryKey);
		if (report != null) {
			// Calling size() makes the persistence provider initialize each child collection if it
			// is lazily loaded, so callers can read them after the transaction ends.
			report.getReportColumns().size();
			report.getReportParameters().size();
		}
		return report;
	}

	@Override
	public Report save(Report report, Long[] colids, Map<Long, String> columnNames, Map<Long, String> columnHeads, Long[] parids, Map<Long, String> columns,
			Map<Long, String> names, Map<Long, String> matchTypes, Map<Long, String> promptTexts, Map<Long, String> enterTypes, Map<Long, String> dictNames)
			throws BaseException {
		Assert.notNull(report);

		// 将对应字段移除
		if (report.getId() != null && report.getReportColumns().size() > 0) {
			// From here on the managed instance, with the caller's state merged into it, is used
			// instead of the instance passed in. The ids are captured before the collection is
			// emptied because deleteByIds needs them afterwards.
			report = super.getDefaultDAO().getEntityManager().merge(report);
			// Removing through a copy avoids altering the collection while iterating over it.
			List<ReportColumn> temp = new ArrayList<ReportColumn>();
			Long[] del_colids = Collections3.extractToLongArray(report.getReportColumns(), "id");
			for (ReportColumn rc : report.getReportColumns()) {
				temp.add(rc);
			}
			report.getReportColumns().removeAll(temp);
			// 级联删除ReportColumns
			super.getDefaultDAO().deleteByIds(ReportColumn.class, del_colids);
		}
		// colids is iterated without a null check, so callers pass an array, possibly empty; a
		// blank header falls back to the name, e.g. colid 7 with columnNames {7: AMOUNT} and
		// header "" gives ReportColumn(AMOUNT, AMOUNT).
		for (Long colid : colids) {
			String columnName = columnNames.get(colid);
			String head = columnHeads.get(colid);
			if (head == null || "".equals(head))
				head = columnName;
			report.addReportColumn(new ReportColumn(columnName, head));
		}

		// 移除对应的参数
		if (report.getId() != null && report.getReportParameters().size() > 0) {
			// Same rebuild as for columns: ids are captured first, the in-memory set is emptied,
			// then the old rows are deleted by id, so parameters are replaced rather than updated.
			List<ReportParameter> temp = new ArrayList<ReportParameter>();
			Long[] del_parids = Collections3.extractToLongArray(report.getReportParameters(), "id");
			for (ReportParameter rp : report.getReportParameters()) {
				temp.add(rp);
			}
			report.getReportParameters().removeAll(temp);
			// 级联删除ReportParameters
			super.getDefaultDAO().deleteByIds(ReportParameter.class, del_parids);
		}

		// Procedure reports ignore parids, columns, names and matchTypes; promptTexts, enterTypes
		// and dictNames are looked up by ProcedureParameterColumn id instead.
		if (report.isProcedure()) {
			Metadata metadata = metadataService.findById(report.getMetadataid());
			// Throws BaseException when no metadata exists for the id or it is not a Procedure.
			if (metadata == null || !(metadata instanceof Procedure)) {
				throw new BaseException("元数据找不到！");
			} else {
				Procedure procedure = (Procedure) metadata;
				for (ProcedureParameterColumn ppc : procedure.getProcedureParameterColumns()) {
					String promptText = promptTexts.get(ppc.getId());
					if (promptText == null || "".equals(promptText))
						promptText = ppc.getCOLUMN_NAME();
					ReportParameter rp = new ReportParameter(ppc.getCOLUMN_NAME(), promptText);
					// Column types 2 and 4 mark the parameter as output; other types leave
					// isOutput unset here.
					if (ppc.getCOLUMN_TYPE() == 2 || ppc.getCOLUMN_TYPE() == 4) {
						rp.setIsOutput(true);
					}
					// 录入类型
					String enterType = enterTypes.get(ppc.getId());
					rp.setEnterType(enterType);
					// Only enter types "2", "3" and "4" read a dictionary name; any other value,
					// including null, leaves dictName unset.
					if ("2".equals(enterType) || "3".equals(enterType) || "4".equals(enterType)) {// 字典加载模式
						String dictName = dictNames.get(ppc.getId());
						rp.setDictName(dictName);
					}
					report.addReportParameter(rp);
				}
			}
		} else if (parids != null && parids.length > 0) {
			// 添加对应的参数
			for (Long parid : parids) {
				// Each parid keys all the maps; a blank prompt falls back to the name, e.g. names
				// {3: dept} with no prompt gives prompt dept.
				String column = columns.get(parid);
				String name = names.get(parid);
				String promptText = promptTexts.get(parid);
				if (promptText == null || "".equals(promptText))
					promptText = name;
				String matchType = matchTypes.get(parid);
				// 录入类型
				String enterType = enterTypes.get(parid);
				String dictName = dictNames.get(parid);
				// The matchTypes entry must name a MatchType constant exactly; Enum.valueOf throws
				// IllegalArgumentException otherwise, and NullPointerException when the entry is
				// missing.
				ReportParameter rp = new ReportParameter(name, promptText, MatchType.valueOf(matchType));
				rp.setEnterType(enterType);
				rp.setDictName(dictName);
				rp.setColumn(column);
				report.addReportParameter(rp);
			}
		}

		// New columns and parameters are only attached to the report, so they are written through
		// this call.
		super.save(report);// 级联保存
		return report;
	}

}
