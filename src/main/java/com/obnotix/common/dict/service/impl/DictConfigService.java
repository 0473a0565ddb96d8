/*
 * Looks up the custom SQL stored in a DictConfig row for a given dictionary name, on top of the
 * methods inherited from GeneralServiceImpl over IDictConfigDao.
 */
package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.IDictConfigDao;
import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.common.dict.service.IDictConfigServiceLocal;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import javax.ejb.Stateless;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class DictConfigService extends
		GeneralServiceImpl<DictConfig, IDictConfigDao> implements
		IDictConfigService, IDictConfigServiceLocal {

	/**
	 * 查询自定义字典配置，返回字典的sql语句
	 */
	@Override
	public String selectDictCofnig(String dictName) {

		try {
			DictConfig dictConfig = getDefaultDAO().findUniqueByProperty(
					"dictName", dictName);
			// A missing row, a null SQL and an empty SQL all give null, so callers only need a
			// null or emptiness test.
			if (dictConfig == null || dictConfig.getCustomSql() == null
					|| "".equals(dictConfig.getCustomSql()))
				return null;

			return dictConfig.getCustomSql();

		} catch (Exception e) {
			// Any exception raised by the lookup is rethrown inside BaseException, with the
			// original exception kept as the cause.
			throw new BaseException("查询字典配置失败！", e);
		}

	}

}
