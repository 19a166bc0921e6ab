/*
 * Serves as the MySQL dialect: it maps JDBC types to MySQL column types, writes MySQL-specific SQL
 * such as `limit` clauses, auto_increment columns and foreign keys, and reads metadata from the
 * server. Stored-procedure lookups take the database name from the connection URL and query
 * `mysql.proc` for the parameter list and body blobs. Table and column comments come from
 * `information_schema`. Whether a DATE column is really a MySQL YEAR column is probed once per
 * connection URL, user, table and column, then kept in a static cache shared by every instance.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MySQLDialect extends AbstractDialect {
    /**
     * Cache for `isYearData`, keyed by `CTC` and holding Boolean results; being static, it
     * outlives any single dialect instance and connection.
     */
    private static Map yearDataMap = new HashMap();
    private static final int DEFAULT_HASH_VALUE = 37;
    private static final int LIMITED_STRING_LENGTH = 20;
	private static final String DEFAULT_INCREMENT_EM = "auto_increment";
    public MySQLDialect() {
        super();
        left_quote = "`";
        right_quote = "`";
    }
    /**
     * With MySQL Connector/J, a fetch size of Integer.MIN_VALUE on a forward-only, read-only
     * statement makes the driver stream rows one at a time instead of loading the whole result.
     */
    public int getFetchSize(){
    	return Integer.MIN_VALUE;
    }

    public String columnType2SQL(int columnType, String columnSize) {
        switch (columnType) {
            case Types.BIT:
                return "VARCHAR(1)";
            case Types.NUMERIC:
                return "numeric(" + columnSize + ")";
            case Types.BIGINT:
                return "BIGINT(" + columnSize + ")";
            case Types.CHAR:
                return "varchar(" + columnSize + ")";
            case Types.VARCHAR:
                return "varchar(" + columnSize + ")";
            case Types.INTEGER:
                return "int";
            case Types.DECIMAL:
                return "decimal(" + columnSize + ")";
            case Types.SMALLINT:
                return "SMALLINT(" + columnSize + ")";
			case Types.REAL:
				return "FLOAT";
            case Types.VARBINARY:
                return "varbinary(" + columnSize + ")";
            // -2 and -4 are the `java.sql.Types` values for BINARY and LONGVARBINARY.
            case -2:
                return "TINYBLOB";
            case -4:
                return "LONGBLOB";
            case Types.LONGVARCHAR:
                return "longtext";
            case Types.CLOB:
                return "longtext";
            case Types.BLOB:
                return "MEDIUMBLOB";
            default:
                return TypeUtils.getTypeName(columnType);
        }
    }
    
	/**
	 * Only the column type is used, so passing "INT" yields "INT auto_increment"; the connection,
	 * table and column arguments are ignored.
	 */
	public String createSequence(Connection conn, String tableName, String columnName, String columnType){
    	return new StringBuffer().append(columnType)
			.append(' ')
			.append(DEFAULT_INCREMENT_EM).toString();
    }
	
	public String getIdentitySelectString() {
		return "select last_insert_id()";

	}
	
	/**
	 * Offset comes before count in MySQL's form, e.g. offset 20 and limit 10 append " limit 20,
	 * 10" to the query.
	 */
	public String getLimitString(String sql, int offset, int limit) {
		return new StringBuffer( sql.length() + LIMITED_STRING_LENGTH )
			.append( sql )
			.append( " limit "+offset+ ", " + limit)
			.toString();
	}
	
	/**
	 * Only DATE columns are probed; any other type returns false without touching the database.
	 * The first call for a given URL, user, table and column runs a query, and later calls read
	 * the cached Boolean.
	 */
	public boolean isYearData(Connection conn, int type, Table table, String name) {
        if (type != java.sql.Types.DATE) {
            return false;
        }
        CTC ctc  = new CTC(conn, table, name);
        if (yearDataMap.get(ctc) == null) {
            boolean isYear = isYear(conn, table, name);
            // The result is cached even when `isYear` returned false because of a SQLException, so
            // a failed probe is not retried.
            yearDataMap.put(ctc, isYear);
            return isYear;
        }
        return ((Boolean)yearDataMap.get(ctc)).booleanValue();
    }

    /**
     * Runs the select only to read its result metadata: the driver reports the type name "YEAR"
     * for such columns although their JDBC type is DATE. Any SQLException is logged and gives
     * false.
     */
    private boolean isYear(Connection conn, Table table, String name) {
        String sql = "select " + name + " from " + table.toString() ;
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData rm = rs.getMetaData();
            if (rm.getColumnTypeName(1).equalsIgnoreCase("YEAR")) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return false;
    }

    /**
     * Cache key: equality and hash cover the connection URL, user name, table and column, so the
     * same column reached through different connections to one database shares an entry.
     */
    private class CTC{

        private String url = null;
        private String user = null;
        private Table table = null;
        private String columnName = null;

        /**
         * If reading the connection metadata fails, url and user stay null.
         */
        public CTC(Connection conn, Table table, String columnName) {
            try {
                this.url = conn.getMetaData().getURL();
                this.user = conn.getMetaData().getUserName();
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            this.table = table;
            this.columnName = columnName;
        }

        public int hashCode(){
            int result = 0;
            result = DEFAULT_HASH_VALUE * result + url.hashCode();
            result = DEFAULT_HASH_VALUE * result + user.hashCode();
            result = DEFAULT_HASH_VALUE * result + table.hashCode();
            result = DEFAULT_HASH_VALUE * result + columnName.hashCode();
            return result;
        }

        public boolean equals(Object obj){
            if (!(obj instanceof CTC)){
                return false;
            }
            CTC ctc = (CTC)obj;
            return ComparatorUtils.equals(this.url, ctc.url)
                    && ComparatorUtils.equals(this.user, ctc.user)
                    && ComparatorUtils.equals(this.table, ctc.table)
                    && ComparatorUtils.equals(this.columnName, ctc.columnName);
        }
    }
    
    
    public String quartzDelegateClass(){
    	return "com.fr.third.org.quartz.impl.jdbcjobstore.MSSQLDelegate";
    }
    
    public String defaultValidationQuery(Connection conn){
    	return "select 1";
    }
    
    public boolean supportsCascadeDelete() {
		return false;
	}
    
    /**
     * Adds an index and a constraint under the same name, e.g. name fk1, keys {a, b}, table t,
     * primary key {x} gives " add index fk1 (a, b), add constraint fk1 foreign key (a, b)
     * references t (x)".
     */
    public String buildForeignKeyString(String constraintName, String[] foreignKey,
                                        String referencedTable, String[] primaryKey, boolean referencesPrimaryKey) {
        String cols = StringUtils.join(", ", foreignKey);
        return new StringBuffer(30).append(" add index ")
                                   .append(constraintName)
                                   .append(" (")
                                   .append(cols)
                                   .append("), add constraint ")
                                   .append(constraintName)
                                   .append(" foreign key (")
                                   .append(cols)
                                   .append(") references ")
                                   .append(referencedTable)
                                   .append(" (")
                                   .append(StringUtils.join(", ", primaryKey))
                                   .append(')')
                                   .toString();
	}
    
	/**
	 * Collects the declared parameters of procedure `name` in the connection's current database; a
	 * SQLException is logged and an empty array is returned.
	 */
	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String name,
                                                               String parameterDefaultValue) {
		List list = new ArrayList();
		Statement stat = null;
        ResultSet resultSet = null;
        try {
			String url = conn.getMetaData().getURL();
			// Keeps the text after the last slash of the URL, so ".../db1?x=1" becomes "db1?x=1";
			// `getDBName` then cuts off the query string.
			url = url.substring(url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1,
										url.length());
			url = getDBName(url);
			// A backtick joins database and procedure name because `getProcedureParametersSql`
			// splits on it.
			String query = getProcedureParametersSql(url + "`" + name);
			stat = conn.createStatement();
			resultSet = stat.executeQuery(query);
			addPara2ListFromResultset(list, resultSet);
		} catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(stat);
		}
		return (StoreProcedureParameter[])list.toArray(new StoreProcedureParameter[list.size()]);
	}
	
	/**
	 * Each row's `param_list` blob is read as text and split into parameter declarations, and
	 * trailing commas are stripped. The resulting strings go to `parameterToList`, and its results
	 * are appended to `list`.
	 */
	private void addPara2ListFromResultset(List list, ResultSet resultSet) {
		try {
			while (resultSet.next()) {
				Blob blob = resultSet.getBlob("param_list");
				BufferedReader bf = new BufferedReader(new InputStreamReader(blob.getBinaryStream()));
				List parameterList = getParaFromBufferReader(bf);
				if (parameterList.isEmpty()) {
					continue;
				}
				String[] parameters = new String[parameterList.size()];
				for (int i = 0; i < parameterList.size(); i++) {
					String temp = (String)parameterList.get(i);
					parameters[i] = temp.endsWith(",") ? temp.substring(0, temp
							.length() - 1) : temp;
				}
				list.addAll(parameterToList(parameters));
			}
		} catch (SQLException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}
	/**
	 * Splits every line on commas and drops blank pieces, e.g. "IN a INT, OUT b INT" gives "IN a
	 * INT" and " OUT b INT" with the leading space kept.
	 */
	private List getParaFromBufferReader(BufferedReader bf) {
		List parameterList = new ArrayList();
		try {
			String temp = "";
			while((temp = bf.readLine()) != null) {
				if (StringUtils.isBlank(temp)) {
					continue;
				}
				String[] split = temp.split(",");
				for (int i=0 ;i<split.length; i++) {
					String para = split[i];
					if (StringUtils.isBlank(para)) {
						continue;
					}
					parameterList.add(para);
				}
			}
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return parameterList;
	}

	/**
	 * Expects "db`procedure", e.g. "db1`p1" selects the row with name 'p1', db 'db1' and type
	 * 'PROCEDURE'.
	 */
	protected String getProcedureParametersSql(String ProcedureName) {
		String[] dbAndProcedureName = ProcedureName.split("`");
		// escape the names so they stay inside the string literals
		String procedureName = dbAndProcedureName[1].replace("\\", "\\\\").replace("'", "''");
		String databaseName = dbAndProcedureName[0].replace("\\", "\\\\").replace("'", "''");
		return "select param_list, body from mysql.proc where " + 
				"mysql.proc." + "name='" + procedureName + "' and " + 
				"mysql.proc." + "db='" + databaseName + "'" + " and " +
				"mysql.proc." + "type='PROCEDURE'";
    }

	/**
	 * Only the part after the last dot of `name` is used, so "a.b.p1" looks up "p1". A missing row
	 * or a SQLException both yield "ERROR FETCHING...".
	 */
	public String getStoreProcedureText(Connection conn, String name) {
    	Statement stat = null;
        ResultSet resultSet = null;
        try {
			String url = conn.getMetaData().getURL();
			url = url.substring(url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1,
										url.length());
			url = getDBName(url);
			String[] tableName = name.split("\\.");
			String query = getProcedureSql(url + "`" + tableName[tableName.length - 1]); 
			stat = conn.createStatement();
			resultSet = stat.executeQuery(query);
			StringBuffer text = new StringBuffer();
			if (resultSet.next() == false) {
				return "ERROR FETCHING...";
			}
			Blob blob = resultSet.getBlob("body");
			BufferedReader bf = new BufferedReader(new InputStreamReader(blob.getBinaryStream()));
			return DataUtils.reader2String(bf);
		} catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "ERROR FETCHING...";
        } finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(stat);
		}
	}

	private String getDBName(String name) {
		int index = name.indexOf("?");
		return index == -1 ? name : name.substring(0, index);
	}

	/**
	 * Reuses the parameter query, which selects both `param_list` and `body`, so the same row
	 * serves `getStoreProcedureText`.
	 */
	protected String getProcedureSql(String procedureName) {
		return getProcedureParametersSql(procedureName);
	}
	/**
	 * The connection's catalog is used as the schema. Returns the comment of the first matching
	 * row, or "" when there is none or the query fails.
	 */
	public String getTableCommentName(Connection conn, String tableName, String schema, String dbLink) {
		PreparedStatement statement = null;
		ResultSet result = null;
		try{
			statement = conn.prepareStatement("select table_comment from information_schema.tables  where table_schema = ? and table_name = ?");
			statement.setString(1, conn.getCatalog());
			statement.setString(2, tableName);
			result = statement.executeQuery();
			while (result.next()) {
				return result.getString("table_comment");
			}
		}catch(SQLException e){
			return "";
		}finally{
			DBUtils.closeResultSet(result);
			DBUtils.closeStatement(statement);
		}
		return "";
	}
	
	/**
	 * Starts from the superclass field list and adds a "column_comment" entry to each field map
	 * whose "column_name" matches a column in `information_schema.COLUMNS`; unmatched fields are
	 * left unchanged.
	 */
	public List getTableFieldsInfor(Connection conn, String tableName , String schema, String dbLink) {
		List fieldList = super.getTableFieldsInfor(conn, tableName, schema, dbLink);
		PreparedStatement statement = null;
		ResultSet fieldsResult = null;
		try{
			statement = conn.prepareStatement("select COLUMN_NAME, COLUMN_COMMENT"
					+ " from information_schema.COLUMNS where TABLE_SCHEMA = ?"
					+ " and table_name = ?");
			statement.setString(1, conn.getCatalog());
			statement.setString(2, tableName);
			fieldsResult = statement.executeQuery();
			Map field = new HashMap();
			
			while(fieldsResult.next()){
				field.put(fieldsResult.getString("COLUMN_NAME"), fieldsResult.getString("COLUMN_COMMENT"));
			}
			
			Iterator iterator = fieldList.iterator();
			
			while(iterator.hasNext()){
				Map tableField = (Map)iterator.next();
				String fieldName = (String)tableField.get("column_name");
				if(field.containsKey(fieldName)){
					tableField.put("column_comment", field.get(fieldName));
				}
			}
			
		}catch(SQLException e){
			// comments are optional; keep the fields without them
		}finally{
			DBUtils.closeResultSet(fieldsResult);
			DBUtils.closeStatement(statement);
		}
		return fieldList;
	}
	
    public ResultSet createLimitResultSet(com.fr.data.impl.Connection database, Connection conn, Statement stmt, String[] fieldNames, String schema, String tableName, String dbLink, long startRow) throws SQLException {
		Table table = new Table(schema, tableName);
		// Integer.MAX_VALUE as the row count returns every row from `startRow` on, e.g. startRow
		// 100 gives "limit 100,2147483647".
		String query = "select * from " + table2SQL(table) + " limit " + startRow + "," + Integer.MAX_VALUE;
        stmt.setFetchSize(Integer.MIN_VALUE);
		return stmt.executeQuery(dealWithSqlCharSet(query, database));
    }
    
    /**
     * Forward-only, read-only, as the streaming fetch size in `createLimitResultSet` requires.
     */
    public Statement createLimitUseStatement(Connection conn)throws SQLException{
        return conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }
    
    public String createLimitSQL(String sql, String[] fieldNames, long startRow) {
    	// The case-sensitive test for "limit" wraps a query that already has one in a derived
    	// table, so a second limit clause is not appended to it directly.
    	if (sql.indexOf("limit") != -1) {
    		return "select * from (" + sql + ") t" + " limit " + startRow + "," + Integer.MAX_VALUE;
    	}
    	return sql + " limit " + startRow + "," + Integer.MAX_VALUE;
    }
    
    public String getSpecificRowSql(String sql, int row) {
        // `row` is 1-based, so row 1 becomes "limit 0 , 1".
        return "select * from (" +sql+  ") as newTab limit "+(row-1)+" , 1";
    }

    public String getRowRangeSql(String sql, int start, int end, String[] cols) {
       String str = "select ";
        if (cols == null || cols.length == 0) {
            str += "*";
        } else {
            str += StableUtils.join(cols, ",");
        }
       // Second number is a count, e.g. start 10 and end 25 give "limit 10 , 15", rows 11 to 25 in
       // 1-based terms.
       str+=" from ("+sql+") as newTab limit "+start+" , "+(end - start);
       return str;
    }

	public String getTopNRowSql(int rowCount, Table table) {
		return "select * from " + this.table2SQL(table) + " limit 0, " + rowCount;
	}
}
