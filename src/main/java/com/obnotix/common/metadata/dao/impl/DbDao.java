/*
 * Reads a live database's catalog through JDBC and turns it into metadata objects. The name
 * listers for schemas, tables, views and procedures walk a DatabaseMetaData result set and take
 * the name from a fixed column. The column readers instead run a query or a procedure call and
 * copy its ResultSetMetaData into Columns beans. getParameterColumnsInProcedure copies each
 * getProcedureColumns row into a ProcedureParameterColumn. Failures surface as BaseException,
 * except in getColumnsInProcedure, which prints the stack trace and returns the columns it has
 * collected so far.
 */
package com.obnotix.common.metadata.dao.impl;

import com.obnotix.common.metadata.dao.IDbDao;
import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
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
import java.util.List;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Reads live schema metadata through JDBC. One connection is kept in conn, and every query method
 * closes it before returning, so each call reconnects through getConn. The methods that use conn
 * are synchronized, so calls from several threads take turns.
 */
@Repository
public class DbDao implements IDbDao {
    
    /**
     * Both settings are read once, when the class loads. DEFAULT_SCHEME is passed on unchanged
     * when a caller gives a null schema, while a given schema is upper-cased first, so "hr" is
     * searched as "HR".
     */
    private static String DEFAULT_DATA_SOURCE_NAME = AppInfo.getAppInfo().getSetting("db.DEFAULT_DATA_SOURCE_NAME");
    private static String DEFAULT_SCHEME = AppInfo.getAppInfo().getSetting("db.DEFAULT_SCHEME");
    
    /**
     * Injected by Spring; if it is still null at the first getConn call, it is filled by the JNDI
     * lookup under DEFAULT_DATA_SOURCE_NAME and kept for later calls.
     */
    @Autowired
    private DataSource dataSource = null;
    /**
     * The query methods also use this field directly right after calling getConn, so they depend
     * on getConn having just set it.
     */
    private Connection conn = null;
    
    /**
     * Any failure in the lookup, the connection or the isClosed check comes out as BaseException
     * rather than SQLException. The outer catch is there because isClosed itself can throw.
     */
    @Override
    public synchronized Connection getConn() {
        if (dataSource==null) {
            try {
                dataSource=(DataSource) JNDIUtil.lookupLocalObject(DEFAULT_DATA_SOURCE_NAME);
            } catch (NamingException e) {
                throw new BaseException("取得数据源失败！", e);
            }
        }
        
        try {
            // Reopens when nothing is held or a previous query method closed it.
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
     * conn is set to null only after close succeeds; if close throws, the error is printed and the
     * reference stays, and the isClosed test in getConn then decides whether to reconnect.
     */
    @Override
    public synchronized void colse() {
        if (conn!=null) {
            try {
                conn.close();
                conn=null;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each name comes from column 1 (TABLE_SCHEM) of getSchemas; if the driver reports no schemas,
     * the list is empty.
     */
    @Override
    public synchronized List<String> getTableSchemas() {
        List<String> retval = new ArrayList<>();
        try {
            DatabaseMetaData dbmd= getConn().getMetaData();
            ResultSet rs = dbmd.getSchemas();
            while (rs.next()) {
                String schemaName = rs.getString(1);  
                retval.add(schemaName);
            }
            
            rs.close();
            conn.close();
            return retval;
        } catch (SQLException e) {
            throw new BaseException("读取schema名失败！", e);
        }
    }

    /**
     * The TABLE type filter with the % pattern lists base tables only, and the name comes from
     * column 3 (TABLE_NAME); a null catalog means the catalog does not narrow the search.
     */
    @Override
    public synchronized List<String> getTablesInSchema(String schema) {
        List<String> retval = new ArrayList<>();
        try {
            DatabaseMetaData dbmd= getConn().getMetaData();
            String[] types = { "TABLE" };
            ResultSet rs = dbmd.getTables(null, schema!=null?schema.toUpperCase():DEFAULT_SCHEME, "%", types);
            while (rs.next()) {
                String tableName = rs.getString(3);  
                retval.add(tableName);
            }
            
            rs.close();
            conn.close();
            return retval;
        } catch (SQLException e) {
            throw new BaseException("读取表名失败！", e);
        }
    }

    /**
     * Runs SELECT * on the quoted name only to read its ResultSetMetaData; no rows are fetched.
     * Nullable is true only when the driver reports columnNullable (1), so columnNullableUnknown
     * counts as false.
     */
    @Override
    public synchronized List<Columns> getColumnsInTable(String tableName) {
        List<Columns> retval = new ArrayList<>();
        Statement stmt = null;
        try {
            Connection connection = getConn();
            String quote = connection.getMetaData().getIdentifierQuoteString();
            String qualifiedName = quoteTableName(tableName, quote);
            stmt = connection.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT * FROM "+qualifiedName);//这里的"SELECT * FROM "+tableName是访问表, 而不是创建表时使用的"CREATE TABLE.... 
            ResultSetMetaData rsmd = rs.getMetaData();
            int numColumns = rsmd.getColumnCount();
            for ( int i = 1; i < numColumns+1; i++ ) {
                Columns columns = new Columns();
                columns.setColumnName(rsmd.getColumnName(i));
                columns.setColumnLabel(rsmd.getColumnLabel(i));
                columns.setColumnType(rsmd.getColumnType(i));
                columns.setColumnTypeName(rsmd.getColumnTypeName(i));
                columns.setColumnClassName(rsmd.getColumnClassName(i));
                columns.setColumnDisplaySize(rsmd.getColumnDisplaySize(i));
                columns.setPrecision(rsmd.getPrecision(i));
                columns.setNullable(rsmd.isNullable(i)==1?true:false);
                columns.setRemarks(rsmd.getCatalogName(i));
                
                retval.add(columns);
            }
            
            rs.close();
            stmt.close();
            conn.close();
            return retval;
        } catch (SQLException e) {
            throw new BaseException("读取表字段失败！", e);
        } finally {
            // Runs on success and on failure alike, so the statement and the connection are
            // released even when the query throws; closing them again after the explicit closes
            // above is a no-op under JDBC.
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            colse();
        }
    }

    /**
     * Builds the dotted name part by part. A part that looks like a plain identifier stays bare;
     * any other part is wrapped in the driver's quote string, with inner quotes doubled. With
     * quote " the name hr.emp stays hr.emp, and my tab"le becomes "my tab""le". A null name, or an
     * unusual part when the quote string is blank, fails with SQLException.
     */
    private String quoteTableName(String tableName, String quote) throws SQLException {
        if (tableName == null) {
            throw new SQLException("table name is null");
        }
        // The -1 limit keeps empty parts, so "hr." yields an empty last part, which fails the
        // identifier pattern and is then quoted or rejected instead of being dropped.
        String[] parts = tableName.split("\\.", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (i > 0) {
                sb.append('.');
            }
            if (part.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
                sb.append(part);
            } else if (quote == null || quote.trim().isEmpty()) {
                throw new SQLException("invalid table name: " + tableName);
            } else {
                sb.append(quote).append(part.replace(quote, quote + quote)).append(quote);
            }
        }
        return sb.toString();
    }

    /**
     * Works like getTablesInSchema, but the type filter is VIEW.
     */
    @Override
    public synchronized List<String> getViewsInSchema(String schema) {
        List<String> retval = new ArrayList<>();
        try {
            DatabaseMetaData dbmd= getConn().getMetaData();
            String[] types = { "VIEW" };
            ResultSet rs = dbmd.getTables(null, schema!=null?schema.toUpperCase():DEFAULT_SCHEME, "%", types);
            while (rs.next()) {
                String tableName = rs.getString(3);  
                retval.add(tableName);
            }
            
            rs.close();
            conn.close();
            return retval;
        } catch (SQLException e) {
            throw new BaseException("读取视图名失败！", e);
        }
    }

    /**
     * Views are read with the same SELECT-based approach as tables; the locking comes from the
     * synchronized getColumnsInTable.
     */
    @Override
    public List<Columns> getColumnsInView(String viewName) {
        return getColumnsInTable(viewName);
    }

    /**
     * Column 3 of getProcedures is PROCEDURE_NAME, and the % pattern matches every procedure in
     * the schema.
     */
    @Override
    public synchronized List<String> getProceduresInSchema(String schema) {
        List<String> retval = new ArrayList<>();
        try {
            DatabaseMetaData dbmd= getConn().getMetaData();
            ResultSet rs = dbmd.getProcedures(null, schema!=null?schema.toUpperCase():DEFAULT_SCHEME, "%");
            while (rs.next()) {
                String procedureName = rs.getString(3);  
                retval.add(procedureName);
            }
            
            rs.close();
            conn.close();
            return retval;
        } catch (SQLException e) {
            throw new BaseException("读取存储过程名失败！", e);
        }
    }

    /**
     * Copies columns 1 to 13 of each getProcedureColumns row into the bean in order: catalog,
     * schema, procedure name, parameter name, column type, SQL type, type name, precision, length,
     * scale, radix, nullable and remarks. The % column pattern returns every parameter.
     */
    @Override
    public synchronized List<ProcedureParameterColumn> getParameterColumnsInProcedure(String schema, String procedureName) {
        List<ProcedureParameterColumn> retval = new ArrayList<>();
        try {
            DatabaseMetaData dbmd= getConn().getMetaData();
            // schema is upper-cased or defaulted as elsewhere. _ and % in procedureName are
            // escaped, so only that procedure matches.
            ResultSet rs = dbmd.getProcedureColumns(null, schema!=null?schema.toUpperCase():DEFAULT_SCHEME, escapePattern(dbmd, procedureName), "%");
            while (rs.next()) {
                ProcedureParameterColumn procedureColumnBean = new ProcedureParameterColumn();
                procedureColumnBean.setPROCEDURE_CAT(rs.getString(1));
                procedureColumnBean.setPROCEDURE_SCHEM(rs.getString(2));
                procedureColumnBean.setPROCEDURE_NAME(rs.getString(3));
                procedureColumnBean.setCOLUMN_NAME(rs.getString(4));
                procedureColumnBean.setCOLUMN_TYPE(rs.getShort(5));
                procedureColumnBean.setDATA_TYPE(rs.getInt(6));
                procedureColumnBean.setTYPE_NAME(rs.getString(7));
                procedureColumnBean.setPRECISION(rs.getInt(8));
                procedureColumnBean.setLENGTH(rs.getInt(9));
                procedureColumnBean.setSCALE(rs.getShort(10));
                procedureColumnBean.setRADIX(rs.getShort(11));
                procedureColumnBean.setNULLABLE(rs.getShort(12));
                procedureColumnBean.setREMARKS(rs.getString(13));
                retval.add(procedureColumnBean);
            }
            
            rs.close();
            conn.close();
            return retval;
        } catch (SQLException e) {
            throw new BaseException("读取存储过程参数失败！", e);
        }
    }

    /**
     * Escapes the search escape string, _ and % so that name matches only itself as a metadata
     * pattern. DbService uses it too.
     */
    public static String escapePattern(DatabaseMetaData dbmd, String name) throws SQLException {
        // The escape string is doubled first, so the escapes added for _ and % are not doubled
        // again. With escape \ the name MY_PROC becomes MY\_PROC. A null name throws
        // NullPointerException.
        String escape = dbmd.getSearchStringEscape();
        return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
    }

    /**
     * Finds a procedure's result columns by calling it. IN parameters are bound to typed nulls and
     * OUT and INOUT parameters are registered. After execution, the last registered output, if it
     * is a ResultSet, supplies the metadata. Parameter i of the list is bound at position i+1,
     * matching the placeholders from getCallSql. Parameters of any other column type get neither a
     * binding nor a registration.
     */
    @Override
    public synchronized List<Columns> getColumnsInProcedure(Procedure procedure) {
        List<Columns> retval = new ArrayList<>();
        CallableStatement proc = null;
        try {
            proc = getConn().prepareCall(procedure.getCallSql());
            boolean isOut = false;
            int outIndex = 1;
            for (int i = 0;i<procedure.getProcedureParameterColumns().size();i++) {
                ProcedureParameterColumn pcb = procedure.getProcedureParameterColumns().get(i);
                //IN
                if (pcb.getCOLUMN_TYPE()==1) {
                    // The call runs only to obtain output metadata, so every input is a null typed
                    // by DATA_TYPE.
                    proc.setObject(i+1, null, pcb.getDATA_TYPE());
                }
                //OUT && INOUT
                else if (pcb.getCOLUMN_TYPE()==2 || pcb.getCOLUMN_TYPE()==4) {
                    isOut = true;
                    // Only the last output parameter is read afterwards, and only a ResultSet value
                    // gives columns.
                    outIndex = i+1;
                    // A type name of REF CURSOR, in any case, is registered with the Oracle
                    // driver's cursor type so the output can come back as a ResultSet; every other
                    // output uses its DATA_TYPE.
                    if (pcb.getTYPE_NAME().equalsIgnoreCase("REF CURSOR")) {
                        proc.registerOutParameter(i+1, oracle.jdbc.OracleTypes.CURSOR);
                    } else {
                        proc.registerOutParameter(i+1, pcb.getDATA_TYPE());
                    }
                    
                }
            }
            proc.execute();
            
            // With no output parameter, or a last one that is not a cursor, an empty list is
            // returned.
            Object out = isOut ? proc.getObject(outIndex) : null;
            if (out instanceof ResultSet) {
                ResultSet rs = (ResultSet)out;
                ResultSetMetaData rsmd = rs.getMetaData();
                int numColumns = rsmd.getColumnCount();
                for ( int i = 1; i < numColumns+1; i++ ) {
                    Columns columns = new Columns();
                    columns.setColumnName(rsmd.getColumnName(i));
                    columns.setColumnLabel(rsmd.getColumnLabel(i));
                    columns.setColumnType(rsmd.getColumnType(i));
                    columns.setColumnTypeName(rsmd.getColumnTypeName(i));
                    columns.setColumnClassName(rsmd.getColumnClassName(i));
                    columns.setColumnDisplaySize(rsmd.getColumnDisplaySize(i));
                    columns.setPrecision(rsmd.getPrecision(i));
                    columns.setNullable(rsmd.isNullable(i)==1?true:false);
                    columns.setRemarks(rsmd.getCatalogName(i));
                    
                    retval.add(columns);
                }
                
                rs.close();
            }
            
            proc.close();
            conn.close();
            return retval;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (proc != null) proc.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            colse();
        }
        return retval;
    }

}
