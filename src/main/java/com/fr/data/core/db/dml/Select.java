package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A query of every column of a table, of all its rows or of those that a condition picks.
 */
public class Select {

    private Table table;
    private Where where;
    private Dialect dialect;

    public Select(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    /**
     * @param where the condition, null for all rows
     */
    public Select(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where;
        this.dialect = dialect;
    }

    /**
     * Prepares "SELECT * FROM table", the table written in the dialect, followed by the condition
     * with its values bound.
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        // SELECT * returns the columns in the table's own order.
        String sql = "SELECT * FROM " + dialect.table2SQL(table);
        if (where == null) {
            return conn.prepareStatement(sql);
        }
        // toSQL begins with a space, so it can be appended straight after the table. Its marks are
        // bound from index 1.
        PreparedStatement ps = conn.prepareStatement(sql + where.toSQL(dialect));
        try {
            where.applyValues(ps, 1);
        } catch (SQLException e) {
            // The statement is not handed back on failure, so it is closed here.
            ps.close();
            throw e;
        }
        return ps;
    }
}
