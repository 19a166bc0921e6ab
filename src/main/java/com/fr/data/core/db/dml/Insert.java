package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A row to insert into a table: the columns named, each with its JDBC type and value.
 */
public class Insert {

    private Table table;
    private List names = new ArrayList();
    private List types = new ArrayList();
    private List values = new ArrayList();

    public Insert(Table table) {
        this.table = table;
    }

    /**
     * Adds a column and its value, which may be null.
     */
    public void addColumn(String name, int type, Object value) {
        names.add(name);
        types.add(new Integer(type));
        values.add(value);
    }

    /**
     * Prepares "INSERT INTO table (columns) VALUES (?, ...)" in the dialect of the connected
     * database, with the values bound in order: a null as a null of its column's type, and a
     * java.util.Date that is not already a JDBC date, time or timestamp as a timestamp.
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        // The dialect is looked up from the connection on each call, so one Insert can be prepared
        // against different databases.
        Dialect dialect = DialectFactory.generateDialect(conn);
        StringBuffer sb = new StringBuffer("INSERT INTO ");
        sb.append(dialect.table2SQL(table)).append(" (");
        StringBuffer marks = new StringBuffer();
        // Names and marks are built in the same loop, so the i-th column meets the i-th ?. Three
        // columns give "(a, b, c) VALUES (?, ?, ?)".
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append(", ");
                marks.append(", ");
            }
            sb.append(dialect.column2SQL((String) names.get(i)));
            marks.append('?');
        }
        sb.append(") VALUES (").append(marks).append(")");
        PreparedStatement ps = conn.prepareStatement(sb.toString());
        try {
            for (int i = 0; i < values.size(); i++) {
                Object value = values.get(i);
                if (value == null) {
                    // A null carries no type, so setNull is given the type declared for the
                    // column.
                    ps.setNull(i + 1, ((Integer) types.get(i)).intValue());
                } else if (value instanceof Date && value.getClass() == Date.class) {
                    // A Timestamp keeps the time of day down to the millisecond.
                    ps.setTimestamp(i + 1, new Timestamp(((Date) value).getTime()));
                } else {
                    ps.setObject(i + 1, value);
                }
            }
        } catch (SQLException e) {
            // The caller never receives the statement on failure, so it is closed here before
            // rethrowing.
            ps.close();
            throw e;
        }
        return ps;
    }
}
