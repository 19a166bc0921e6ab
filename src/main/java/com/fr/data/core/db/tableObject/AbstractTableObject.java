package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A table object whose columns are declared by initColumns, which runs when it is made.
 */
public abstract class AbstractTableObject implements TableObject {

    /**
     * The order of this list is the column order of the created table.
     */
    private List columnList = new ArrayList();

    public AbstractTableObject() {
        // This runs inside the constructor, before any subclass field initializers. initColumns
        // must not depend on fields that the subclass sets.
        initColumns();
    }

    /**
     * Declares the columns, in order, through addColumn.
     */
    public abstract void initColumns();

    /**
     * Adds a column that takes nulls.
     */
    protected void addColumn(String name, int type, ColumnSize size) {
        columnList.add(new Column(name, type, size));
    }

    protected void addColumn(String name, int type, ColumnSize size, boolean nullable, boolean autoIncrement, boolean primaryKey) {
        columnList.add(new Column(name, type, size, nullable, autoIncrement, primaryKey));
    }

    /**
     * Runs "CREATE TABLE name (column definitions)" with the declared columns.
     */
    public void createTable(Connection conn, Dialect dialect) throws SQLException {
        Table table = getTable();
        StringBuffer sb = new StringBuffer("CREATE TABLE ");
        // Two columns give "CREATE TABLE t (a int, b varchar(255))", with the table and columns
        // written in the dialect.
        sb.append(dialect.table2SQL(table)).append(" (");
        for (int i = 0; i < columnList.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(((Column) columnList.get(i)).toColumnSQL(conn, table, dialect));
        }
        sb.append(")");
        // DDL takes no parameters, so a plain Statement is used. It is closed even when execution
        // fails.
        Statement stmt = conn.createStatement();
        try {
            stmt.execute(sb.toString());
        } finally {
            stmt.close();
        }
    }
}
