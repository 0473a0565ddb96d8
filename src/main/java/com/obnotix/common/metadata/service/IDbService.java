package com.obnotix.common.metadata.service;

import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;

import java.sql.Connection;
import java.util.List;

import javax.ejb.Remote;

/**
 * @Description: 数据库信息外观
 */
@Remote// 远程接口
public interface IDbService {

	/**
	 * Returns the connection held by the service. The metadata methods each close it before
	 * returning, so a later call opens a new one.
	 */
	public Connection getConn();

	/**
	 * Closes the held connection and clears it, so the next getConn opens a fresh one.
	 */
	public void colse();

	/**
	 * 显示schema
	 * @return
	 */
	public List<String> getTableSchemas();

	/**
	 * 取得所有table名称
	 * @param schema
	 * @return
	 */
	public List<String> getTablesInSchema(String schema);

	/**
	 * 取得表columns
	 * @param tableName
	 * @return
	 */
	public List<Columns> getColumnsInTable(String tableName);

	/**
	 * 显示所有view
	 * @param schema
	 * @return
	 */
	public List<String> getViewsInSchema(String schema);

	/**
	 * 显示view Columns
	 * @param viewName
	 * @return
	 */
	public List<Columns> getColumnsInView(String viewName);

	/**
	 * 显示所有存储过程
	 * @param schema
	 * @return
	 */
	public List<String> getProceduresInSchema(String schema);

	/**
	 * 显示存储过程的所有参数
	 * @param schema
	 * @param procedureName
	 * @return
	 */
	public List<ProcedureParameterColumn> getParameterColumnsInProcedure(String schema,String procedureName);

	/**
	 * 显示存储过程结果集的字段，将最后一个输出参数作为返回值
	 * @param procedure
	 * @return
	 */
	public List<Columns> getColumnsInProcedure(Procedure procedure);
}
