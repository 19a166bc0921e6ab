package com.fr.data.core.db;

import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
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
