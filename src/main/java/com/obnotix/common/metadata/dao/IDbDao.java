package com.obnotix.common.metadata.dao;

import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;

import java.sql.Connection;
import java.util.List;

/**
 * Reads the structure of the connected database: schemas, tables, views, procedures and their
 * columns. A null schema argument means the implementation's default schema.
 */
public interface IDbDao {
    /**
     * Returns the current connection, opening one when needed.
     */
    public Connection getConn();
    
    /**
     * Closes the held connection, if any.
     */
    public void colse();
    
    /**
     * 获取该数据库系统中所有的Schema集合
     * @return
     */
    public List<String> getTableSchemas();
    
    /**
     * 获取指定Schema下的所有表的名称
     * @param schema，为空时为默认的schema
     * @return
     */
    public List<String> getTablesInSchema(String schema);
    
    /**
     * 获取指定表的所有字段信息
     * @param tableName
     * @return
     */
    public List<Columns> getColumnsInTable(String tableName);
    
    /**
     * 获取指定Schema下的所有视图的名称
     * @param schema，为空时为默认的schema
     * @return
     */
    public List<String> getViewsInSchema(String schema);
    
    /**
     * 获取指定视图的所有字段信息
     * @param viewName
     * @return
     */
    public List<Columns> getColumnsInView(String viewName);
    
    /**
     * 获取指定Schema下的所有存储过程的名称
     * @param schema，为空时为默认的schema
     * @return
     */
    public List<String> getProceduresInSchema(String schema);
    
    /**
     * 获取存储过程的所有参数列
     * @param schema
     * @param procedureName
     * @return
     */
    public List<ProcedureParameterColumn> getParameterColumnsInProcedure(String schema,String procedureName);
    
    /**
     * 获取存储过程的自定义返回字段列表
     * @param procedure
     * @return
     */
    public List<Columns> getColumnsInProcedure(Procedure procedure);
}
