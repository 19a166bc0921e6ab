package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogger;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * JDBC helpers: quiet closing, and reading the columns of a result.
 */
public class DBUtils {

    private DBUtils() {
    }

    /**
     * Closes the result set; null is allowed and a failure is only logged.
     */
    public static void closeResultSet(ResultSet rs) {
        if (rs == null) {
            return;
        }
        try {
            rs.close();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Closes the connection; null is allowed and a failure is only logged.
     */
    public static void closeConnection(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Rolls back the connection's transaction; null is allowed and a failure is only logged.
     */
    public static void rollback(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.rollback();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The label and JDBC type of every column that the query gives; at most one row is fetched.
     */
    public static ColumnInformation[] checkInColumnInformation(Connection conn, String sql) throws SQLException {
        // This is created outside the try, because nothing needs closing if createStatement
        // throws.
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try {
            // Only the metadata is wanted, so one row is enough. The query itself still runs in
            // full on the database.
            stmt.setMaxRows(1);
            rs = stmt.executeQuery(sql);
            // Null charsets leave the labels as the driver gives them.
            return checkInColumnInformationByMetaData(rs.getMetaData(), null, null);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }
    }

    /**
     * Binds the value as parameter index of the statement, for the named column of the table
     * whose java.sql.Types code is columnType, through the dialect's type handler. A null or
     * {@link Primitive#NULL} binds a null; a java.util.Date binds as a timestamp, or as its year
     * number for a year column; a column of unknown type (0) takes the value as it is.
     */
    public static void applyColumnTypeValue(Dialect dialect, Connection conn, Table table, String columnName,
                                            PreparedStatement pstmt, int index, int columnType, Object value) throws SQLException {
        // Primitive.NULL is matched by identity only.
        if (value == Primitive.NULL) {
            value = null;
        }
        // Only a plain java.util.Date becomes a Timestamp, keeping its milliseconds.
        // java.sql.Date, Time and Timestamp pass through unchanged.
        if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof Time || value instanceof Timestamp)) {
            value = new Timestamp(((Date) value).getTime());
        }
        // This runs after the conversion, so any Date kind can bind as a year. The year is taken
        // in the default time zone; 15 June 2020 binds 2020.
        if (value instanceof Date && dialect.isYearData(conn, columnType, table, columnName)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) value);
            pstmt.setInt(index, calendar.get(Calendar.YEAR));
            return;
        }
        // With type 0 there is no handler to choose, so a null is bound as VARCHAR and anything
        // else through setObject.
        if (columnType == 0) {
            if (value == null) {
                pstmt.setNull(index, Types.VARCHAR);
            } else {
                pstmt.setObject(index, value);
            }
            return;
        }
        // A new Integer is made on every bind to look up the handler for this type code.
        dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType)).setValue(pstmt, index, value, columnType);
    }

    /**
     * The labels of the columns that the query gives, read from its metadata; at most one row is
     * fetched. When the query fails, the failure is logged and no names are given.
     */
    public static String[] checkInColumnNames(Connection conn, String sql) {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // Unlike checkInColumnInformation, a failure here is logged and returns an empty
            // array, never null and never an exception.
            stmt = conn.createStatement();
            stmt.setMaxRows(1);
            rs = stmt.executeQuery(sql);
            ResultSetMetaData metaData = rs.getMetaData();
            String[] names = new String[metaData.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                // The label is used rather than the name, so "AS x" gives x. JDBC columns count
                // from 1.
                names[i] = metaData.getColumnLabel(i + 1);
            }
            return names;
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new String[0];
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }
    }

    /**
     * Whether the SQL calls a stored procedure: "{call ...}", "{?= call ...}", "call ...", or
     * "exec"/"execute ...".
     */
    public static boolean isProcedure(String sql) {
        if (sql == null) {
            return false;
        }
        String text = sql.trim().toLowerCase();
        // Any leading "{" counts. "exec" and "execute" need a following space, so a tab after them
        // or a name like "execproc" is not a procedure.
        return text.startsWith("{") || text.startsWith("call ") || text.startsWith("exec ") || text.startsWith("execute ");
    }

    /**
     * Runs the procedure call and finds its first result set.
     *
     * @return the statement and the result set (null when the call gives none)
     */
    public static Object[] remoteProcedureCall(Connection conn, String sql) throws SQLException {
        CallableStatement statement = conn.prepareCall(sql);
        // execute gives false for an update count or for no result. An update count of -1 with
        // false means no results are left, so the loop stops at the first result set or at the
        // end.
        boolean isResultSet = statement.execute();
        while (!isResultSet && statement.getUpdateCount() != -1) {
            isResultSet = statement.getMoreResults();
        }
        // The statement stays open, and the caller must close it and the result set, even when the
        // result set is null.
        return new Object[]{statement, isResultSet ? statement.getResultSet() : null};
    }

    /**
     * The text with its bytes in the original charset read as the new charset; a blank or unknown
     * charset leaves the text as it is.
     */
    public static String changeCharset(String text, String originalCharsetName, String newCharsetName) {
        // A blank charset on either side returns the text unchanged, not converted one way only.
        if (StringUtils.isBlank(originalCharsetName) || StringUtils.isBlank(newCharsetName)) {
            return text;
        }
        try {
            // getBytes puts the charset's replacement byte, usually '?', in place of characters
            // the original charset can't map, so they are lost.
            return new String(text.getBytes(originalCharsetName), newCharsetName);
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return text;
        }
    }

    /**
     * Closes the statement; null is allowed and a failure is only logged.
     */
    public static void closeStatement(Statement stmt) {
        if (stmt == null) {
            return;
        }
        try {
            stmt.close();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The label and JDBC type of every column. When both charsets are given, each label is read
     * back from the database charset: its bytes in oldCharset are decoded with newCharset, the
     * reverse of the conversion applied to SQL sent to the database.
     */
    public static ColumnInformation[] checkInColumnInformationByMetaData(ResultSetMetaData metaData, String oldCharset, String newCharset) throws SQLException {
        int columnCount = metaData.getColumnCount();
        ColumnInformation[] columns = new ColumnInformation[columnCount];
        // The loop index i is from 0, while JDBC columns are from 1.
        for (int i = 0; i < columnCount; i++) {
            String name = metaData.getColumnLabel(i + 1);
            // A null label, or a charset the JVM lacks, keeps the label as the driver gave it. The
            // charset failure is only logged.
            if (StringUtils.isNotBlank(oldCharset) && StringUtils.isNotBlank(newCharset) && name != null) {
                try {
                    name = new String(name.getBytes(oldCharset), newCharset);
                } catch (UnsupportedEncodingException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
            columns[i] = new ColumnInformation(name, metaData.getColumnType(i + 1));
        }
        return columns;
    }
}
