package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.Types;

public class DerbyDialect extends AbstractDialect {

    /**
     * Generates the SQL for a column type
     *
     * @param columnType the type descriptor
     * @param columnSize the size of an entry of the given type
     * @return columnType type name
     */
    @Override
    public String columnType2SQL(int columnType, String columnSize) {
        // BIT is stored as varchar(5); all other types use the base names.
        if (columnType == Types.BIT) {
            return "varchar(5)";
        } else {
            return super.columnType2SQL(columnType, columnSize);
        }
    }

    @Override
    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.CloudscapeDelegate";
    }

    @Override
    public String defaultValidationQuery(Connection conn) {
        // Unlike the base version, this does not touch or close the connection.
        return "values(1)";
    }

}
