/*
 * Inserts one row per submit into the configured table through a PreparedStatement that is built
 * once per Connection and cached in pstmtMap. When the dialect allows it, the code then reads back
 * the generated key and the whole new row into the caller's map. The statement's column list skips
 * every column whose configured value is an empty formula or that a properties file lists as
 * ignored. The same test decides which values are bound, so placeholders and parameters stay
 * aligned. dmlSubmit and simpleSubmit both go through insert, which fills the cached statement and
 * executes it; closeStatement runs any pending batch, closes the statement and drops it from the
 * map.
 */
package com.fr.write.config;

import com.fr.cache.list.IntList;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogLevel;
import com.fr.general.FRLogger;
import com.fr.general.PropertiesUtils;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * insert dml configuration.
 *
 */
public class InsertConfig extends DMLConfig {
    /**
     * Holds one cached insert PreparedStatement per Connection key; entries are created lazily by
     * getInsertedPreparedStatement and removed by closeStatement or by insert's batch path.
     */
    protected Map pstmtMap = new HashMap();

    /**
     * Submit.
     *
     * @param conn
     * @throws SQLException
     */
    @Override
    public int dmlSubmit(Connection conn, Calculator ca, Object[] columnValues, Map kvMap) throws SQLException {
        // The row count from the insert is passed to the dialect, which decides whether the new
        // row can be queried back now; only then, and only when kvMap is non-null, is the map
        // filled with the new row's columns.
        int insertCount = insert(conn, ca, columnValues);
        // 如果支持 insert的时候同时 查询
        if (getDialect(conn).isSupportQueryWhileInsert(insertCount)) {
            putSelfInCreaseColumn2Map(this, kvMap, conn);
        }
        return insertCount;
    }

    /**
     * Simple Submit.
     * @param conn    SQL连接
     * @param columnValues 插入的数据
     * @throws SQLException SQL异常
     */
    public void simpleSubmit(Connection conn, Object[] columnValues) throws SQLException {
        // No Calculator is passed and no key lookup follows, so only the insert itself runs.
        insert(conn, null, columnValues);
    }

    /*
    * 对于自增主键的列，通过查询将其值取出，用于显示。
    */
    private void putSelfInCreaseColumn2Map(DMLConfig dmlConfig, Map kvMap, Connection conn) {
        if (kvMap != null) {
            String columnNameOfSelfincrease = null;
            // The key column name comes first from the sequence properties file, otherwise from
            // the first column configured as a key.
            columnNameOfSelfincrease = findSelfIncreaseKey(dmlConfig);

            if (columnNameOfSelfincrease != null) {
                // Stays 0 when the key column named in the properties file is not one of the
                // configured columns, and is then passed as is to the dialect.
                int columnTypeOfSelfincrease = 0;

                int len = getColumnConfigCount();
                for (int i = 0; i < len; i++) {
                    if (ComparatorUtils.equals(getColumnName(i), columnNameOfSelfincrease)) {
                        columnTypeOfSelfincrease = getColumnType(getColumnName(i), conn);
                        break;
                    }
                }

                // The dialect builds a query from table, column and type whose first column of the
                // first row is the new key value; a null result means nothing is copied into
                // kvMap.
                Object valueOfKey = findRecordInsertedBySelfIncreaseKey(columnNameOfSelfincrease, columnTypeOfSelfincrease, getDialect(conn), conn);
                if (valueOfKey != null) {
                    // Columns read from the re-fetched row overwrite same-named entries already in
                    // kvMap.
                    kvMap.putAll(findRecordByKeyAndValue(columnNameOfSelfincrease, valueOfKey, conn, getDialect(conn)));
                }
            }
        }
    }

    /**
     * Self in crease key.
     *
     * @return the string
     */
    private String findSelfIncreaseKey(DMLConfig dmlConfig) {
        String columnNameOfSelfIncrease = null;

        // 通过配置文件找到主键序列
        columnNameOfSelfIncrease = findSelfIncreaseKeyByConfig();

        // 还没有，取列配置中的主键列
        if (columnNameOfSelfIncrease == null) {
            columnNameOfSelfIncrease = findSelfIncreaseKeyByDefault(dmlConfig);
        }

        return columnNameOfSelfIncrease;
    }

    /**
     * 根据配置文件确定自增主键的名字
     *
     * @return String
     */
    private String findSelfIncreaseKeyByConfig() {
        // Sequence properties are initialised before each lookup; the property read is the table
        // name followed by ".increaseKey", for example "ORDERS.increaseKey" for a table named
        // ORDERS.
        PropertiesUtils.initSequenceProperties();

        return PropertiesUtils.getSequenceProperties().getProperty(table.getName() + ".increaseKey");
    }

    /**
     * 根据配置信息 查找自增主键
     *
     * @return String 主健字段
     */
    private String findSelfIncreaseKeyByDefault(DMLConfig dmlConfig) {
        int len = dmlConfig.getColumnConfigCount();

        // Returns the name of the first key column in configuration order, or null when no column
        // is marked as a key.
        for (int i = 0; i < len; i++) {
            ColumnConfig cc = dmlConfig.getColumnConfig(i);

            if (cc.isKey()) {
                return cc.getColumnName();
            }
        }
        return null;
    }

    /**
     * 根据指定的列和value查找所对应的整条记录.
     *
     * @param columnName  列明
     * @param columnValue 列值
     * @param conn        SQL连接
     * @param dialect     dialect对象
     * @return Map Map对象.
     */
    private Map findRecordByKeyAndValue(String columnName, Object columnValue, Connection conn, Dialect dialect) {
        // Column names come from DBUtils.checkInColumnNames applied to a select over the whole
        // table; when it yields none, the empty map is returned without querying.
        Map kvMap = new HashMap();
        // 要查找的数据库的列名
        String[] columnNames = DBUtils.checkInColumnNames(conn, DataCoreUtils.createSelectSQL(getTable(), null, dialect));
        if (columnNames.length == 0) {
            return kvMap;
        }
        // Matches rows where the key column equals the value read back after the insert.
        Where where = new Where();
        where.addColumn(columnName, columnValue);
        Select select = new Select(getTable(), where, dialect);

        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = select.createPreparedStatement(conn);
            rs = ps.executeQuery();
            // Only the first matching row is copied; when no row matches, the map stays empty.
            if (rs.next()) {
                for (int i = 0; i < columnNames.length; i++) {
                    kvMap.put(columnNames[i], rs.getObject(columnNames[i]));
                }
            }
        } catch (SQLException e) {
            // SQL errors are logged rather than thrown, so the caller receives whatever entries
            // were gathered before the failure.
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            // Result set and statement are closed in finally whether the query succeeded or not.
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
        return kvMap;
    }

    /**
     * 查找刚插入记录的自增主键值
     *
     * @param columnNameOfSelfincrease : 数据库字段名
     * @param columnTypeOfSelfincrease : 数据库字段的类型
     * @return 自增主键的值
     */
    private Object findRecordInsertedBySelfIncreaseKey(String columnNameOfSelfincrease, int columnTypeOfSelfincrease, Dialect dialect, Connection conn) {

        Object ret = null;

        PreparedStatement idSelect = null;
        try {
            String sql = dialect.getIdentitySelectString(dialect.table2SQL(getTable()), columnNameOfSelfincrease, columnTypeOfSelfincrease);
            idSelect = conn.prepareStatement(sql);
            ResultSet resultSet = idSelect.executeQuery();
            resultSet.next();
            ret = resultSet.getObject(1);
        } catch (Exception e) {
            // Any exception from building or running the query, or from reading its first column,
            // is logged and leaves the result null.
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeStatement(idSelect);
        }

        return ret;
    }

    /**
     * Close statement.
     *
     * @param conn the conn
     * @throws SQLException the sQL exception
     */
    @Override
    protected void closeStatement(Connection conn) throws SQLException {
        // Only a statement already cached for this connection is touched: pending batch entries
        // run before it is closed and its entry is removed, so a later insert on the same
        // connection prepares a fresh statement.
        PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);
        if (pstmt != null) {
            pstmt.executeBatch();
            pstmt.close();
            pstmtMap.remove(conn);
        }
    }

    /**
     * Gets the inserted.
     *
     * @param conn the conn
     * @return the inserted
     * @throws SQLException the sQL exception
     */
    private PreparedStatement getInsertedPreparedStatement(Connection conn)
            throws SQLException {
        // Creates the insert statement on first use for a connection and reuses it afterwards, so
        // repeated submits re-bind parameters instead of preparing the SQL again.
        PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);
        if (pstmt == null) {
            pstmt = createInsertedPreparedStatement(conn);
            pstmtMap.put(conn, pstmt);
        }
        return pstmt;
    }

    /**
     * Creates the inserted prepared statement.
     *
     * @param conn the conn
     * @return the prepared statement
     * @throws SQLException the sQL exception
     */
    public PreparedStatement createInsertedPreparedStatement(Connection conn)
            throws SQLException {
        // Each column not rejected by isIgnoreColumn contributes its dialect-quoted name and one
        // "?" placeholder, in configuration order.
        IntList columnIndicesNeedValueApplied = new IntList();
        List sqlNameList = new ArrayList();
        List sqlValueList = new ArrayList();
        Dialect dialect = getDialect(conn);

        int clen = getColumnConfigCount();
        for (int ci = 0; ci < clen; ci++) {
            if (!isIgnoreColumn(ci)) {
                sqlNameList.add(dialect.column2SQL(getColumnConfig(ci).getColumnName()));
                sqlValueList.add("?");
                columnIndicesNeedValueApplied.add(ci);
            }
        }

        // When every column is ignored there is nothing to insert, and null is returned instead of
        // a statement.
        if (sqlValueList.isEmpty()) {
            return null;
        }
        // For columns A, B, C with B ignored this yields INSERT INTO <table> (A,C) VALUES (?,?),
        // with table and column names rendered by the dialect.
        String insertSQL = new StringBuilder().append("INSERT INTO ").append(getTable().toStatementSQLString(dialect)).append(" (")
                .append(StableUtils.join(sqlNameList, ",")).append(")").append(" VALUES (").append(StableUtils.join(sqlValueList, ",")).append(")").toString();

        // The SQL text is written at info level, but only when the logger is enabled for DEBUG.
        if (FRLogger.getLogger().isLoggable(FRLogLevel.DEBUG)) {
            FRLogger.getLogger().info(insertSQL);
        }

        // 创建PreparedStatement.
        PreparedStatement pstmt = conn.prepareStatement(insertSQL.toString());

        return pstmt;
    }

    /**
     * 是否是配置文件里设定的真实为空的公式.
     *
     * @param ci 第几列
     * @return 是或否
     */
    private boolean isIgnoreByEmptyFormula(int ci) {

        // A column whose configured value is a formula with empty content is left out of the
        // insert altogether, rather than being sent as a value.
        if (isEmptyFormula(getColumnConfig(ci).getColumnValue())) {
            return true;
        }
        return false;
    }

    /**
     * 返回是否列不需要更新
     *
     * @param ci int
     * @return boolean true - ci列不需要更新，false - ci列需要更新
     */
    private boolean isIgnoreColumn(int ci) {

        // The same two tests run when the SQL is built and when values are bound, which keeps
        // placeholder positions in step.
        if (isIgnoreByEmptyFormula(ci)) {
            return true;
        }

        if (isIgnoreInConfig(getColumnName(ci))) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否此列在属性文件中配出.
     *
     * @param columnName the column name
     * @return true, if is ignore in config
     */
    private boolean isIgnoreInConfig(String columnName) {
        if (columnName == null)
            return false;
        // The insertIgnoreColumn properties map "<table>.ignoreColumns" to a comma-separated list
        // of column names.
        Properties properties = PropertiesUtils.getProperties("insertIgnoreColumn");
        String ignoreColumnsStr = null;
        try {
            // The key is built by reading the table name's default-charset bytes as ISO-8859-1,
            // and a found value is turned back into ISO-8859-1 bytes and read in the default
            // charset.
            ignoreColumnsStr = properties.getProperty(new String(table.getName().getBytes(), "ISO8859-1") + ".ignoreColumns");
            if (ignoreColumnsStr != null)
                ignoreColumnsStr = new String(ignoreColumnsStr.getBytes("ISO8859-1"));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset makes the column count as not ignored.
            return false;
        }
        if (ignoreColumnsStr == null)
            return false;
        String ignoreColumns[] = ignoreColumnsStr.split(",");
        for (int i = 0; i < ignoreColumns.length; i++) {

            // Entries are trimmed and compared ignoring case, so a list "ID, CreateTime" marks
            // column "createtime" as ignored.
            if (ComparatorUtils.equals(columnName.compareToIgnoreCase(ignoreColumns[i].trim()), 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if is empty formula.
     *
     * @param o the o
     * @return true, if is empty formula
     */
    private boolean isEmptyFormula(Object o) {
        // Only a FormulaProvider can count as empty; plain values, including null, never do.
        if (!(o instanceof FormulaProvider)) {
            return false;
        }
        FormulaProvider formula = (FormulaProvider) o;
        return ComparatorUtils.equals("", formula.getPureContent());
    }

    /**
     * Fill in inserted prepared statement.
     *
     * @param pstmt        the pstmt
     * @param conn         the conn
     * @param ca           the ca
     * @param columnValues the column values
     * @throws SQLException the sQL exception
     */
    private void fillInsertedPreparedStatement(PreparedStatement pstmt,
                                               Connection conn, Calculator ca, Object[] columnValues)
            throws SQLException {
        // count is the 0-based position among non-ignored columns, so parameter count+1 matches
        // the placeholder made for the same column: with B ignored among A, B, C, A binds to 1 and
        // C to 2. columnValues is indexed by configuration position and must cover every
        // non-ignored index.
        int count = 0;
        for (int columnIndexInSQL = 0; columnIndexInSQL < getColumnConfigCount(); columnIndexInSQL++) {
            if (isIgnoreColumn(columnIndexInSQL)) {
                continue;
            }
            // Foucs: 设置参数
            DBUtils.applyColumnTypeValue(
                    getDialect(conn),
                    conn,
                    getTable(ca),
                    getColumnName(columnIndexInSQL),
                    pstmt,
                    count + 1,
                    getColumnType(getColumnName(columnIndexInSQL), conn),
                    columnValues[columnIndexInSQL]);
            count++;
        }
    }

    /**
     * Insert.
     *
     * @param conn the conn
     * @throws SQLException the sQL exception
     */
    private int insert(Connection conn, Calculator ca, Object[] columnValues) throws SQLException {
        // Binds the values into the per-connection statement and executes it directly, returning
        // the JDBC update count.
        PreparedStatement pstmt = getStatement(conn, ca, columnValues);
        try {

            return pstmt.executeUpdate();
        } catch (Exception e) {
            // If direct execution throws, the same statement is bound again, added as a batch
            // entry and the batch is executed. The statement is then closed and removed from the
            // cache, and the number of batch results is returned instead of an update count.
            pstmt = getStatement(conn, ca, columnValues);
            pstmt.addBatch();
            int[] result = pstmt.executeBatch();
            pstmt.close();
            pstmtMap.remove(conn);
            return ArrayUtils.getLength(result);
        }
    }

    /**
     * 获得语句
     *
     * @param conn         连接
     * @param ca           上下文
     * @param columnValues 值
     * @return 语句
     * @throws SQLException 异常
     */
    private PreparedStatement getStatement(Connection conn, Calculator ca, Object[] columnValues) throws SQLException {
        // Every parameter is re-bound on each call, so values from a previous submit on the same
        // cached statement are replaced.
        PreparedStatement pstmt = getInsertedPreparedStatement(conn);

        fillInsertedPreparedStatement(pstmt, conn, ca, columnValues);

        return pstmt;
    }

    /**
     * To string.
     *
     * @return String string
     */
    @Override
    public String toString() {
        // Prefixes the parent description with "insert into" and the table.
        return "insert into " + table.toString() + " " + super.toString();
    }

    /**
     * 判断当前不更新
     *
     * @param ca 上下文
     * @return 是否更新
     */
    @Override
    protected boolean isIgnoreUpdate(Calculator ca) {
        // Inserts are never skipped by this check, whatever the Calculator holds.
        return false;
    }
}
