package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Adds a column to a table that exists.
 */
public class AddColumn {

    private Table table;
    private Column column;
    private Dialect dialect;

    public AddColumn(Table table, Column column, Dialect dialect) {
        this.table = table;
        this.column = column;
        this.dialect = dialect;
    }

    /**
     * Prepares "ALTER TABLE table ADD column definition", both written in the dialect.
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        // The statement is only prepared; the caller runs it and closes it. The column text is the
        // same form CREATE TABLE uses.
        return conn.prepareStatement("ALTER TABLE " + dialect.table2SQL(table) + " ADD "
                + column.toColumnSQL(conn, table, dialect));
    }
}
