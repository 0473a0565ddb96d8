/*
 * Reads code/name lists from two kinds of dictionary. A name starting with GB_, GA_ or ZDY_ (in
 * any case) selects rows of the DictGB, DictGA or DictZDY entity whose ZDLB column equals that
 * name. Any other name is either raw SQL or a key whose SQL comes from selectDictCofnig; that SQL
 * is run natively, with filter and ORDER BY clauses spliced into its text. selectByTblNameZdlx and
 * getValueByDictKey call into selectByTblNameZdlxCondiction, and getValueByDictListKey calls into
 * findDictListByCondition, which also pages the results. Caller conditions are inserted exactly as
 * given, while single quotes in code values are doubled.
 */
package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.IDictConfigDao;
import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictService;
import com.obnotix.common.dict.service.IDictServiceLocal;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.query.Page;
import com.obnotix.core.query.QueryResult;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
@Transactional
@Stateless
public class DictService extends
		GeneralServiceImpl<DictConfig, IDictConfigDao> implements IDictService,
		IDictServiceLocal {

	private final static Log logger = LogFactory.getLog(DictService.class);

	@Autowired
	@EJB
	private IDictConfigService dictConfigService;

	public IDictConfigService getDictConfigService() {
		return dictConfigService;
	}

	/**
	 * Returns null rather than an empty list when a name without a prefix is neither SQL nor
	 * configured. A null dictname makes the Assert throw IllegalArgumentException.
	 */
	@Override
	public List<BaseDict> selectByTblNameZdlxCondiction(String dictname,
			String condition) {

		Assert.notNull(dictname, "数据字典不能为空！");
		StringBuffer eql = new StringBuffer();

		// A name that starts with SELECT after trimming is run as written and skips the config
		// lookup; any other name must have configured SQL.
		if (!dictname.toUpperCase().startsWith("GB_")
				&& !dictname.toUpperCase().startsWith("GA_")
				&& !dictname.toUpperCase().startsWith("ZDY_")) {
			// 如果字典名称用sql语句方式传入，则不进行转换
			if (dictname.toUpperCase().trim().startsWith("SELECT")) {
				eql.append(dictname);

			} else {
				// 查询字典配置，如果存在配置则使用
				String customSql = getDictConfigService().selectDictCofnig(
						dictname);
				if (StringUtils.isNotEmpty(customSql)) {
					eql.append(customSql);
				} else {
					if (logger.isErrorEnabled()) {
						logger.error(new StringBuilder(
								"查询字典操作失败！dictname：\n").append(dictname)
								.toString());
					}
					return null;
				}

			}

			if (StringUtils.isNotEmpty(condition)) {
				String wherestr = "";
				// This is a plain substring test on the whole statement, so any WHERE already
				// present turns the condition into an AND term.
				if (eql.toString().toUpperCase().indexOf("WHERE") > -1) {
					wherestr = new StringBuilder(" AND ").append(condition)
							.toString();
				} else {
					wherestr = new StringBuilder(" WHERE ").append(condition)
							.toString();
				}

				// Inserting one character before ORDER places the clause ahead of the space that
				// precedes it. For example, 'SELECT a,b FROM t ORDER BY a' with the condition x=1
				// becomes 'SELECT a,b FROM t WHERE x=1 ORDER BY a'.
				if (eql.toString().toUpperCase().indexOf("ORDER") > 0) {
					eql.insert(
							eql.toString().toUpperCase().indexOf("ORDER") - 1,
							wherestr);
				} else {
					eql.append(wherestr);
				}
			}

			// 如果SQL尚未排序，用第一个字段进行排序
			if (eql.toString().toUpperCase().indexOf("ORDER") == -1) {

				// The first select item is the text between SELECT and the first comma, trimmed
				// and with DISTINCT/ALL removed. For example, 'SELECT DISTINCT code, name FROM t'
				// gets ' ORDER BY code'. Without a comma after SELECT, substring throws.
				String codeName = fieldName(eql.substring(
						eql.toString().toUpperCase().indexOf("SELECT") + 6,
						eql.indexOf(",")).trim());

				eql.append(" ORDER BY ").append(codeName);
			}

			// Columns are read by position: 0 is the code, 1 the name and 2 the parent code. A
			// null column leaves its field unset, and any further columns are ignored.
			List<Object[]> list = super.getDefaultDAO()
					.nativeQuery(eql.toString());

			List<BaseDict> dictList = new ArrayList<BaseDict>();
			for (Object[] o : list) {

				BaseDict dict = new BaseDict();
				if (o.length > 0 && o[0] != null)
					dict.setDM(String.valueOf(o[0]));

				if (o.length > 1 && o[1] != null)
					dict.setMC(String.valueOf(o[1]));

				if (o.length > 2 && o[2] != null)
					dict.setPARENT_DM(String.valueOf(o[2]));
				dictList.add(dict);
			}
			return dictList;
		} else {
			if (dictname.toUpperCase().startsWith("GB_")) {
				// The query starts at FROM with the entity's simple class name, so whole entity
				// rows are returned through the DAO's query method rather than as a native result.
				eql.append(" FROM ").append(DictGB.class.getSimpleName());
			} else if (dictname.toUpperCase().startsWith("GA_")) {
				eql.append(" FROM ").append(DictGA.class.getSimpleName());
			} else if (dictname.toUpperCase().startsWith("ZDY_")) {
				eql.append(" FROM ").append(DictZDY.class.getSimpleName());
			}

			// Rows of many dictionaries share one entity and are told apart by ZDLB. Quotes in the
			// name are doubled before it enters the literal.
			eql.append(" WHERE ZDLB='").append(escapeLiteral(dictname)).append("'");
			if (StringUtils.isNotEmpty(condition)) {
				// A condition that already begins with AND is appended unchanged; any other
				// condition gets an AND in front.
				if (condition.trim().toUpperCase().startsWith("AND"))
					eql.append(" ").append(condition);
				else
					eql.append(" AND ").append(condition);
			}

			eql.append(" ORDER BY DM ASC ");
			return super.getDefaultDAO().query(eql.toString());
		}

	}

	@Override
	public List<BaseDict> selectByTblNameZdlx(String dictname) {

		return selectByTblNameZdlxCondiction(dictname, null);

	}

	/**
	 * Builds an equality test on the code column, runs selectByTblNameZdlxCondiction and returns
	 * the first row. It returns null when there is no match or the name cannot be resolved.
	 */
	@Override
	public BaseDict getValueByDictKey(String dictname, String zddm) {
		String condition = "";
		zddm = escapeLiteral(zddm);
		if (!dictname.toUpperCase().startsWith("GB_")
				&& !dictname.toUpperCase().startsWith("GA_")
				&& !dictname.toUpperCase().startsWith("ZDY_")) {
			// 如果字典名称用sql语句方式传入
			if (dictname.toUpperCase().indexOf("SELECT") > -1) {
				// 取sql 第一个字段作为 dm 字段
				String code = fieldName(dictname.substring(
						dictname.toUpperCase().indexOf("SELECT") + 6,
						dictname.indexOf(",")).trim());
				// Here SELECT may appear anywhere in the name. For example, 'SELECT id, name FROM
				// t' with code 7 gives " id='7'", which the later call adds as a WHERE term.
				condition = new StringBuilder(" ").append(code).append("='")
						.append(zddm).append("'").toString();

			} else {
				// 查询字典配置，如果存在配置则使用
				String customSql = getDictConfigService().selectDictCofnig(
						dictname);
				if (customSql != null) {
					// The configured SQL replaces dictname, so the call below runs that SQL
					// directly instead of looking up the name a second time.
					dictname = customSql;
					// 取sql 第一个字段作为 dm 字段
					if (dictname.toUpperCase().indexOf("SELECT") > -1) {
						String code = fieldName(dictname.substring(
								dictname.toUpperCase().indexOf("SELECT") + 6,
								dictname.indexOf(",")).trim());

						condition = new StringBuilder(" ").append(code)
								.append("='").append(zddm).append("'")
								.toString();
					}
				} else {
					// With no config, the condition stays empty and the name is unchanged; the
					// call below then finds no config either and returns null.
					if (logger.isErrorEnabled()) {
						logger.error(new StringBuilder(
								"查询字典操作失败！dictname：\n").append(dictname)
								.toString());
					}
				}

			}

		} else {
			// Entity dictionaries filter on DM directly, and the call below adds this condition as
			// an AND term after the ZDLB filter.
			condition = new StringBuilder(" DM='").append(zddm).append("'")
					.toString();
		}

		List<BaseDict> dicts = selectByTblNameZdlxCondiction(dictname,
				condition);
		if (dicts != null && dicts.size() > 0)
			return dicts.get(0);
		else
			return null;
	}

	/**
	 * 根据字典、条件、主键值，查询字典数据，返回单条数据
	 * 
	 * @param dictName
	 *            字典名（表名）
	 * @param condition
	 *            查询的条件
	 * @param zddm
	 *            主键值
	 */
	public BaseDict getValueByDictListKey(String dictName, String condition,
			String zddm) {

		// Goes through the paged path and returns the first row of the page it gets back.
		Page<BaseDict> page = new Page<BaseDict>(1);
		zddm = escapeLiteral(zddm);

		// With an empty code no code filter is added, so the first row that matches the condition
		// alone is returned.
		if (StringUtils.isNotEmpty(zddm)) {
			if (!dictName.toUpperCase().startsWith("GB_")
					&& !dictName.toUpperCase().startsWith("GA_")
					&& !dictName.toUpperCase().startsWith("ZDY_")) {
				// [DM] is a placeholder that findDictListByCondition replaces with the SQL's first
				// select item. For example, condition a=1 with code 7 becomes "a=1 AND [DM]='7'".
				if (StringUtils.isNotEmpty(condition)) {
					condition =  new StringBuilder(condition).append(" AND [DM]='")
							.append(zddm).append("'").toString();
				} else {
					condition = new StringBuilder(" [DM]='")
							.append(zddm).append("'").toString();
				}
			} else {
				if (StringUtils.isNotEmpty(condition)) {
					condition = new StringBuilder(condition).append(" AND DM='")
							.append(zddm).append("'").toString();
				} else {
					condition = new StringBuilder(" DM='")
							.append(zddm).append("'").toString();
				}
			}

		}
		page = findDictListByCondition(page, dictName, "", condition);
		if (page.getTotalCount() > 0l)
			return page.getResult().get(0);

		return null;

	}

	/**
	 * Sets one page of entries and the total count on the given page. Native SQL fetches every
	 * matching row and is paged in memory, while entity dictionaries are paged by the DAO.
	 */
	@Override
	public Page<BaseDict> findDictListByCondition(Page<BaseDict> page,
			String dictname, String queryValue, String condition) {

		// 模糊查询值中的单引号转义，避免拼接SQL时被截断
		if (queryValue != null) {
			queryValue = queryValue.replace("'", "''");
		}

		if (!dictname.toUpperCase().startsWith("GB_")
				&& !dictname.toUpperCase().startsWith("GA_")
				&& !dictname.toUpperCase().startsWith("ZDY_")) {
			StringBuffer sb = new StringBuffer();

			// 查询字典配置，如果存在配置则使用
			String customSql = getDictConfigService()
					.selectDictCofnig(dictname);
			if (StringUtils.isNotEmpty(customSql)) {
				sb.append(customSql);
				// 取sql 第一个字段作为 dm 字段
				String codeField = fieldName(customSql.substring(
						customSql.toUpperCase().indexOf("SELECT") + 6,
						customSql.indexOf(",")).trim());

				// The name field is the text after the first comma, up to the next comma or, when
				// there is none, up to FROM, left untrimmed. For example, 'SELECT id, name, pid
				// FROM t' gives code 'id' and name ' name'.
				String temp = customSql.substring(customSql.indexOf(",") + 1);
				String nameField = "";
				if (temp.indexOf(",") > -1) {
					nameField = temp.substring(0, temp.indexOf(","));
				} else {
					nameField = temp.substring(0, temp.toUpperCase().indexOf(
							"FROM"));
				}

				// ORDER BY must be added before the filters, because the inserts below look for
				// ORDER and place each filter ahead of it.
				if (sb.toString().toUpperCase().indexOf("ORDER") == -1) {
					sb.append(" ORDER BY ").append(codeField);
				}

				if (StringUtils.isNotEmpty(condition)) {
					condition = condition.replace("[DM]", codeField);

					String wherestr = "";

					if (sb.toString().toUpperCase().indexOf("WHERE") > -1) {
						wherestr = new StringBuilder(" AND ").append(condition)
								.toString();
					} else {
						wherestr = new StringBuilder(" WHERE ")
								.append(condition).toString();
					}

					if (sb.toString().toUpperCase().indexOf("ORDER") > 0) {
						sb.insert(
								sb.toString().toUpperCase().indexOf("ORDER") - 1,
								wherestr);
					} else {
						sb.append(wherestr);
					}
				}

				// This runs after the condition step, so if that step added a WHERE, this filter
				// is joined with AND.
				if (StringUtils.isNotEmpty(queryValue)) {
					String wherestr = "";

					if (sb.toString().toUpperCase().indexOf("WHERE") > -1) {
						wherestr = " AND " + likeCondition(codeField, nameField, queryValue);
					} else {
						wherestr = " WHERE " + likeCondition(codeField, nameField, queryValue);
					}

					if (sb.toString().toUpperCase().indexOf("ORDER") > 0) {
						sb.insert(
								sb.toString().toUpperCase().indexOf("ORDER") - 1,
								wherestr);
					} else {
						sb.append(wherestr);
					}
				}
			} else {

				// Without a config entry, the code and name fields are read from dictname's own
				// select list as above, and all of dictname is placed after FROM. dictname must
				// therefore contain a comma and be valid as a FROM source.
				String codeField = fieldName(dictname.substring(
						dictname.toUpperCase().indexOf("SELECT") + 6,
						dictname.indexOf(",")).trim());
				String temp = dictname.substring(dictname.indexOf(",") + 1);
				String nameField = "";
				if (temp.indexOf(",") > -1) {
					nameField = temp.substring(0, temp.indexOf(","));
				} else {
					nameField = temp.substring(0, temp.toUpperCase().indexOf(
							"FROM"));
				}

				sb.append("SELECT ");
				sb.append(codeField).append(",").append(nameField)
						.append(" FROM ").append(dictname);
				// Marks where the added clauses begin, so the WHERE test below ignores any WHERE
				// inside dictname.
				int from = sb.length();
				if (StringUtils.isNotEmpty(condition)) {
					condition = condition.replace("[DM]", codeField);
					// A condition that contains 'join' in any case is appended as it is, so the
					// caller supplies the JOIN and any WHERE; any other condition becomes the
					// WHERE clause.
					if (condition.toLowerCase().indexOf("join") > -1) {
						sb.append(" ").append(condition);
					} else {
						sb.append(" WHERE ").append(condition);
					}
				}
				if (StringUtils.isNotEmpty(queryValue)) {
					sb.append(sb.substring(from).toUpperCase().indexOf("WHERE") > -1 ? " AND " : " WHERE ")
							.append(likeCondition(codeField, nameField, queryValue));
				}
				sb.append(new StringBuilder(" ORDER BY ").append(codeField).toString());
			}

			List<Object[]> list = getDefaultDAO().nativeQuery(sb.toString());

			List<BaseDict> dictList = new ArrayList<BaseDict>();
			for (Object[] o : list) {

				BaseDict dict = new BaseDict();
				if (o != null && o.length > 0 && o[0] != null)
					dict.setDM(String.valueOf(o[0]));

				if (o != null && o.length > 1 && o[1] != null)
					dict.setMC(String.valueOf(o[1]));

				if (o != null && o.length > 2 && o[2] != null)
					dict.setPARENT_DM(String.valueOf(o[2]));
				dictList.add(dict);
			}

			List<BaseDict> pageItems = new ArrayList<BaseDict>();
			if (dictList.size() > 0) {
				// getFirst() is treated as a 1-based row number. With 25 rows, first 21 and page
				// size 10, the page runs from index 20 to 25 and holds 5 items; with first 31 the
				// page is empty. The total is always the full row count.
				int startindex = dictList.size() >= page.getFirst() ? page
						.getFirst() - 1 : dictList.size();
				int endindex = 0;
				if (dictList.size() >= (page.getPageSize() + startindex)) {
					endindex = startindex + page.getPageSize();
				} else {
					if (dictList.size() > startindex) {
						endindex = dictList.size();
					} else {
						endindex = startindex;
					}
				}
				for (int i = startindex; i < endindex; i++) {
					pageItems.add(dictList.get(i));
				}
			}
			page.setResult(pageItems);
			page.setTotalCount(dictList.size());

			return page;
		} else {

			List<BaseDict> dicts = new ArrayList<BaseDict>();

			// Because the condition is always added after an AND, it must not start with AND
			// itself.
			String wherejpl = new StringBuilder(" WHERE zdlb ='").append(escapeLiteral(dictname))
					.append("'").toString();
			if (StringUtils.isNotEmpty(condition)) {
				wherejpl = new StringBuilder(wherejpl).append(" AND ").append(condition)
						.toString();
			}
			if (StringUtils.isNotEmpty(queryValue)) {
				wherejpl = new StringBuilder(wherejpl).append(" AND (DM like '%")
						.append(queryValue).append("%' or MC like '%")
						.append(queryValue).append("%')").toString();
			}
			// The DAO applies offset getFirst()-1 and the page size, and orders by DM through the
			// page's order-by list.
			page.setOrderBy("DM");
			if (dictname.toUpperCase().startsWith("GB_")) {

				QueryResult<DictGB> qr = getDefaultDAO().getScrollData(
						DictGB.class, page.getFirst() - 1, page.getPageSize(),
						wherejpl, null, page.getOrderByList());
				for (DictGB gb : qr.getResultlist()) {
					dicts.add(gb);
				}
				page.setResult(dicts);
				// The DAO's total is converted through its string form, so a count beyond the int
				// range throws NumberFormatException.
				page.setTotalCount(Integer.valueOf(
						String.valueOf(qr.getTotalrecord())).intValue());

				return page;

			} else if (dictname.toUpperCase().startsWith("GA_")) {

				QueryResult<DictGA> qr = getDefaultDAO().getScrollData(
						DictGA.class, page.getFirst() - 1, page.getPageSize(),
						wherejpl, null, page.getOrderByList());
				for (DictGA ga : qr.getResultlist()) {
					dicts.add(ga);
				}
				page.setResult(dicts);
				page.setTotalCount(Integer.valueOf(
						String.valueOf(qr.getTotalrecord())).intValue());
				return page;

			} else if (dictname.toUpperCase().startsWith("ZDY_")) {
				QueryResult<DictZDY> qr = getDefaultDAO().getScrollData(
						DictZDY.class, page.getFirst() - 1, page.getPageSize(),
						wherejpl, null, page.getOrderByList());
				for (DictZDY zdy : qr.getResultlist()) {
					dicts.add(zdy);
				}
				page.setResult(dicts);
				page.setTotalCount(Integer.valueOf(
						String.valueOf(qr.getTotalrecord())).intValue());
				return page;
			}

			// The outer test guarantees one of the three prefixes, so a branch above always
			// returns first; this line only gives the compiler a return on every path.
			return page;

		}

	}

	// (代码字段 like '%值%' or 名称字段 like '%值%')
	private static String likeCondition(String codeField, String nameField, String queryValue) {
		// For example, code id, name ' name' and value ab give "(id like '%ab%' or  name like
		// '%ab%')". The value is inserted as given, so callers double its quotes first.
		return new StringBuilder("(").append(codeField).append(" like '%").append(queryValue)
				.append("%' or ").append(nameField).append(" like '%").append(queryValue)
				.append("%')").toString();
	}

	// 选择列表第一项去掉开头的 DISTINCT/ALL 修饰词，只留字段
	private static String fieldName(String selectItem) {
		// For example, 'DISTINCT code' or 'all code' becomes 'code'. The (?i) flag ignores case,
		// and only a leading modifier followed by whitespace is removed.
		return selectItem.replaceFirst("(?i)^(DISTINCT|ALL)\\s+", "");
	}

	/**
	 * Doubles single quotes so the value stays inside a single SQL string literal; null is
	 * returned as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Applies the insert-before-ORDER step to a sample statement, so the AND term lands before the
	 * space that precedes ORDER; the result is neither printed nor returned.
	 */
	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer(
				"SELECT distinct  t.id,t.class_name,t.parent_id FROM t_cms_article_class t WHERE t.delete_status = '0' ORDER BY t.sequence");

		if (sb.toString().toUpperCase().indexOf("ORDER") > 0) {
			sb.insert(sb.toString().toUpperCase().indexOf("ORDER") - 1,
					" AND  t.id='d1b6b04ff72142a891c1f4c0bb2c2f34'");
		}
	}

}
