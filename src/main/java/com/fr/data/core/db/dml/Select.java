package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A query of every column and row of a table.
 */
public class Select {

    private Table table;
    private Dialect dialect;

    public Select(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    /**
     * Prepares "SELECT * FROM table", the table written in the dialect.
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        return conn.prepareStatement("SELECT * FROM " + dialect.table2SQL(table));
    }
}
