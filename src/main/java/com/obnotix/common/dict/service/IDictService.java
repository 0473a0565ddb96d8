package com.obnotix.common.dict.service;

import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.query.Page;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface IDictService {

	public List<BaseDict> selectByTblNameZdlx(String dictname);

	public BaseDict getValueByDictKey(String dictname, String zddm);

	public List<BaseDict> selectByTblNameZdlxCondiction(String dictname,
			String condition);

	/**
	 * 根据字典、条件、查询条件、分页信息，查询字典数据
	 * 
	 * @param page
	 *            分页封装类
	 * @param dictname
	 *            字典名
	 * @param condition
	 *            查询字典的过滤条件
	 * @param queryValue
	 *            用户提供的过滤条件，模糊查询名称和代码
	 */
	public Page<BaseDict> findDictListByCondition(Page<BaseDict> page,
			String dictname, String queryValue, String condition);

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
			String zddm);
}
