/*
 * Resolves a dictionary name to a list of code entries by running a native SQL query and mapping
 * each row's first three columns to code, name and parent code. The query is chosen in this order.
 * A name with one of three prefixes uses a configured base query filtered on ZDLB. A name
 * containing SELECT is run as given. Any other name is looked up by getDictConfig in a configured
 * SQL table, and the stored text it returns is then run. The base queries come from the
 * application's dictionary settings map, keyed GB, GA, ZDY and SQL.
 */
package com.obnotix.common.sys.session.impl;

import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.sys.session.IDict;
import com.obnotix.sys.session.IDictLocal;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class Dict implements IDict,IDictLocal {
	
	private static final Log logger = LogFactory.getLog(Dict.class);
	
	/**
	 * Container-injected persistence context behind every native query in this bean.
	 */
	@PersistenceContext
	private EntityManager em;
	
	/**
	 * Runs outside any transaction, and returns null only when no query can be found for the name.
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@SuppressWarnings("unchecked")
	public List<BaseDict> getDictByName(String dictname) {
		String eql="";
		// The prefix checks ignore case, but the original dictname is what gets bound to ZDLB;
		// e.g. "gb_colors" matches GB_ and binds "gb_colors".
		if(dictname.toUpperCase().startsWith("GB_")
			||dictname.toUpperCase().startsWith("GA_")
			||dictname.toUpperCase().startsWith("ZDY_")
		){
			if(dictname.toUpperCase().startsWith("GB_")){
				eql = AppInfo.getAppInfo().getDictSettings().get("GB");
			}else if(dictname.toUpperCase().startsWith("GA_")){
				eql = AppInfo.getAppInfo().getDictSettings().get("GA");
			}else if(dictname.toUpperCase().startsWith("ZDY_")){
				eql = AppInfo.getAppInfo().getDictSettings().get("ZDY");
			}
			// The clause is appended directly, so the configured base query must not carry a WHERE
			// of its own.
			eql = eql + " WHERE ZDLB=?";
			List<Object[]> list = em.createNativeQuery(eql).setParameter(1, dictname).getResultList();
			List<BaseDict> dictList = new ArrayList<BaseDict>();
			BaseDict dict = null;
			for(Object[] o:list){
				dict = new BaseDict();
				// Columns past the third are ignored, and a null or missing column leaves that
				// field unset, so a two-column row sets DM and MC only.
				if(o.length>0&&o[0]!=null) {
					dict.setDM(String.valueOf(o[0]));
				}
				if(o.length>1&&o[1]!=null) {
					dict.setMC(String.valueOf(o[1]));
				}
				if(o.length>2&&o[2]!=null) {
					dict.setPARENT_DM(String.valueOf(o[2]));
				}
				dictList.add(dict);
			}
			return dictList;
		}
		else{
			// a name containing SELECT is itself run as the dictionary query
			if(dictname.toUpperCase().indexOf("SELECT")>-1){
				// The match is case-insensitive and can fall anywhere in the name, but the prefix
				// rule above is tested first.
				eql = dictname;
				List<Object[]> list = em.createNativeQuery(eql).getResultList();
				List<BaseDict> dictList = new ArrayList<BaseDict>();
				BaseDict dict = null;
				for(Object[] o:list){
					dict = new BaseDict();
					if(o.length>0&&o[0]!=null) {
						dict.setDM(String.valueOf(o[0]));
					}
					if(o.length>1&&o[1]!=null) {
						dict.setMC(String.valueOf(o[1]));
					}
					if(o.length>2&&o[2]!=null) {
						dict.setPARENT_DM(String.valueOf(o[2]));
					}
					dictList.add(dict);
				}
				return dictList;
			}else{
				// Names matching neither rule are looked up in the configured dictionary table.
				String customSql = getDictConfig(dictname);
				if(customSql!=null){
					eql = customSql;
					List<Object[]> list = em.createNativeQuery(eql).getResultList();
					List<BaseDict> dictList = new ArrayList<BaseDict>();
					BaseDict dict = null;
					for(Object[] o:list){
						dict = new BaseDict();
						if(o.length>0&&o[0]!=null) {
							dict.setDM(String.valueOf(o[0]));
						}
						if(o.length>1&&o[1]!=null) {
							dict.setMC(String.valueOf(o[1]));
						}
						if(o.length>2&&o[2]!=null) {
							dict.setPARENT_DM(String.valueOf(o[2]));
						}
						dictList.add(dict);
					}
					return dictList;
				}else{
					// Logs the unresolved name and returns null rather than an empty list, so
					// callers can tell an unknown name from a dictionary with no entries.
					if (logger.isErrorEnabled())
						logger.error("查询字典操作失败！dictname：\n" + dictname);
					return null;
				}
			}
		}
	}
	
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	private String getDictConfig(String dictName){
		// Assumes the SQL setting selects a single column, the stored query text, and is filtered
		// by dictName.
		String sql = AppInfo.getAppInfo().getDictSettings().get("SQL") +" WHERE dictName=?";
		Query q = em.createNativeQuery(sql);
		q.setParameter(1, dictName);
		try {
			// getSingleResult throws when there is no row or more than one; the catch turns both
			// into null, just as a null or empty stored value is.
			Object dictConfigs = q.getSingleResult();
			if(dictConfigs==null || "".equals(dictConfigs)){
				return null;
			} else {
				return dictConfigs.toString();
			}
		}catch (Exception e) {
			return null;
		}
	}

}
