/*
 * Serves as the Sybase dialect: it maps JDBC types to Sybase column types, builds identity columns
 * and reads `@@identity`. It also cuts one procedure's definition out of text that may hold
 * several `create procedure` statements. The fetch size is a settable per-instance value, starting
 * at 0.
 */
package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.Types;

public class SybaseDialect extends AbstractDialect {

    private String defaultAutoIncrease = "identity";
    
    private int sysbaseFetchSize = 0;
    
    public int getFetchSize(){
    	return sysbaseFetchSize;
    }
    
    public void setFetchSize(int size){
    	sysbaseFetchSize = size;
    }
    
    /**
     * The column type argument is ignored, so every generated key column is "NUMERIC(20)
     * identity".
     */
    public String createSequence(Connection conn, String tableName, String columnName, String columnType){
    	return new StringBuffer().append("NUMERIC(20)")
				.append(' ')
				.append(defaultAutoIncrease).toString();
    }

    /**
     * The query ignores the procedure name and selects the text of every stored object.
     */
    protected String getProcedureSql(String procedureName) {
        return "select text from syscomments";
    }
    
    /**
     * Names the `text` column that the query in `getProcedureSql` selects.
     */
    protected String getValueName() {
    	return "text";
    }
    public boolean supportsLimitOffset() {
    	return false;
    }

    public String columnType2SQL(int columnType, String columnSize) {
        switch (columnType) {
            case Types.BIT:
                return "bit";
            case Types.NUMERIC:
                return "numeric(" + columnSize + ")";
            case Types.DECIMAL:
                return "decimal(" + columnSize + ")";
            case Types.DOUBLE:
                return "float";
            case Types.BIGINT:
                return "numeric(" + columnSize + ")";
            case Types.CHAR:
                return "char(" + columnSize + ")";
            case Types.VARCHAR:
                return "varchar(" + columnSize + ")";
            case Types.INTEGER:
                return "int";
            // DATE, TIME and TIMESTAMP all map to the single `datetime` type.
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                    return "datetime";
            case Types.VARBINARY:
                return "varbinary(" + columnSize + ")";
            case Types.BINARY:
                return "binary(" + columnSize + ")";
            case Types.LONGVARCHAR:
                return "text";
            case Types.LONGVARBINARY:
                return "image";
            case Types.BLOB:
                return "image";
            case Types.CLOB:
                return "text";
            default:
                return super.columnType2SQL(columnType, columnSize);
        }
    }
	
	protected String getIdentitySelectString() throws Exception {
		return "select @@identity";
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
	
	public String dealWithShowText(String procedureName,String originalText) {
		originalText = originalText.replaceAll("(?s)/\\*.*?\\*/","").toLowerCase();
		String[] contents = originalText.toLowerCase().split("create\\s+procedure");
    	for (int i = 0; i < contents.length; i++) {
    		String content = contents[i];
    		String head = content.trim().split("[\\s(;]", 2)[0].replaceAll("[\\[\\]\"]", "");
    		if (head.endsWith("." + procedureName.toLowerCase()) || head.equals(procedureName.toLowerCase())) {
    			return "create procedure " + content.trim().toLowerCase();
    		}
    	}
    	return "error";
	}
}
