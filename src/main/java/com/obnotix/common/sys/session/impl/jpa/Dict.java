/*
 * Turns a dictionary name into a list of BaseDict code entries by choosing a native SQL query and
 * mapping each result row by column position. A GB_, GA_ or ZDY_ prefix picks a base query from
 * the application's dictionary settings and filters it by ZDLB. Any other name without SELECT goes
 * through getDictConfig, which looks up a per-name query in a configuration table whose base SQL
 * also comes from those settings.
 */
package com.obnotix.common.sys.session.impl.jpa;

import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.sys.session.IDict;
import com.obnotix.sys.session.IDictLocal;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Title: 字典基础服务实现类
 * </p>
 */
@Service
public class Dict implements IDict, IDictLocal {
	private static final Log logger = LogFactory.getLog(Dict.class);
	
	@PersistenceContext
	private EntityManager em;

	/**
	 * 根据字典名查询字典数据
	 * 
	 * @param dictname -
	 *            字典名；以GB_、GA_、ZDY_开头的按对应字典表查询，包含SELECT的作为SQL直接执行，其他的按字典配置中的SQL查询
	 * @return BaseDict，其中包含三个属性：DM-字典代码，MC-字典名称，PARENT_DM-父级字典代码(如果有父级字典)；找不到字典配置时返回null
	 * @see com.obnotix.core.entity.BaseDict
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<BaseDict> getDictByName(String dictname) {

		String eql = "";
		// Prefix tests are case-insensitive: "gb_xb" becomes "GB_XB" and takes the GB setting, but
		// the original "gb_xb" is still the value bound to ZDLB below.
		if (dictname.toUpperCase().startsWith("GB_") || dictname.toUpperCase().startsWith("GA_") || dictname.toUpperCase().startsWith("ZDY_")) {
			if (dictname.toUpperCase().startsWith("GB_")) {
				eql = AppInfo.getAppInfo().getDictSettings().get("GB");
			} else if (dictname.toUpperCase().startsWith("GA_")) {
				eql = AppInfo.getAppInfo().getDictSettings().get("GA");
			} else if (dictname.toUpperCase().startsWith("ZDY_")) {
				eql = AppInfo.getAppInfo().getDictSettings().get("ZDY");
			}

			// The configured base SQL must not already contain a WHERE clause, because the filter
			// is appended here with its own WHERE.
			eql = eql + " WHERE ZDLB=?";
			Query query = em.createNativeQuery(eql);
			query.setParameter(1, dictname);
			List<Object[]> list = query.getResultList();
			List<BaseDict> dictList = new ArrayList<BaseDict>();
			// Columns map by position: a row {"01", "男", null} yields DM "01" and MC "男" with
			// PARENT_DM left unset. Columns past the third are ignored, and a shorter row leaves
			// the remaining fields unset.
			for (Object[] o : list) {
				BaseDict dict = new BaseDict();
				if (o.length > 0) {
					if (o[0] != null)
						dict.setDM(String.valueOf(o[0]));
				}
				if (o.length > 1) {
					if (o[1] != null)
						dict.setMC(String.valueOf(o[1]));
				}
				if (o.length > 2) {
					if (o[2] != null)
						dict.setPARENT_DM(String.valueOf(o[2]));
				}
				dictList.add(dict);
			}
			return dictList;
		} else {
			// 判断是SQL查询
			if (dictname.toUpperCase().indexOf("SELECT") > -1) {
				eql = dictname;
				Query query = em.createNativeQuery(eql);
				List<Object[]> list = query.getResultList();
				List<BaseDict> dictList = new ArrayList<BaseDict>();
				for (Object[] o : list) {
					BaseDict dict = new BaseDict();
					if (o.length > 0) {
						if (o[0] != null)
							dict.setDM(String.valueOf(o[0]));
					}
					if (o.length > 1) {
						if (o[1] != null)
							dict.setMC(String.valueOf(o[1]));
					}
					if (o.length > 2) {
						if (o[2] != null)
							dict.setPARENT_DM(String.valueOf(o[2]));
					}
					dictList.add(dict);
				}
				return dictList;
			} else {
				// 否则用字典配置中的SQL
				String customSql = getDictConfig(dictname);
				// A null from getDictConfig is the only path that returns null instead of a list;
				// an empty list means the query ran but matched nothing.
				if (customSql != null) {
					eql = customSql;
					Query query = em.createNativeQuery(eql);
					List<Object[]> list = query.getResultList();
					List<BaseDict> dictList = new ArrayList<BaseDict>();
					for (Object[] o : list) {
						BaseDict dict = new BaseDict();
						if (o.length > 0) {
							if (o[0] != null)
								dict.setDM(String.valueOf(o[0]));
						}
						if (o.length > 1) {
							if (o[1] != null)
								dict.setMC(String.valueOf(o[1]));
						}
						if (o.length > 2) {
							if (o[2] != null)
								dict.setPARENT_DM(String.valueOf(o[2]));
						}
						dictList.add(dict);
					}
					return dictList;
				} else {
					if (logger.isErrorEnabled())
						logger.error("查询字典操作失败！dictname：\n" + dictname);
					return null;
				}
			}
		}
	}

	/**
	 * Reads the per-name query text: the SQL setting supplies a base SELECT that is filtered by
	 * dictName, and the single value it returns is used as the dictionary query.
	 */
	private String getDictConfig(String dictName) {
		String sql = AppInfo.getAppInfo().getDictSettings().get("SQL");
		sql += " WHERE dictName=?";
		Query q = em.createNativeQuery(sql);
		q.setParameter(1, dictName);
		try {
			// getSingleResult throws when zero or several rows match; those cases, like any query
			// error, are caught and turned into null, as is a null or empty stored value.
			Object dictConfigs = q.getSingleResult();
			if (dictConfigs == null || "".equals(dictConfigs))
				return null;
			else
				return dictConfigs.toString();

		} catch (Exception e) {
			return null;
		}
	}
}
