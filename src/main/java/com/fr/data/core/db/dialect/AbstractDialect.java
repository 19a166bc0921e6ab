/*
 * Supplies the base SQL dialect: JDBC-metadata lookups for schemas, tables, procedures and
 * columns, plus builders for identifier quoting, count queries, foreign keys and row limits.
 * Subclasses set left_quote and right_quote to turn quoting on in column2SQL and table2SQL. They
 * override protected hooks such as getProcedureSql, getValueName, getIdentitySelectString and
 * parseOtherValue to change the public methods that call them. getStoreProcedureText and
 * isSupportFetchText both depend on getProcedureSql returning a non-empty query; the base returns
 * an empty one, so procedure text is reported as unsupported. Cursor paging through
 * createLimitResultSet expects a scrollable statement such as the one createLimitUseStatement
 * makes.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.DefaultSQLTypeHandlerFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.NotSupportedException;

public class AbstractDialect implements Dialect, Serializable {

    /**
     * Shared by every instance of this class and its subclasses; getFetchSize returns it unless a
     * subclass overrides, as DB2Dialect does with a per-instance value.
     */
    private static int fetchSize = -1;

    /**
     * Opening and closing identifier quotes; while either is null or blank, column2SQL and
     * table2SQL emit names unquoted, and subclass constructors set both to enable quoting.
     */
    protected String left_quote = null;
    protected String right_quote = null;

    public AbstractDialect() {
    }

    @Override
    public int getFetchSize() {
        return fetchSize;
    }

    @Override
    public String column2SQL(String columnName) {
        // Blank names yield null rather than an empty quoted pair.
        if (StringUtils.isBlank(columnName)) {
            return null;
        }
        // Without quotes the name comes back untrimmed; with quotes it is trimmed first, so with
        // double-quote marks the name ' id ' becomes "id".
        if (StringUtils.isBlank(left_quote) || StringUtils.isBlank(right_quote)) {
            return columnName;
        }

        return left_quote + columnName.trim() + right_quote;
    }

    @Override
    public String column2SQL4WhereSQL(String columnName, int dataType) {
        // The base dialect ignores dataType and quotes exactly as column2SQL does.
        return column2SQL(columnName);
    }

    /**
     * Generates the SQL for a column type
     *
     * @param columnType the type descriptor
     * @param columnSize the size of an entry of the given type
     * @return columnType type name
     */

    @Override
    public String columnType2SQL(int columnType, String columnSize) {
        // columnSize is ignored here, so sized types come out without a length; DB2Dialect adds
        // one.
        return TypeUtils.getTypeName(columnType);
    }

    /**
     * @param table the table
     * @return the SQL string that specifies the table;
     * It looks like table_name or schema.table_name
     */
    @Override
    public String table2SQL(Table table) {
        // A null table yields an empty string rather than an exception.
        if (table == null) {
            return "";
        }
        if (StringUtils.isBlank(left_quote) || StringUtils.isBlank(right_quote)) {
            return table.toString();
        }
        // The schema stays unquoted while the name goes through column2SQL, so schema S and name T
        // with double-quote marks give S."T".
        StringBuffer sb = new StringBuffer();
        String schema = table.getSchema();
        if (!StringUtils.isBlank(schema)) {
            sb.append(schema).append('.');
        }
        sb.append(column2SQL(table.getName()));
        return sb.toString();
    }

    @Override
    public String[] getSchemas(Connection conn) throws Exception {
        DatabaseMetaData metaData = conn.getMetaData();

        List schemaList = new ArrayList();
        // Schemas are listed only when the driver reports a non-blank schema term, otherwise an
        // empty array is returned; each name is trimmed.
        if (!StringUtils.isBlank(metaData.getSchemaTerm())) {
            ResultSet rsSchemas = metaData.getSchemas();
            while (rsSchemas.next()) {
                schemaList.add(rsSchemas.getString(1).trim());
            }
        }
        return (String[]) schemaList.toArray(new String[schemaList.size()]);
    }


    @Override
    public TableProcedure[] getTableProcedure(Connection connection, String schema, boolean datamartQuery) throws Exception {
        if (connection == null) {
            throw new Exception("Cannot connect to database!");
        }
        List sqlTableList = new ArrayList();

        // The connection's catalog narrows the lookup only when a schema is given; with a null
        // schema both filters are null, so tables of every schema are returned.
        String catalog = null;
        if (schema != null) {
            catalog = connection.getCatalog();
        }
        DatabaseMetaData databaseMetaData = connection.getMetaData();
        String[] tableTypeArray = {"TABLE"};
        ResultSet result = null;
        try {
            result = databaseMetaData.getTables(catalog, schema, "%", tableTypeArray);
        } catch (SQLException exp) {
            result = databaseMetaData.getTables(catalog, schema, "%", tableTypeArray);
        }
        while (result.next()) {
            // JDBC getTables columns 2, 3 and 4 are TABLE_SCHEM, TABLE_NAME and TABLE_TYPE, so
            // each entry holds schema, name and the type TABLE.
            sqlTableList.add(new TableProcedure(result.getString(2), result.getString(3), result.getString(4), this));
        }
        result.close();
        return (TableProcedure[]) sqlTableList.toArray(new TableProcedure[sqlTableList.size()]);
    }

    @Override
    public TableProcedure[] getProcedureList(Connection connection, ResultSet result, String catalog, String schema) {
        List proTableList = new ArrayList();
        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            // The result argument is replaced by this metadata query; the value the caller passed
            // is never read.
            result = databaseMetaData.getProcedures(catalog, schema, "%");
            while (result.next()) {
                // strip anything after the last ';' from the procedure name
                String procedureName = result.getString(3);
                // A driver name such as proc;1 becomes proc; because the test is cIndex > 0, a
                // name starting with ';' is left unchanged.
                int cIndex = procedureName.lastIndexOf(";");
                if (cIndex > 0) {
                    procedureName = procedureName.substring(0, cIndex);
                }
                proTableList.add(new TableProcedure(result.getString(2), procedureName, "PROCEDURE", this));
            }
            result.close();
        } catch (SQLException e) {
            // On a metadata error the error is logged and the procedures gathered so far are
            // returned.
            FRLogger.getLogger().errorWithServerLevel(e.getMessage(), e);
        }
        return (TableProcedure[]) proTableList.toArray(new TableProcedure[proTableList.size()]);
    }


    @Override
    public boolean supportsUniqueConstraintInCreateAlterTable() {
        return true;
    }

    @Override
    public boolean supportsUniqueViolationExceptionCheck() {
        return false;
    }

    @Override
    public boolean isUniqueViolationException(SQLException se) {
        return false;
    }

    @Override
    public String getStoreProcedureText(Connection conn, String name) {
        String temp = "";
        // Only the last dotted segment reaches the query builder, except for a three-part name on
        // OracleDialect, where SCH.PKG.PROC passes PKG and PROC as package and procedure.
        String[] nameAddress = name.split("\\.");
        String query = "";
        boolean isOracleDialectPackageProcedure = nameAddress.length == 3 && this instanceof OracleDialect;
        if (isOracleDialectPackageProcedure) {
            query = ((OracleDialect) this).getProcedureSql(nameAddress[nameAddress.length - 2], nameAddress[nameAddress.length - 1]);
        } else {
            query = getProcedureSql(nameAddress[nameAddress.length - 1]);
        }
        // An empty query means the dialect cannot fetch source, which is the base behaviour since
        // getProcedureSql returns an empty string.
        if (StringUtils.isEmpty(query)) {
            return " Not Support Yet";
        }

        Statement stat = null;
        ResultSet resultSet = null;
        String text = "";
        try {
            stat = conn.createStatement();
            resultSet = stat.executeQuery(query);
            // Source may span several rows; each row's column named by getValueName is appended in
            // order.
            while (resultSet.next()) {
                temp = resultSet.getString(getValueName());
                text = text + temp;
            }
            // A query that runs but returns no text is reported with the same message as a SQL
            // error.
            if (StringUtils.isEmpty(text)) {
                text = "ERROR FETCHING...";
            }
        } catch (SQLException e) {
            return "ERROR FETCHING...";
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(stat);
        }
        // Package source holds several procedures, so the named one is cut out; other text goes
        // through dealWithShowText, which subclasses can override to reformat.
        if (isOracleDialectPackageProcedure) {
            return dealWithOraclePacakge(text, nameAddress);
        }
        return dealWithShowText(nameAddress[nameAddress.length - 1], text);
    }

    /**
     * Finds 'PROCEDURE name' and 'END name' ignoring case; when the end marker exists the slice
     * stops after the three letters END and a semicolon is added, so '... PROCEDURE p IS BEGIN
     * NULL; END p; ...' gives 'PROCEDURE p IS BEGIN NULL; END;'.
     */
    private String dealWithOraclePacakge(String text, String[] nameAddress) {
        int startindex = text.toLowerCase().indexOf(("PROCEDURE " + nameAddress[nameAddress.length - 1]).toLowerCase());
        int endindex = text.toLowerCase().indexOf(("END " + nameAddress[nameAddress.length - 1]).toLowerCase());

        if (endindex != -1) {
            return text.substring(startindex, endindex + 3) + ";";
        }
        try {
            String text_temp = "";
            // Skips the nine letters of PROCEDURE, then cuts up to the next upper-case PROCEDURE,
            // or to the last END when none follows; any index failure in this block yields an
            // empty string.
            String temp = text.substring(startindex + 9);

            int temp_index = temp.indexOf("PROCEDURE");
            if (temp_index == -1) {
                endindex = text.lastIndexOf("END");
                text_temp = text.substring(startindex, endindex);
            } else {
                text_temp = "PROCEDURE" + temp.substring(0, temp_index);
            }
            return text_temp;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String dealWithShowText(String procedureName, String originalText) {
        return originalText;
    }


    @Override
    public String createSequence(Connection conn, String tableName, String columnName, String columnType) {
        // The base dialect adds no auto-increment clause and returns the column type unchanged.
        return columnType;
    }

    @Override
    public String getIdentitySelectString(String table, String column, int type) throws Exception {
        // Table, column and type are dropped; the no-argument form throws unless a subclass
        // overrides it, as DB2Dialect does.
        return getIdentitySelectString();
    }


    @Override
    public void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException {
        conn.setAutoCommit(autoCommit);
    }

    @Override
    public String getLimitString(String query, int offset, int limit) {
        // Paged query rewriting is unsupported in the base dialect; DB2Dialect supplies it.
        throw new UnsupportedOperationException("paged queries not supported");
    }

    public boolean supportsLimitOffset() {
        return true;
    }

    @Override
    public String getCountSql(String sql) {
        // Wraps the query as a derived table, so select a from t becomes SELECT COUNT(*) AS
        // rowcount FROM (select a from t) t; null stays null.
        return sql == null ? null : "SELECT COUNT(*) AS rowcount FROM (" + sql + ") t";
    }

    @Override
    public boolean isYearData(Connection conn, int type, Table table, String name) {
        return false;
    }

    @Override
    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
    }

    @Override
    public String defaultValidationQuery(Connection conn) {
        try {
            DatabaseMetaData md = conn.getMetaData();
            //判断有没有table
            ResultSet rs = md.getTableTypes();
            while (rs.next()) {
                if ("TABLE".equals(rs.getString("TABLE_TYPE"))) {
                    // Builds the query from the first table with a non-blank name, prefixed by its
                    // schema when present; 1 = 2 is false for every row, so the query only proves
                    // the table is readable and counts zero.
                    ResultSet res = md.getTables(null, null, "%", new String[]{"TABLE"});
                    while (res.next()) {
                        String tableName = res.getString("TABLE_NAME");
                        if (StringUtils.isNotBlank(tableName)) {
                            String schemaName = res.getString("TABLE_SCHEM");
                            if (StringUtils.isNotBlank(schemaName)) {
                                tableName = schemaName + "." + tableName;
                            }
                            String validationQuery = "select count(*) from " + tableName + " where 1 = 2";
                            FRLogger.getLogger().info("try ValidationQuery:" + validationQuery);
                            return validationQuery;
                        }
                    }
                    // The TABLE type exists but no table with a usable name was listed.
                    return "";
                }
            }
        } catch (SQLException e) {
            return "";
        } finally {
            try {
                // The caller's connection is closed here on every path, so it cannot be used after
                // this call.
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (SQLException e) {
            }
        }
        // Reached when the driver lists no TABLE type.
        return "";
    }

    @Override
    public boolean isSupportFetchText() {
        // Probes getProcedureSql with a sample name and treats any non-empty query as support,
        // which DB2Dialect provides.
        return !StringUtils.isEmpty(getProcedureSql("abc`bca"));
    }


    public String getTableCommentName(Connection conn, String tableName, String schema, String dbLink) {
        return "";
    }

    @Override
    public List getTableFieldsInfor(Connection conn, String tableName, String schema, String dbLink) {
        List fieldList = new ArrayList();
        ResultSet keyResult = null;
        ResultSet metaResult = null;
        try {
            Set primaryKeySet = new HashSet();
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // Primary-key names are gathered first so each column row can be flagged as it is
            // read.
            keyResult = dbMetaData.getPrimaryKeys(conn.getCatalog(), schema, tableName);
            while (keyResult.next()) {
                primaryKeySet.add(keyResult.getString("COLUMN_NAME"));
            }

            metaResult = dbMetaData.getColumns(conn.getCatalog(), schema, tableName, null);
            while (metaResult.next()) {
                // Each map holds column_name, column_comment (null when the remark is empty),
                // column_type as a java.sql.Types Integer, column_size as an Integer and
                // column_key as a Boolean.
                Map field = new HashMap();
                metaResult.getString("COLUMN_NAME");
                String columnComment = metaResult.getString("REMARKS");
                if (StringUtils.isEmpty(columnComment)) {
                    columnComment = null;
                }
                field.put("column_name", metaResult.getString("COLUMN_NAME"));
                field.put("column_comment", columnComment);
                field.put("column_type", new Integer(metaResult.getInt("DATA_TYPE")));
                field.put("column_size", new Integer(metaResult.getInt("COLUMN_SIZE")));
                field.put("column_key", primaryKeySet.contains(metaResult.getString("COLUMN_NAME")));
                fieldList.add(field);
            }
        } catch (SQLException e) {
            // On a SQL error the columns read so far are returned, possibly none.
            return fieldList;
        } finally {
            DBUtils.closeResultSet(keyResult);
            DBUtils.closeResultSet(metaResult);
        }
        return fieldList;
    }

    /**
     * 解析数据
     */
    @Override
    public Object parseValue(Object object, int columnType) {
        // Integer-typed columns read as BigDecimal are narrowed to Long, dropping any fraction, so
        // 12.9 becomes 12; every value then goes through parseOtherValue.
        if ((object instanceof BigDecimal) && (columnType == Types.BIGINT || columnType == Types.INTEGER)) {
            object = new Long(((BigDecimal) object).longValue());
        }
        return parseOtherValue(object, columnType);
    }

    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String name, String parameterDefaultValue) {
        return new StoreProcedureParameter[0];
    }

    @Override
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        return DefaultSQLTypeHandlerFactory.getInstance();
    }

    @Override
    public boolean supportsCascadeDelete() {
        return true;
    }

    @Override
    public String buildForeignKeyString(
            String constraintName, String[] foreignKey,
            String referencedTable, String[] primaryKey,
            boolean referencesPrimaryKey) {

        // For constraint fk1, columns a and b, table T and keys x and y with referencesPrimaryKey
        // false, the result is ' add constraint fk1 foreign key (a, b) references T (x, y)'.
        String res = foreignKeyString(foreignKey,
                referencedTable,
                primaryKey,
                referencesPrimaryKey);

        StringBuffer sb = new StringBuffer(30)
                .append(" add constraint ")
                .append(constraintName)
                .append(res);

        return sb.toString();
    }

    protected String foreignKeyString(String[] foreignKey, String referencedTable, String[] primaryKey, boolean referencesPrimaryKey) {
        StringBuffer res = new StringBuffer()
                .append(" foreign key (")
                .append(StringUtils.join(", ", foreignKey))
                .append(") references ")
                .append(referencedTable);
        // When the foreign key targets the referenced table's primary key, the column list is left
        // out.
        if (!referencesPrimaryKey) res.append(" (")
                .append(StringUtils.join(", ", primaryKey)).append(')');
        return res.toString();
    }

    /**
     * Maps a declared type by case-insensitive substring tests in a fixed order, so CHAR and BIT
     * win before INT: VARCHAR2 gives VARCHAR, BIGINT gives INTEGER, NUMBER(10,2) gives DECIMAL,
     * and null or unknown names give VARCHAR.
     */
    protected int sql2ColumnTypeForProcedure(String type) {
        if (type == null) {
            return Types.VARCHAR;
        } else if (type.toUpperCase().indexOf("CHAR") > -1 || type.toUpperCase().indexOf("BIT") > -1) {
            return Types.VARCHAR;
        } else if (type.toUpperCase().indexOf("INT") > -1) {
            return Types.INTEGER;
        } else if (isDecimalType(type)) {
            return Types.DECIMAL;
        } else if (type.toUpperCase().indexOf("DATE") > -1) {
            return Types.DATE;
        } else if (type.toUpperCase().indexOf("BOOLEAN") > -1) {
            return Types.BOOLEAN;
        } else {
            return Types.VARCHAR;
        }
    }

    /**
     * Default for dialects without identity support; getIdentitySelectString with table, column
     * and type propagates this exception.
     */
    protected String getIdentitySelectString() throws Exception {
        throw new Exception("Dialect does not support identity key generation");
    }

    /*
     * OUT, IN, IN/OUT; anything else is treated as IN
     */
    protected int sql2ParameterType(String inOut) {
        // Matching ignores case and inOut must not be null; IN and any unknown mode share one
        // code, while OUT and IN/OUT each get their own.
        if (ComparatorUtils.equals(inOut.toUpperCase(), "OUT")) {
            return 2147483645;
        } else if (ComparatorUtils.equals(inOut.toUpperCase(), "IN")) {
            return 2147483646;
        } else if (ComparatorUtils.equals(inOut.toUpperCase(), "IN/OUT")) {
            return 2147483644;
        } else {
            return 2147483646;
        }
    }

    protected List parameterToList(String[] parameters) {
        List list = new ArrayList();
        for (int i = 0; i < parameters.length; i++) {
            // Entries are split on single spaces and empty tokens from repeated spaces are
            // dropped.
            String parameter = parameters[i].trim();
            String[] value = parameter.split(" ");
            List ilist = new ArrayList();
            for (int j = 0; j < value.length; j++) {
                if (!ComparatorUtils.equals(value[j], "")) {
                    ilist.add(value[j].trim());
                }
            }
            // Two tokens read as name and type with the IN code, as in x VARCHAR(10); three or
            // more read as mode, name and type, so OUT p_id INT gives p_id with the OUT code and
            // INTEGER. Entries with fewer than two tokens are skipped.
            if (ilist.size() == 2) {
                StoreProcedureParameter spp = new StoreProcedureParameter((String) ilist.get(0), 2147483646, sql2ColumnTypeForProcedure((String) ilist.get(1)));
                list.add(spp);
            } else if (ilist.size() >= 2) {
                StoreProcedureParameter spp = new StoreProcedureParameter((String) ilist.get(1), sql2ParameterType((String) ilist.get(0)), sql2ColumnTypeForProcedure((String) ilist.get(2)));
                list.add(spp);
            }
        }
        return list;
    }

    /**
     * Column read from each source row in getStoreProcedureText; dialects that fetch source
     * override it.
     */
    protected String getValueName() {
        return "";
    }

    /**
     * Hook returning the query for a procedure's source; empty means unsupported, which
     * getStoreProcedureText and isSupportFetchText both check.
     */
    protected String getProcedureSql(String string) {
        return "";
    }

    protected String getProcedureParametersSql(String Name) {
        return "";
    }

    /**
     * Hook applied after the BigDecimal narrowing in parseValue; the base returns the value
     * unchanged.
     */
    protected Object parseOtherValue(Object object, int columnType) {
        return object;
    }

    /**
     * Matches DECIMAL, NUMERIC, DOUBLE, FLOAT or NUMBER anywhere in the name, ignoring case.
     */
    private boolean isDecimalType(String type) {
        return type.toUpperCase().indexOf("DECIMAL") > -1 || type.toUpperCase().indexOf("NUMERIC") > -1 || type.toUpperCase().indexOf("DOUBLE") > -1 || type.toUpperCase().indexOf("FLOAT") > -1 || type.toUpperCase().indexOf("NUMBER") > -1;
    }

    @Override
    public ResultSet createLimitResultSet(com.fr.data.impl.Connection database, Connection conn, Statement stmt, String fieldNames[], String schema, String tableName, String dbLink, long startRow) throws SQLException {
        Table table = new Table(schema, tableName);
        // Pages by cursor position rather than in SQL: the whole table is queried after charset
        // conversion.
        String query = "select * from " + table2SQL(table);
        ResultSet rs = stmt.executeQuery(dealWithSqlCharSet(query, database));
        // absolute needs a scrollable result set such as one from createLimitUseStatement; it
        // leaves the cursor on row startRow, so the caller's next() reads the following row, and 0
        // leaves it before the first row.
        rs.absolute((int) startRow);
        return rs;
    }

    public Statement createLimitUseStatement(Connection conn) throws SQLException {
        return conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Re-decodes the SQL bytes of the new charset with the original charset when both are set.
     */
    protected String dealWithSqlCharSet(String sql, com.fr.data.impl.Connection database) {
        // Only when both charset names are set are the SQL's bytes in the new charset decoded as
        // the original charset; an unknown charset name is logged and the SQL returned as is.
        if (StringUtils.isNotBlank(database.getOriginalCharsetName())
                && StringUtils.isNotBlank(database.getNewCharsetName())) {
            try {
                return new String(sql.getBytes(database.getNewCharsetName()), database.getOriginalCharsetName());
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return sql;
            }
        } else {
            return sql;
        }
    }

    @Override
    public String createLimitSQL(String sql, String[] fieldNames, long startRow) throws NotSupportedException {
        // The base dialect offers no SQL-level paging here and throws on every call.
        throw new NotSupportedException();
    }

    @Override
    public String getSpecificRowSql(String sql, int row) {
        // The base dialect returns the query unchanged, without restricting rows; getRowRangeSql
        // below does the same.
        return sql;
    }

    @Override
    public String getRowRangeSql(String sql, int start, int end, String[] fieldNames) {
        return sql;
    }

    @Override
    public String getTopNRowSql(int N, Table table) {
        // Uses TOP syntax, so N = 5 and table S.T with double-quote marks give select top 5 * from
        // S."T".
        return "select top " + N + " * from " + table2SQL(table);
    }

    public boolean isSupportQueryWhileInsert(int tableNumber) {
        // Only a positive table count counts as supported.
        return tableNumber > 0;
    }

    @Override
    public ColumnInformation[] getColumnInformation(Connection conn, ResultSet rs, String sql, String oldCharset, String newCharset) throws SQLException {
        // Column details come from the result set's metadata, with the old and new charset names
        // passed along.
        return DBUtils.checkInColumnInformationByMetaData(rs.getMetaData(), oldCharset, newCharset);
    }
}
