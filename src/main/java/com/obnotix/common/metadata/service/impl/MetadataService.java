/*
 * Stores and refreshes descriptions of database tables, views and procedures as Metadata entities.
 * Each initOne method finds the saved entity by name, reads the live structure through IDbService,
 * and either builds a new entity or deletes its stored columns and parameters and adds fresh ones
 * that keep the old remarks by name, then saves it. The initAll methods list names in the default
 * schema and refresh only those whose upper-cased name starts with the configured prefix.
 * initOneMetadata loads an entity by id and sends it to the matching initOne method.
 */
package com.obnotix.common.metadata.service.impl;

import com.obnotix.common.metadata.dao.IMetadataDao;
import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
import com.obnotix.common.metadata.domain.Tables;
import com.obnotix.common.metadata.domain.Views;
import com.obnotix.common.metadata.service.IDbService;
import com.obnotix.common.metadata.service.IMetadataService;
import com.obnotix.common.metadata.service.IMetadataServiceLocal;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Stateless
public class MetadataService extends GeneralServiceImpl<Metadata, IMetadataDao> implements IMetadataService, IMetadataServiceLocal{

	/**
	 * Both Spring and EJB injection annotations are present, so the field is filled under either
	 * container.
	 */
	@Autowired
	@EJB
	private IDbService dbService;

	/**
	 * Compared with upper-cased table names, so only a prefix written in upper case can match
	 * names containing letters.
	 */
	private static String TABLE_START_WITH = AppInfo.getAppInfo().getSetting("db.TABLE_START_WITH");
	private static String VIEW_START_WITH = AppInfo.getAppInfo().getSetting("db.VIEW_START_WITH");
	private static String PROCEDURE_START_WITH = AppInfo.getAppInfo().getSetting("db.PROCEDURE_START_WITH");
	/**
	 * 根据ID取得唯一对象。
	 * @param primaryKey
	 * @return Metadata
	 */
	@Override
	public Metadata findById(Object primaryKey) {
		// Calling size() on each collection loads it before the entity is returned, so callers can
		// read columns and procedure parameters afterwards.
		Metadata metadata = super.findById(primaryKey);
		if (metadata != null) {
			metadata.getColumns().size(); // 急载字段
			if (metadata instanceof Procedure) {
				((Procedure) metadata).getProcedureParameterColumns().size();
			}
		}

		return metadata;
	}
	/**
	 * @Description:初始化所有表/视图/存储过程 
	 * @throws Exception 
	 */
	@Override
	public void initAllMetadata() throws Exception{
		// Tables, views and procedures are refreshed in that order; an exception stops the steps
		// that follow.
		this.initAllTableMetadata();
		this.initAllViewMetadata();
		this.initAllProcedureMetadata();
	}
	/**
	 * @Description:初始化所有表 
	 * @throws Exception 
	 */
	@Override
	public void initAllTableMetadata() throws Exception{
		List<String> tableNames = dbService.getTablesInSchema(null);
		for (String tableName : tableNames) {
			// Example: with prefix "T_", the names "t_user" and "T_ROLE" both match, while
			// "SYS_LOG" is skipped.
			if(tableName.toUpperCase().startsWith(TABLE_START_WITH)){
				this.initOneTableMetadata(tableName);
			}
		}
	}
	/**
	 * @Description:初始化单个表 
	 * @param tableName
	 * @throws Exception 
	 */
	@Override
	public void initOneTableMetadata(String tableName) throws Exception{
		Tables tables = super.getDefaultDAO().findUniqueByProperty(Tables.class, "name", tableName);
		// A new entity takes the columns as read from the database, remarks included.
		if (tables == null) { // 表不存在
			tables = new Tables(tableName);
			List<Columns> columns = dbService.getColumnsInTable(tableName);
			for (Columns col : columns) {
				tables.addColumns(col);
			}
		} else { // 表已存在
			Map<String, String> old_c_remarks = new HashMap<String, String>();
			List<Columns> del_cols = new ArrayList<Columns>();
			for (Columns col : tables.getColumns()) {
				old_c_remarks.put(col.getColumnName(), col.getRemarks());
				del_cols.add(col);
				// Old columns are deleted one by one, and removeAll is done afterwards from a
				// separate list because the loop iterates over the collection being changed.
				super.getDefaultDAO().delete(col);
			}
			tables.getColumns().removeAll(del_cols);
			List<Columns> columns = dbService.getColumnsInTable(tableName);
			for (Columns col : columns) {
				// The stored remark replaces the database remark for every column; a column with
				// no previous entry gets null. Example: old NAME had remark "x"; a new AGE column
				// gets null even if the database holds a comment for it.
				col.setRemarks(old_c_remarks.get(col.getColumnName()));
				tables.addColumns(col);
			}
		}
		super.save(tables);
	}
	/**
	 * @Description:初始化所有视图 
	 * @throws Exception 
	 */
	@Override
	public void initAllViewMetadata() throws Exception{
		List<String> viewNames = dbService.getViewsInSchema(null);
		for (String viewName : viewNames) {
			if(viewName.toUpperCase().startsWith(VIEW_START_WITH)){
				this.initOneViewMetadata(viewName);
			}
		}
	}
	/**
	 * @Description:初始化单个视图 
	 * @param viewName
	 * @throws Exception 
	 */
	@Override
	public void initOneViewMetadata(String viewName) throws Exception{
		Views views = super.getDefaultDAO().findUniqueByProperty(Views.class, "name", viewName);
		if (views == null) { // 视图不存在
			views = new Views(viewName);
			// Reads columns through getColumnsInTable, the same call getColumnsInView makes.
			List<Columns> columns = dbService.getColumnsInTable(viewName);
			for (Columns col : columns) {
				views.addColumns(col);
			}
		} else { // 视图已存在
			/** 保留原来的注释，清空原来的字段，插入在数据库中调出的字段，连接注释
			 */
			Map<String, String> old_c_remarks = new HashMap<String, String>();
			List<Columns> del_cols = new ArrayList<Columns>();
			for (Columns col : views.getColumns()) {
				old_c_remarks.put(col.getColumnName(), col.getRemarks());
				del_cols.add(col);
				super.getDefaultDAO().delete(col);
			}
			views.getColumns().removeAll(del_cols);
			List<Columns> columns = dbService.getColumnsInTable(viewName);
			for (Columns col : columns) {
				col.setRemarks(old_c_remarks.get(col.getColumnName()));
				views.addColumns(col);
			}
		}
		super.save(views);
	}
	/**
	 * @Description:初始化所有存储过程 
	 * @throws Exception 
	 */
	@Override
	public void initAllProcedureMetadata() throws Exception{
		List<String> procedureNames = dbService.getProceduresInSchema(null);
		for (String procedureName : procedureNames) {
			if(procedureName.toUpperCase().startsWith(PROCEDURE_START_WITH)){
				this.initOneProcedureMetadata(procedureName);
			}
		}
	}
	/**
	 * @Description:初始化单个存储过程 
	 * @param procedureName
	 * @throws Exception 
	 */
	@Override
	public void initOneProcedureMetadata(String procedureName) throws Exception{
		// Procedures are looked up with a null schema, so their parameters are read from
		// DEFAULT_SCHEME.
		Procedure procedure = super.getDefaultDAO().findUniqueByProperty(Procedure.class, "name", procedureName);
		if (procedure == null) {
			procedure = new Procedure(procedureName);
			List<ProcedureParameterColumn> procedureParameterColumns = dbService.getParameterColumnsInProcedure(null,procedureName);
			// 保存参数变量
			for (ProcedureParameterColumn procedureParameterColumn : procedureParameterColumns) {
				// Parameters must be attached before getColumnsInProcedure runs, because that call
				// binds and registers from this list.
				procedure.addParameterColumns(procedureParameterColumn);
			}
			// 取得存储过程返回结果集中的字段信息
			List<Columns> columns = dbService.getColumnsInProcedure(procedure);
			for (Columns col : columns) {
				procedure.addColumns(col);
			}
		} else { // 存储过程对象已经存在
			// 将原来的参数先删除
			Map<String, String> old_ppc_REMARKS = new HashMap<String, String>();
			List<ProcedureParameterColumn> del_ppcs = new ArrayList<ProcedureParameterColumn>();
			for (ProcedureParameterColumn ppc : procedure.getProcedureParameterColumns()) {
				old_ppc_REMARKS.put(ppc.getCOLUMN_NAME(), ppc.getREMARKS());
				del_ppcs.add(ppc);
				super.getDefaultDAO().delete(ppc);
			}
			// The parameters are rebuilt before the columns because getColumnsInProcedure below
			// reads the new parameter list.
			procedure.getProcedureParameterColumns().removeAll(del_ppcs);
			// 重新生成并取得参数变量
			List<ProcedureParameterColumn> procedureParameterColumns =
					dbService.getParameterColumnsInProcedure(null,procedureName);
			// 保存参数变量
			if (procedureParameterColumns != null && procedureParameterColumns.size() > 0) {
				for (ProcedureParameterColumn ppc : procedureParameterColumns) {
					// Old parameter remarks are matched by COLUMN_NAME; a parameter with a new
					// name gets null.
					ppc.setREMARKS(old_ppc_REMARKS.get(ppc.getCOLUMN_NAME()));
					procedure.addParameterColumns(ppc);
				}
			}

			// 将原来表中的字段先删除
			Map<String, String> old_c_remarks = new HashMap<String, String>();
			List<Columns> del_cols = new ArrayList<Columns>();
			for (Columns col : procedure.getColumns()) {
				old_c_remarks.put(col.getColumnName(), col.getRemarks());
				del_cols.add(col);
				super.getDefaultDAO().delete(col);
			}
			procedure.getColumns().removeAll(del_cols);

			// 将新生成的字段加入Columns
			List<Columns> columns = dbService.getColumnsInProcedure(procedure);
			for (Columns col : columns) {
				col.setRemarks(old_c_remarks.get(col.getColumnName()));
				procedure.addColumns(col);
			}
		}
		super.save(procedure);
	}
	/**
	 * @Description:刷新某个单独的元数据
	 * @param id 
	 */
	@Override
	public boolean initOneMetadata(Long id) throws Exception{
		// Returns false when no entity has this id or it is none of the three kinds, and true
		// after a refresh.
		Metadata metadata = super.findById(id);
		if(metadata != null){
			if(metadata instanceof Tables){
				this.initOneTableMetadata(metadata.getName());
			}else if(metadata instanceof Views){
				this.initOneViewMetadata(metadata.getName());
			}else if(metadata instanceof Procedure){
				this.initOneProcedureMetadata(metadata.getName());
			}else{
				return false;
			}
			return true;
		}else{
			return false;
		}
	}
}
