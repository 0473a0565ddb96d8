/*
 * Remote EJB contract for DictConfig records; it adds a lookup that returns the custom SQL
 * configured for a dictionary name.
 */
package com.obnotix.common.dict.service;

import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.core.service.IGeneralService;

import javax.ejb.Remote;

@Remote
public interface IDictConfigService extends IGeneralService<DictConfig> {

	// 查询自定义字典配置，返回字典的sql语句
	public String selectDictCofnig(String dictName);

}
