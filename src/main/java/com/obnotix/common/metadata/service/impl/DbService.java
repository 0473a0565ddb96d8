/*
 * Reads database catalog information over JDBC: schema, table, view and procedure names, the
 * columns of a table or view, the parameters of a procedure, and the fields of the cursor a
 * procedure returns. Every lookup method takes the shared connection from getConn, reads what it
 * needs and closes the connection, so the next call opens a fresh one. A schema argument is
 * upper-cased, and a null one falls back to the configured default schema. Column lookups build
 * Columns objects from the ResultSetMetaData of a query or of a procedure's cursor.
 */
package com.obnotix.common.metadata.service.impl;

import com.obnotix.common.metadata.dao.impl.DbDao;
import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
import com.obnotix.common.metadata.service.IDbService;
import com.obnotix.common.metadata.service.IDbServiceLocal;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.exception.BaseException;
import com.obnotix.utils.JNDIUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 数据库操作服务
 */
@Service
public class DbService implements IDbService, IDbServiceLocal {

	/**
	 * Read once, when the class loads, from the application settings; getConn uses it as the JNDI
	 * name when no data source was injected.
	 */
	private static String DEFAULT_DATA_SOURCE_NAME = AppInfo.getAppInfo().getSetting("db.DEFAULT_DATA_SOURCE_NAME");
	/**
	 * Used as the schema pattern whenever a lookup method is given a null schema.
	 */
	private static String DEFAULT_SCHEME = AppInfo.getAppInfo().getSetting("db.DEFAULT_SCHEME");

	/**
	 * Injected; if it is still null, getConn looks it up through JNDI and keeps the result for
	 * later calls.
	 */
	@Autowired
	private DataSource dataSource = null;

	/**
	 * One connection is shared by every call on this instance. The metadata methods close it, and
	 * getConn reopens it when isClosed is true. The methods that use it are synchronized, so calls
	 * from several threads take turns.
	 */
	private Connection conn = null;

	/**
	 * Returns the shared connection, opening a new one when there is none or the last one was
	 * closed; a failed JNDI lookup or connection attempt becomes a BaseException.
	 */
	@Override
	public synchronized Connection getConn() {
		if (dataSource == null) {// 取得数据源
			try {
				// 从JNDI中取数据源
				dataSource = (DataSource) JNDIUtil.lookupLocalObject(DEFAULT_DATA_SOURCE_NAME);
			} catch (NamingException e1) {
				throw new BaseException("取得数据源失败！", e1);
			}
		}
		try {
			// isClosed can itself throw SQLException, which the outer catch turns into the same
			// BaseException.
			if (conn == null || conn.isClosed()) {
				try {
					conn = dataSource.getConnection();
				} catch (SQLException e) {
					throw new BaseException("取得数据库连接失败！", e);
				}
			}
		} catch (SQLException e) {
			throw new BaseException("取得数据库连接失败！", e);
		}
		return conn;
	}

	/**
	 * Closes the shared connection and clears the field so getConn opens a new one; if close
	 * fails, the error is printed and the field keeps its old reference.
	 */
	@Override
	public synchronized void colse() {
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得所有schema名
	 * @return List<String>
	 */
	@Override
	public synchronized List<String> getTableSchemas() {
		List<String> retval = new ArrayList<String>();
		try {
			DatabaseMetaData dbmd = getConn().getMetaData();
			ResultSet rs = dbmd.getSchemas();
			while (rs.next()) {
				// Column 1 of the getSchemas result is TABLE_SCHEM.
				String schemaName = rs.getString(1);// schemaName
				retval.add(schemaName);
			}
			rs.close();
			// The connection is closed but the field is not cleared; the next getConn sees
			// isClosed() true and reopens it.
			conn.close();
		} catch (SQLException e) {
			throw new BaseException("读取schema名失败！", e);
		}
		return retval;
	}

	/**
	 * 获得指定schema下的所有表名
	 * @param schema
	 * @return List<String>
	 */
	@Override
	public synchronized List<String> getTablesInSchema(String schema) {
		List<String> retval = new ArrayList<String>();
		try {
			DatabaseMetaData dbmd = getConn().getMetaData();
			String[] types = { "TABLE" };
			// Example: "hr" becomes "HR", and null becomes DEFAULT_SCHEME; "%" matches every table
			// name, and only rows of type TABLE are returned.
			ResultSet rs = dbmd.getTables(null, schema != null ? schema.toUpperCase() : DEFAULT_SCHEME,
					"%", types);
			while (rs.next()) {
				String tableName = rs.getString(3);// TABLE_NAME
				retval.add(tableName);
			}
			rs.close();
			conn.close();
		} catch (SQLException e) {
			throw new BaseException("读取表名失败！", e);
		}
		return retval;
	}

	/**
	 * 获得指定table下的所有字段信息
	 * @param tableName
	 * @return List<Columns>
	 */
	@Override
	public synchronized List<Columns> getColumnsInTable(String tableName) {
		// Column types come from the metadata of a SELECT * query on the quoted name, and remarks
		// come from DatabaseMetaData.getColumns, matched by column name; the finally block closes
		// the statement and the connection even when a step fails.
		List<Columns> retval = new ArrayList<Columns>();
		Statement stmt = null;
		try {
			Connection connection = getConn();
			DatabaseMetaData dbmd = connection.getMetaData();
			String quotedName = quoteIdentifier(dbmd, tableName);
			// Column comments (REMARKS) are read from the database metadata, with the name folded
			// the way the database stores unquoted names.
			String storedName = foldIdentifier(dbmd, tableName);
			// Example: "hr.emp" on a database that stores upper case folds to "HR.EMP", dot is 2,
			// so the schema pattern is "HR" and the table pattern "EMP"; "emp" has no dot, so the
			// schema is null.
			int dot = storedName.lastIndexOf('.');
			Map<String, String> remarks = new HashMap<String, String>();
			ResultSet crs = dbmd.getColumns(null, dot < 0 ? null : DbDao.escapePattern(dbmd, storedName.substring(0, dot).trim()),
					DbDao.escapePattern(dbmd, storedName.substring(dot + 1).trim()), "%");
			while (crs.next()) {
				remarks.put(crs.getString("COLUMN_NAME"), crs.getString("REMARKS"));
			}
			crs.close();
			stmt = connection.createStatement();
			// Only the result set metadata is read, no rows are fetched; with quote string " the
			// name "hr.emp" gives SELECT * FROM "HR"."EMP".
			ResultSet rs = stmt.executeQuery("SELECT * FROM " + quotedName);
			ResultSetMetaData rsmd = rs.getMetaData();
			int numColumns = rsmd.getColumnCount();
			for (int i = 1; i < numColumns + 1; i++) {
				Columns columns = new Columns();
				columns.setColumnName(rsmd.getColumnName(i));
				columns.setColumnLabel(rsmd.getColumnLabel(i));
				columns.setColumnType(rsmd.getColumnType(i));
				columns.setColumnTypeName(rsmd.getColumnTypeName(i));
				columns.setColumnClassName(rsmd.getColumnClassName(i));
				columns.setColumnDisplaySize(rsmd.getColumnDisplaySize(i));
				columns.setPrecision(rsmd.getPrecision(i));
				// JDBC columnNullable is 1, so columnNoNulls (0) and columnNullableUnknown (2)
				// both give false.
				columns.setNullable(rsmd.isNullable(i) == 1);
				// The remark is found only when getColumns reports the same column name as the
				// query metadata; otherwise it stays null.
				columns.setRemarks(remarks.get(rsmd.getColumnName(i)));
				retval.add(columns);
			}
			rs.close();
			stmt.close();
			conn.close();
		} catch (SQLException e) {
			throw new BaseException("读取表字段失败！", e);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			colse();
		}
		return retval;
	}

	/**
	 * 按数据库的标识符规则将(可带schema前缀的)名称加上引号
	 * @param dbmd
	 * @param name
	 * @return String
	 * @throws SQLException
	 */
	private static String quoteIdentifier(DatabaseMetaData dbmd, String name) throws SQLException {
		// When the driver reports no quote string, the name is returned as given, without folding.
		String quote = dbmd.getIdentifierQuoteString();
		if (quote == null || quote.trim().length() == 0) {
			return name;
		}
		quote = quote.trim();
		StringBuilder sb = new StringBuilder();
		// The -1 limit keeps empty parts, so "hr..emp" gives three parts and an empty quoted part.
		String[] parts = name.split("\\.", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			String id = parts[i].trim();
			id = foldIdentifier(dbmd, id);
			// A quote inside a part is doubled; with quote " the part my"t folds to MY"T on an
			// upper-case database and becomes "MY""T".
			sb.append(quote).append(id.replace(quote, quote + quote)).append(quote);
		}
		return sb.toString();
	}

	/** 按数据库保存不带引号名称的大小写规则转换名称 */
	private static String foldIdentifier(DatabaseMetaData dbmd, String name) throws SQLException {
		// Example: "Emp" becomes "EMP" when the database stores upper case, "emp" when it stores
		// lower case, and stays "Emp" otherwise.
		if (dbmd.storesUpperCaseIdentifiers()) {
			return name.toUpperCase();
		} else if (dbmd.storesLowerCaseIdentifiers()) {
			return name.toLowerCase();
		}
		return name;
	}

	/**
	 * 显示所有view
	 * @param schema
	 * @return List<String>
	 */
	@Override
	public synchronized List<String> getViewsInSchema(String schema) {
		List<String> retval = new ArrayList<String>();
		try {
			DatabaseMetaData dbmd = getConn().getMetaData();
			String[] types = { "VIEW" };
			ResultSet rs = dbmd.getTables(null, schema != null ? schema.toUpperCase() : DEFAULT_SCHEME,
					"%", types);
			while (rs.next()) {
				String tableName = rs.getString(3);// TABLE_NAME
				retval.add(tableName);
			}
			rs.close();
			conn.close();
		} catch (SQLException e) {
			throw new BaseException("读取视图名失败！", e);
		}
		return retval;
	}

	/**
	 * 显示view Columns
	 * @param viewName
	 * @return List<Columns>
	 */
	@Override
	public List<Columns> getColumnsInView(String viewName) {
		// Views go through the same SELECT * path as tables, so their column descriptions are
		// built the same way.
		return getColumnsInTable(viewName);
	}

	/**
	 * 根据条件获得指定数据库下的所有存储过程名
	 * @param schema
	 * @return List<String>
	 */
	@Override
	public synchronized List<String> getProceduresInSchema(String schema) {
		List<String> retval = new ArrayList<String>();
		try {
			DatabaseMetaData dbmd = getConn().getMetaData();
			ResultSet rs =
					dbmd.getProcedures(null, schema != null ? schema.toUpperCase() : DEFAULT_SCHEME, "%");
			while (rs.next()) {
				String procedureName = rs.getString(3);// PROCEDURE_NAME
				retval.add(procedureName);
			}
			rs.close();
			conn.close();
		} catch (SQLException e) {
			throw new BaseException("读取存储过程名失败！", e);
		}
		return retval;
	}

	/**
	 * 显示存储过程的所有参数
	 * @param schema
	 * @param procedureName
	 * @return List<ProcedureParameterColumn>
	 */
	@Override
	public synchronized List<ProcedureParameterColumn> getParameterColumnsInProcedure(String schema, String procedureName) {
		List<ProcedureParameterColumn> retval = new ArrayList<ProcedureParameterColumn>();
		try {
			DatabaseMetaData dbmd = getConn().getMetaData();
			ResultSet rs =
					dbmd.getProcedureColumns(null,
							schema != null ? schema.toUpperCase() : DEFAULT_SCHEME, DbDao.escapePattern(dbmd, procedureName), "%");
			while (rs.next()) {
				ProcedureParameterColumn procedureColumnBean = new ProcedureParameterColumn();
				procedureColumnBean.setPROCEDURE_CAT(rs.getString(1));// PROCEDURE_CAT
				procedureColumnBean.setPROCEDURE_SCHEM(rs.getString(2));// PROCEDURE_SCHEM
				procedureColumnBean.setPROCEDURE_NAME(rs.getString(3));// PROCEDURE_NAME
				procedureColumnBean.setCOLUMN_NAME(rs.getString(4));// COLUMN_NAME
				procedureColumnBean.setCOLUMN_TYPE(rs.getShort(5));// COLUMN_TYPE
				procedureColumnBean.setDATA_TYPE(rs.getInt(6));// DATA_TYPE
				procedureColumnBean.setTYPE_NAME(rs.getString(7));// TYPE_NAME
				procedureColumnBean.setPRECISION(rs.getInt(8));// PRECISION
				procedureColumnBean.setLENGTH(rs.getInt(9));// LENGTH
				procedureColumnBean.setSCALE(rs.getShort(10));// SCALE
				procedureColumnBean.setRADIX(rs.getShort(11));// RADIX
				procedureColumnBean.setNULLABLE(rs.getShort(12));// NULLABLE
				procedureColumnBean.setREMARKS(rs.getString(13));// REMARKS
				retval.add(procedureColumnBean);
			}
			rs.close();
			conn.close();
		} catch (SQLException e) {
			throw new BaseException("读取存储过程参数失败！", e);
		}
		return retval;
	}

	/**
	 * 显示存储过程的结果集字段
	 * @param procedure
	 * @return List<Columns>
	 */
	@Override
	public synchronized List<Columns> getColumnsInProcedure(Procedure procedure) {
		// Runs the procedure once with every IN parameter bound to null and reads the field list
		// of the last OUT value if it is a result set. A SQLException is printed, not thrown, so
		// the caller gets only the fields gathered before the failure, often an empty list.
		List<Columns> retval = new ArrayList<Columns>();
		CallableStatement proc = null;
		try {
			// Parameter i of the list is bound at index i + 1, so the placeholders in getCallSql
			// must follow the same order as getProcedureParameterColumns.
			proc = getConn().prepareCall(procedure.getCallSql());
			// 根据参数类型创建参数
			boolean isOut = false;
			int outIndex = 1;
			for (int i = 0; i < procedure.getProcedureParameterColumns().size(); i++) {
				ProcedureParameterColumn pcb = procedure
						.getProcedureParameterColumns().get(i);
				// In JDBC, 1 is procedureColumnIn, 2 procedureColumnInOut and 4
				// procedureColumnOut; other kinds, such as 5 procedureColumnReturn, are neither
				// bound nor registered.
				if (pcb.getCOLUMN_TYPE() == 1) { // 仅当 IN 参数
					// An IN parameter is sent as SQL NULL typed with its DATA_TYPE.
					proc.setObject(i + 1, null, pcb.getDATA_TYPE());
				} else if (pcb.getCOLUMN_TYPE() == 2 || pcb.getCOLUMN_TYPE() == 4) { // 仅当 OUT 或 returnValue
					isOut = true; // 标记为有OUT
					// A later OUT overwrites an earlier one; for parameters [IN, OUT, OUT]
					// outIndex ends at 3.
					outIndex = i + 1; // 记下输出索引
					// A REF CURSOR is registered with the Oracle driver's CURSOR type so that
					// getObject returns it as a ResultSet.
					if (pcb.getTYPE_NAME().equalsIgnoreCase("REF CURSOR")) // 游标
						proc.registerOutParameter(i + 1, oracle.jdbc.OracleTypes.CURSOR); // Oracle 游标类型
					else
						proc.registerOutParameter(i + 1, pcb.getDATA_TYPE());
				}
			}
			proc.execute();
			// 如果有OUT,只取OUT中的最后一个的返回值
			Object out = isOut ? proc.getObject(outIndex) : null;
			// Only a cursor has result set fields. A scalar or null last OUT value gives no fields.
			if (out instanceof ResultSet) {
				ResultSet rs = (ResultSet) out;
				ResultSetMetaData rsmd = rs.getMetaData();
				int numColumns = rsmd.getColumnCount();
				for (int i = 1; i < numColumns + 1; i++) {
					Columns columns = new Columns();
					columns.setColumnName(rsmd.getColumnName(i));
					columns.setColumnLabel(rsmd.getColumnLabel(i));
					columns.setColumnType(rsmd.getColumnType(i));
					columns.setColumnTypeName(rsmd.getColumnTypeName(i));
					columns.setColumnClassName(rsmd.getColumnClassName(i));
					columns.setColumnDisplaySize(rsmd.getColumnDisplaySize(i));
					columns.setPrecision(rsmd.getPrecision(i));
					columns.setNullable(rsmd.isNullable(i) == 1);
					columns.setRemarks(rsmd.getCatalogName(i));
					retval.add(columns);
				}
				rs.close();
			}
			proc.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (proc != null) proc.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Clears the shared connection even when the call failed, so getConn opens a new one
			// next time.
			colse();
		}
		return retval;
	}
}
