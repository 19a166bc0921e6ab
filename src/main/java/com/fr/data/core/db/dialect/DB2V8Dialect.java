/*
 * Changes DB2Dialect only by mapping BIT columns to integer instead of varchar(1) and by naming a
 * DB2 v8 quartz delegate class.
 */
package com.fr.data.core.db.dialect;

import java.sql.Types;

public class DB2V8Dialect extends DB2Dialect {
    @Override
    public String columnType2SQL(int columnType, String columnSize) {
        if (columnType == Types.BIT) {
            return "integer";
        }
        
        return super.columnType2SQL(columnType, columnSize);
    }
    
    @Override
    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.DB2v8Delegate";
    }

}
