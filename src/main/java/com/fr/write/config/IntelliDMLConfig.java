package com.fr.write.config;

import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Where;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A DML config that updates the record its key columns pick, and inserts the record when none
 * is there (or when no column is a key). It submits every record: its condition is an empty
 * list, as configs read from XML have.
 */
public class IntelliDMLConfig extends DMLConfig {

    public IntelliDMLConfig() {
        super();
        this.condition = new ListCondition();
    }

    /**
     * Runs "UPDATE table SET other columns = ? WHERE keys = ?" and, when it changes no record,
     * "INSERT INTO table (all columns) VALUES (?, ...)". When every column is a key, the insert
     * runs only if "SELECT 1 FROM table WHERE keys = ?" finds no record. Values are bound as
     * parameters.
     *
     * @return the number of records changed
     */
    protected int dmlSubmit(Connection conn, Calculator ca, Object[] columnValues, Map kvMap) throws SQLException {
        // The dialect quotes the table and column names for this database.
        Dialect dialect = getDialect(conn);
        // With no key column the where is null, and the method goes straight to the insert.
        Where where = generateWhere(conn, columnValues);
        if (where != null) {
            List indices = new ArrayList();
            StringBuffer sql = new StringBuffer("UPDATE ").append(getTable(ca).toStatementSQLString(dialect)).append(" SET ");
            // Values are taken from columnValues by config index, so columnValues must line up
            // with the column configs.
            for (int i = 0; i < getColumnConfigCount(); i++) {
                if (!getColumnConfig(i).isKey()) {
                    // Only non-key columns are set. Their order in indices is the order of the ?
                    // marks.
                    sql.append(indices.isEmpty() ? "" : ", ").append(dialect.column2SQL(getColumnName(i))).append(" = ?");
                    indices.add(new Integer(i));
                }
            }
            // With non-key columns, an update that changes no record falls through to the insert.
            if (!indices.isEmpty()) {
                int count = execute(conn, ca, sql.append(where.toSQL(dialect)).toString(), indices, columnValues, where);
                if (count > 0) {
                    return count;
                }
            } else {
                // When every column is a key there is nothing to update. An existing record
                // returns 0 with no change; otherwise the insert runs.
                String query = "SELECT 1 FROM " + getTable(ca).toStatementSQLString(dialect) + where.toSQL(dialect);
                PreparedStatement pstmt = conn.prepareStatement(query);
                // The query has no marks but the where's, so its values bind from parameter 1.
                try {
                    where.applyValues(pstmt, 1);
                    if (pstmt.executeQuery().next()) {
                        return 0;
                    }
                } finally {
                    DBUtils.closeStatement(pstmt);
                }
            }
        }
        // The insert binds every column, keys included, in config order.
        List indices = new ArrayList();
        StringBuffer names = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        for (int i = 0; i < getColumnConfigCount(); i++) {
            names.append(i == 0 ? "" : ",").append(dialect.column2SQL(getColumnName(i)));
            marks.append(i == 0 ? "?" : ",?");
            indices.add(new Integer(i));
        }
        String sql = "INSERT INTO " + getTable(ca).toStatementSQLString(dialect) + " (" + names + ") VALUES (" + marks + ")";
        return execute(conn, ca, sql, indices, columnValues, null);
    }

    private int execute(Connection conn, Calculator ca, String sql, List indices, Object[] columnValues, Where where) throws SQLException {
        PreparedStatement pstmt = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < indices.size(); i++) {
                int ci = ((Integer) indices.get(i)).intValue();
                // Column values bind from parameter 1 in indices order, and the where values
                // follow from indices.size() + 1, matching the SET ... WHERE text. For example, 3
                // non-key columns take 1 to 3 and the keys take 4 onward.
                DBUtils.applyColumnTypeValue(getDialect(conn), conn, getTable(ca), getColumnName(ci), pstmt, i + 1,
                        getColumnType(getColumnName(ci), conn), columnValues[ci]);
            }
            if (where != null) {
                where.applyValues(pstmt, indices.size() + 1);
            }
            // The count of changed records is what dmlSubmit returns.
            return pstmt.executeUpdate();
        } finally {
            DBUtils.closeStatement(pstmt);
        }
    }

    /**
     * Submit jobs run for every record.
     */
    protected boolean isIgnoreUpdate(Calculator ca) {
        return false;
    }
}
