package com.fr.data.core;

import com.fr.base.Formula;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.Connection;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.FormulaProvider;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers of the data layer for reading query results.
 */
public class DataCoreUtils {

    /**
     * One list of procedures is kept per connection, looked up by the connection's equals and
     * hashCode. ConcurrentHashMap rejects a null key or value with a NullPointerException.
     */
    private static Map<Connection, Map> procedureMap = new ConcurrentHashMap<Connection, Map>();

    private DataCoreUtils() {
    }

    /**
     * The value of the model at the row and column; null when it can't be read.
     */
    public static Object getTableDataValue(DataModel model, int row, int column) {
        // A read failure is logged and also yields null, so the caller can't tell it from a null
        // stored in the model.
        try {
            return model.getValueAt(row, column);
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The name that shows the summary function, e.g. AVERAGE for AverageFunction; "" for none.
     */
    public static String getFunctionDisplayName(DataFunction function) {
        if (function == null) {
            return "";
        }
        // For example, SumFunction gives Sum, then SUM. A class named just Function, or an
        // anonymous class, gives "".
        String name = function.getClass().getSimpleName();
        if (name.endsWith("Function")) {
            name = name.substring(0, name.length() - "Function".length());
        }
        return name.toUpperCase();
    }

    /**
     * The index of the result set's column of that name; -1 when it has none.
     */
    public static int getColumnIndexByName(DataModel resultSet, String name) throws TableDataException {
        // Columns are counted from 0 here. With duplicate names, the first match wins.
        int count = resultSet.getColumnCount();
        for (int i = 0; i < count; i++) {
            if (ComparatorUtils.equals(resultSet.getColumnName(i), name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The stored procedures of the schema, as the metadata lists them. A name listed with a
     * version suffix, e.g. "proc;1", is cut at the ';'. On Oracle a procedure of a package is
     * named with its package, e.g. "PKG.PROC".
     */
    public static TableProcedure[] getTableProcedureOfStoreProcedure(DatabaseMetaData metaData, String catalog,
                                                                    String schema, boolean isOracle) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(metaData.getConnection());
        List<TableProcedure> list = new ArrayList<TableProcedure>();
        // Columns follow DatabaseMetaData.getProcedures: 1 is the catalog, 2 the schema, 3 the
        // name. The pattern "%" matches every name.
        ResultSet rs = metaData.getProcedures(catalog, schema, "%");
        try {
            while (rs.next()) {
                String name = rs.getString(3);
                // lastIndexOf cuts only the last suffix, so "a;b;1" gives "a;b". Index > 0 keeps a
                // name that starts with ';' whole, so a name is never cut to "".
                int index = name.lastIndexOf(';');
                if (index > 0) {
                    name = name.substring(0, index);
                }
                String packageName = rs.getString(1);
                if (isOracle && packageName != null) {
                    name = packageName + "." + name;
                }
                // The schema may be null when the metadata gives none. Procedures keep the order
                // the metadata lists them in.
                list.add(new TableProcedure(rs.getString(2), name, "PROCEDURE", dialect));
            }
        } finally {
            // The result set is closed even when reading a row fails. A failure to close is only
            // logged.
            DBUtils.closeResultSet(rs);
        }
        return list.toArray(new TableProcedure[list.size()]);
    }

    /**
     * The query of every column of the table, e.g. "SELECT * FROM S.T", the table named as the
     * dialect writes it.
     */
    public static String createSelectSQL(String schema, String tableName, Dialect dialect) {
        return "SELECT * FROM " + dialect.table2SQL(new Table(schema, tableName));
    }

    /**
     * "SELECT * FROM table", the table written in the dialect.
     */
    public static String createSelectSQL(Table table, Dialect dialect) {
        return createSelectSQL(table, null, dialect);
    }

    /**
     * "SELECT a, b FROM table" of the named columns, or "SELECT * FROM table" when none are
     * named; names and table written in the dialect.
     */
    public static String createSelectSQL(Table table, String[] columnNames, Dialect dialect) {
        StringBuffer sb = new StringBuffer("SELECT ");
        // A null array and an empty array both select every column.
        if (columnNames == null || columnNames.length == 0) {
            sb.append('*');
        } else {
            // Columns keep the caller's order, and each name is written by column2SQL.
            for (int i = 0; i < columnNames.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(dialect.column2SQL(columnNames[i]));
            }
        }
        return sb.append(" FROM ").append(dialect.table2SQL(table)).toString();
    }

    /**
     * The entry of a dictionary as written in an attribute: a text starting with "=" is a
     * formula, any other text the text itself; null stays null.
     */
    public static Object readDictObject(String text) {
        // The length check keeps a lone "=" as text, so "=" stays a String and "=A1" becomes a
        // Formula.
        if (text != null && text.length() > 1 && text.startsWith("=")) {
            return new Formula(text);
        }
        return text;
    }

    /**
     * The text of a dictionary entry for an attribute: a formula's content with its "=", any other
     * value its text.
     */
    public static String writeDictObject(Object obj) {
        if (obj instanceof FormulaProvider) {
            String content = ((FormulaProvider) obj).getContent();
            // The leading "=" is what makes readDictObject make a formula again, so content
            // "SUM(A1)" is written as "=SUM(A1)".
            return content != null && content.startsWith("=") ? content : "=" + content;
        }
        return GeneralUtils.objectToString(obj);
    }

    /**
     * Keeps the stored procedures listed for the connection, by schema, replacing those kept
     * before.
     */
    public static void putProcedureMap(Connection datasource, Map schemaProcedureMap) {
        // The map is stored as given. This method makes no copy of it.
        procedureMap.put(datasource, schemaProcedureMap);
    }

    /**
     * The value of a column of the current row: read by the handler, its text converted between
     * the charsets when asked, then parsed by the dialect.
     *
     * @param columnIndex the column, from 1
     */
    public static Object getResultSetObject(ResultSet rs, int columnType, int columnIndex,
                                            String originalCharsetName, String newCharsetName,
                                            Dialect dialect, SQLTypeHandler handler,
                                            boolean needCharsetChange) throws SQLException {
        // Order matters: only a String from the handler is re-decoded, and the dialect parses the
        // converted text. Columns count from 1 here, unlike getColumnIndexByName.
        Object value = handler.getValue(rs, columnIndex, columnType);
        if (needCharsetChange && value instanceof String) {
            value = DBUtils.changeCharset((String) value, originalCharsetName, newCharsetName);
        }
        return dialect.parseValue(value, columnType);
    }
}
