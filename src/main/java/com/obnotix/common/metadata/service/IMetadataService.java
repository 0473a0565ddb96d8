package com.obnotix.common.metadata.service;

import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.core.service.IGeneralService;

import javax.ejb.Remote;

/**
 * Refreshes stored metadata from the live database. A refresh of an existing object keeps the
 * remarks of columns whose names still match. initOneMetadata returns false when the id is unknown
 * or the type is not table, view or procedure.
 */
@Remote// 远程接口
public interface IMetadataService extends IGeneralService<Metadata>{
	/**
	 * @Description:初始化所有表/视图/存储过程
	 * @throws Exception 
	 */
	public void initAllMetadata() throws Exception;
	/**
	 * @Description:初始化所有表 
	 * @throws Exception 
	 */
	public void initAllTableMetadata() throws Exception;
	/**
	 * @Description:初始化单个表
	 * @param tableName
	 * @throws Exception 
	 */
	public void initOneTableMetadata(String tableName) throws Exception;
	/**
	 * @Description:初始化所有视图
	 * @throws Exception 
	 */
	public void initAllViewMetadata() throws Exception;
	/**
	 * @Description:初始化单个视图
	 * @param viewName
	 * @throws Exception 
	 */
	public void initOneViewMetadata(String viewName) throws Exception;
	/**
	 * @Description:初始化所有存储过程
	 * @throws Exception 
	 */
	public void initAllProcedureMetadata() throws Exception;
	/**
	 * @Description:初始化单个存储过程
	 * @param procedureName
	 * @throws Exception 
	 */
	public void initOneProcedureMetadata(String procedureName) throws Exception;
	/**
	 * @Description:初始化单个元数据
	 * @param id
	 * @throws Exception 
	 */
	public boolean initOneMetadata(Long id) throws Exception;
}
