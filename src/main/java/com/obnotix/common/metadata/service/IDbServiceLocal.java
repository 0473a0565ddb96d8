/*
 * Local view of IDbService, redeclaring getColumnsInView with the same signature it already
 * inherits.
 */
package com.obnotix.common.metadata.service;

import com.obnotix.common.metadata.domain.Columns;

import java.util.List;

import javax.ejb.Local;

/**
 * @Description: 本地接口
 */
@Local // 本地
public interface IDbServiceLocal extends IDbService {

	@Override
	List<Columns> getColumnsInView(String viewName);

}
