package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;

/**
 * A column of a table that the program creates: its name, JDBC type and size, and whether it
 * takes nulls, numbers itself and is the primary key.
 */
public class Column {

    private String name;
    private int type;
    private ColumnSize size;
    /**
     * These defaults describe a plain column that takes nulls, has no key and does not number
     * itself.
     */
    private boolean nullable = true;
    private boolean autoIncrement = false;
    private boolean primaryKey = false;

    /**
     * A column that takes nulls.
     */
    public Column(String name, int type, ColumnSize size) {
        this.name = name;
        this.type = type;
        this.size = size;
    }

    public Column(String name, int type, ColumnSize size, boolean nullable, boolean autoIncrement, boolean primaryKey) {
        this(name, type, size);
        this.nullable = nullable;
        this.autoIncrement = autoIncrement;
        this.primaryKey = primaryKey;
    }

    public String getName() {
        return name;
    }

    /**
     * The column's definition in the dialect, as CREATE TABLE and ALTER TABLE ... ADD take it, e.g.
     * "tname varchar(255)" or "id int auto_increment NOT NULL PRIMARY KEY". A column that numbers
     * itself gets its type through the dialect's createSequence.
     */
    public String toColumnSQL(Connection conn, Table table, Dialect dialect) {
        // A null size is treated as no size, the same as new ColumnSize().
        String typeSQL = dialect.columnType2SQL(type, size == null ? "" : size.toString());
        if (autoIncrement) {
            // The table name goes with the column name, because the numbering belongs to that
            // table's column. The dialect returns the type text to use.
            typeSQL = dialect.createSequence(conn, table.getName(), name, typeSQL);
        }
        StringBuffer sb = new StringBuffer();
        sb.append(dialect.column2SQL(name)).append(' ').append(typeSQL);
        // NOT NULL comes before PRIMARY KEY, e.g. "id int NOT NULL PRIMARY KEY".
        if (!nullable) {
            sb.append(" NOT NULL");
        }
        if (primaryKey) {
            sb.append(" PRIMARY KEY");
        }
        return sb.toString();
    }
}
