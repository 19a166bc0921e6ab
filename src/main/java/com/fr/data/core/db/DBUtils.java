package com.fr.data.core.db;

import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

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
     * The labels of the columns that the query gives, read from its metadata; at most one row is
     * fetched.
     */
    public static String[] checkInColumnNames(Connection conn, String sql) throws SQLException {
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try {
            stmt.setMaxRows(1);
            rs = stmt.executeQuery(sql);
            ResultSetMetaData metaData = rs.getMetaData();
            String[] names = new String[metaData.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = metaData.getColumnLabel(i + 1);
            }
            return names;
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
        return text.startsWith("{") || text.startsWith("call ") || text.startsWith("exec ") || text.startsWith("execute ");
    }

    /**
     * Runs the procedure call and finds its first result set.
     *
     * @return the statement and the result set (null when the call gives none)
     */
    public static Object[] remoteProcedureCall(Connection conn, String sql) throws SQLException {
        CallableStatement statement = conn.prepareCall(sql);
        boolean isResultSet = statement.execute();
        while (!isResultSet && statement.getUpdateCount() != -1) {
            isResultSet = statement.getMoreResults();
        }
        return new Object[]{statement, isResultSet ? statement.getResultSet() : null};
    }

    /**
     * The text with its bytes in the original charset read as the new charset; a blank or unknown
     * charset leaves the text as it is.
     */
    public static String changeCharset(String text, String originalCharsetName, String newCharsetName) {
        if (StringUtils.isBlank(originalCharsetName) || StringUtils.isBlank(newCharsetName)) {
            return text;
        }
        try {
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
        for (int i = 0; i < columnCount; i++) {
            String name = metaData.getColumnLabel(i + 1);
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
