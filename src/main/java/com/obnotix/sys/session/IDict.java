package com.obnotix.sys.session;

import com.obnotix.core.entity.BaseDict;

import java.util.List;

import javax.ejb.Remote;

/**
 * 字典基础服务。
 */
@Remote
public interface IDict {

	/**
	 * 按字典名取字典项：GB_、GA_、ZDY_开头的查对应字典表，含SELECT的作为SQL执行，其它按字典配置的SQL查询；
	 * 找不到字典配置时返回null。
	 */
	List<BaseDict> getDictByName(String dictname);
}
