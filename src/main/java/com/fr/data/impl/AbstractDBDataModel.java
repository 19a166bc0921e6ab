/*
 * Base data model that runs one SQL query or stored procedure against a configured connection and
 * reads its rows. The first call that needs columns opens the connection, statement and result
 * set, and records column information. iterateResultSet then pushes each row's values to a
 * listener, while iterateResultSet4Group builds per-column group maps keyed by the values of
 * earlier columns. Both walks close the connection when they finish, so a later walk opens it
 * again. Shared models register themselves, and tryDestroy releases resources only when none
 * remain; a row count is taken separately through a count query on its own connection.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.MSSQLDialect;
import com.fr.data.core.db.dialect.MySQLDialect;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.file.CustomConfigManager;
import com.fr.general.DateUtils;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.TableDataException;
import com.fr.performance.PerformanceManager;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Description: 数据库的抽象类
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {
    /**
     * SharedDBDataModel instances currently using this model. It is changed and checked only while
     * holding this object's lock.
     */
    protected Set registedDBTableData = new HashSet();
    protected Connection database;
    protected String sql;
    /**
     * Connection, statement and result set are opened together by
     * initConnectionAndResultAndCheckInColumns and closed and cleared together by
     * releaseConnection. A non-null connection means the query is open.
     */
    protected transient java.sql.Connection connection;
    protected transient Statement statement;
    protected transient ResultSet resultSet;
    /**
     * Set to true after a full walk of the result set, and back to false by release.
     */
    private transient boolean isCheckRowOver = false;
    /**
     * Filled on the first open and kept across later reconnections, because the open step only
     * fills it while it is null.
     */
    protected transient ColumnInformation[] columnInformations = null;
    /**
     * Set on the first open of a plain query, by shortcutGetRowCount when still null, and always
     * by iterateResultSet4Group. Stored-procedure opens leave it unchanged.
     */
    protected transient Dialect dialect = null;
    //行数缓存, -1 表示尚未计算
    protected transient int shortcutRowCount = -1;
    /**
     * (row & 255) == 0 holds every 256 rows, and iterateResultSet then reports an estimated 255 *
     * columnCount * 65 bytes. With 10 columns that is 165750 per report.
     */
    private static final int rowCountMask = 255;

    protected AbstractDBDataModel() {
        this(null, null);
    }

    protected AbstractDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
        // Runs in the constructor, so sql is converted once before any query uses it.
        dealSQLCharset();
    }

    // 按数据连接配置的编码转换sql
    private void dealSQLCharset() {
        if (database == null || sql == null) {
            return;
        }
        if (StringUtils.isNotBlank(database.getOriginalCharsetName())
                && StringUtils.isNotBlank(database.getNewCharsetName())) {
            try {
                // Encodes the text with the new charset and decodes those bytes as the original
                // one. Both names must be non-blank. An unsupported name leaves sql unchanged
                // after logging.
                sql = new String(sql.getBytes(database.getNewCharsetName()), database.getOriginalCharsetName());
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Uses the same lock as tryDestroy, so a registration cannot happen between its emptiness
     * check and the release.
     */
    public final void register(SharedDBDataModel resultSet) {
        synchronized (this) {
            registedDBTableData.add(resultSet);
        }
    }

    public final void unRegister(SharedDBDataModel resultSet) {
        synchronized (this) {
            registedDBTableData.remove(resultSet);
        }
    }

    /**
     * Opens the query on first use to learn the columns, so a failed connection or query surfaces
     * here as TableDataException.
     */
    public int getColumnCount() throws TableDataException {
        if (columnInformations == null) {
            initConnectionAndResultAndCheckInColumns();
        }
        return columnInformations.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        if (columnInformations == null) {
            initConnectionAndResultAndCheckInColumns();
        }
        // columnIndex is zero-based here, unlike the one-based JDBC index used when reading
        // values.
        return columnInformations[columnIndex].getColumnName();
    }

    /**
     * 遍历结果集, 每行的数据交由监听者处理
     * @param listener 结果集迭代监听者
     * @throws Exception 迭代结果集出错
     */
    protected void iterateResultSet (IterateResultSetListener listener) throws Exception{

        System.nanoTime();
        // The listener is initialised before the connection opens, so it is set up even if opening
        // then fails.
        listener.init(); //统一初始化

        // 创建连接和结果集
        this.initConnectionAndResultAndCheckInColumns();
        Dialect dialect = this.dialect;
        // Unless the setting says to read the dialect again, or no dialect was set, the dialect is
        // rebuilt from the live connection. The handlers below come from that local dialect.
        if (!CustomConfigManager.getInstance().isReadDialectAgain() || dialect == null) {
            dialect = DialectFactory.generateDialect(connection);
        }

        // The connection is already open at this point, so this only reads the cached column
        // count.
        final int columnCount = this.getColumnCount();
        final String oriCharsetName = database.getOriginalCharsetName();
        final String newCharsetName = database.getNewCharsetName();

        //取字段列的类型
        final int[] column_type_array = new int[columnCount];
        // Type handlers are looked up once per column here rather than once per cell.
        final SQLTypeHandler[] type_handler_array = new SQLTypeHandler[columnCount];
        for(int i = 0; i < columnCount; i++) {
            int columnType = columnInformations[i].getColumnType();
            column_type_array[i] = columnType;
            type_handler_array[i] = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType));
        }

        // 判断是否需要做编码转换
        boolean needCharsetChange = oriCharsetName != null && oriCharsetName.length() > 0;

        // nextTime and dataTime add up the nanoseconds spent in resultSet.next() and in building
        // row values. They are handed to the performance recorder after the loop.
        int row = 0;
        long nextTime = 0, dataTime = 0;

        while (true) {
            long nextBegin = System.nanoTime();
            if (!resultSet.next()) {
                break;
            }
            nextTime += System.nanoTime() - nextBegin;
            row++;
            // When the listener declines a row, its values are not read, but the row still counts
            // toward the memory check.
            if (listener.beforeGetValuesbyRowIndex(columnCount)) {
                long buildDataBegin = System.nanoTime();
                for (int i = 0; i < columnCount; i++) {
                    try {
                        // Cells are read with the one-based index i + 1. A SQLException on one
                        // cell is reported for that column and the rest of the row is still read;
                        // any other exception leaves the method.
                        listener.afterGetValueByColumnRowIndex(getResultObject(i + 1, row, column_type_array[i], type_handler_array[i], dialect, oriCharsetName, newCharsetName, needCharsetChange), i);
                    } catch (SQLException sqle) {
                        listener.exceptionOnGetValueByColumnRowIndex(i);
                    }
                }
                // checkLastAndBreak ends the walk normally, so the timing records, afterIterator
                // and release below still run.
                if (listener.checkLastAndBreak()) {
                    break;
                }
                // A true result returns at once, skipping the timing records, afterIterator, the
                // row-over flag and the connection release below.
                if (listener.afterGetValuesByRowIndex()) {
                    return;
                }
                dataTime += System.nanoTime() - buildDataBegin;
            }
            if ((row & rowCountMask) == 0) {
                PerformanceManager.getRuntimeMonitor().addMemoryAndCheck(rowCountMask * columnCount * 65);
            }

        }
        PerformanceManager.getRecorder().addTransferTime(nextTime);
        PerformanceManager.getRecorder().addBuildDataTime(dataTime);
        listener.afterIterator();

        // Marks the rows as fully read, then closes the connection so the next access reopens it.
        this.setCheckRowOverState(true);
        this.releaseConnection();
        FRLogManager.declareSQLEnd(getSQLInfo());

    }

    /**
     * If getRowCount throws, the text built up to that point is returned without the row count.
     */
    private String getSQLInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("[").append(" sql : ").append(sql).append(" ;").append(" rowcount : ")
                    .append(getRowCount()).append(" ;").append(" time : ").append(DateUtils.DATETIMEFORMAT2.format(new Date())).append(" ;").append("]");
        } catch (TableDataException e) {

        }
        return sb.toString();
    }

    private  Object getResultObject(int col, int row, int column_type, SQLTypeHandler type_handler, Dialect dialect, String oriCharsetName, String newCharsetName,  boolean needCharsetChange) throws Exception{

            return DataCoreUtils.getResultSetObject(resultSet, column_type, col, oriCharsetName, newCharsetName, dialect, type_handler, needCharsetChange);

    }

    /**
     * True only for Oracle BLOB columns and MySQL LONGVARBINARY columns.
     */
    private boolean delayLoadData(int column_type, Dialect dialect){
        return column_type == Types.BLOB && dialect instanceof OracleDialect ||
                column_type == Types.LONGVARBINARY && dialect instanceof MySQLDialect;

    }

    /**
     * 分组时遍历结果集.
     */
    public Object[] iterateResultSet4Group(int[] column_index_array, int function_group_end, Grouper[] grouper_array) throws Exception {
        // Walks every row and feeds each selected column's value to its grouper, keyed by
        // parent_value, which concatenates earlier values in the row. A value is appended only
        // while i <= function_group_end, or always when that is -1. For row values A, B, C with
        // function_group_end 0, the second and third columns are both keyed by A; with -1 they are
        // keyed by A and AB.
        this.initConnectionAndResultAndCheckInColumns();
        // Unlike iterateResultSet, this always rebuilds the dialect from the live connection and
        // stores it in the field, which getColumnTypeAndHandler then reads.
        Dialect dialect = this.dialect = DialectFactory.generateDialect(connection);
        int columnCount = column_index_array.length;
        String oriCharsetName = this.database.getOriginalCharsetName();
        String newCharsetName = this.database.getNewCharsetName();

        final Object[] groupArray = new Object[columnCount];
        //缓存上一行值，这样在传递的列再次用到的时候，
        //就不需要再次取resultSet了
        Object[] cacheRowValueArray = new Object[columnCount];

        SQLTypeHandler[] hander_array = new SQLTypeHandler[columnCount];
        int[] colum_type_array = new int[columnCount];
        //取字段列的类型和处理器
        getColumnTypeAndHandler(hander_array, colum_type_array, column_index_array, groupArray, columnCount);
        int rowCount = 0;
        boolean needCharsetChange = oriCharsetName != null && oriCharsetName.length() > 0;

        //遍历resultSet
        while (resultSet.next()) {
            rowCount++;
            String parent_value = "";
            for (int i = 0; i < columnCount; i++) {
                Object value = null;
                try {
                    value = DataCoreUtils.getResultSetObject(resultSet, colum_type_array[i], column_index_array[i] + 1, oriCharsetName, newCharsetName, dialect, hander_array[i], needCharsetChange);
                } catch (SQLException e) {
                    // On a failed read, falls back to the cached value of the first selected
                    // column with the same source index. For selections [3, 5, 3], a failure at
                    // the third position reuses this row's value from the first. A failure at the
                    // first position reuses the previous row's value, or null on the first row.
                    for (int j = 0; j < column_index_array.length; j++) {
                        if (column_index_array[i] == column_index_array[j]) {
                            value = cacheRowValueArray[j];
                            break;
                        }
                    }
                }
                //保存本列这行的值，
                //以防将来有列需要这个值
                cacheRowValueArray[i] = value;
                dealGroupMode(rowCount, i, groupArray, value, parent_value, grouper_array[i]);
                //function_group_end==-1代表分组到结尾.
                if ((function_group_end == -1) || (i <= function_group_end)) {
                    // A null value is appended as the text null by string concatenation.
                    parent_value = parent_value + value;
                }
            }
        }

        // Resources are released before the post-pass, which works only on the collected maps.
        this.setCheckRowOverState(true);
        this.releaseConnection();
        calculateAfterGet(function_group_end, columnCount, groupArray, grouper_array);
        FRLogManager.declareSQLEnd(getSQLInfo());
        return groupArray;
    }

    /**
     * Every slot of groupArray gets a fresh GroupColumnMap. Types come from columnInformations at
     * each column's source index, not at its position in the selection.
     */
    private void getColumnTypeAndHandler(SQLTypeHandler[] hander_array, int[] colum_type_array, int[] column_index_array, Object[] groupArray, int columnCount) {
        for(int i = 0;i < columnCount;i++) {
            groupArray[i] = new GroupColumnMap();
            int columnType = columnInformations[column_index_array[i]].getColumnType();
            colum_type_array[i] = columnType;
            // Uses the field dialect, which iterateResultSet4Group sets to the dialect it reads
            // values with.
            hander_array[i] = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType));

        }
    }

    //只针对遍历过程中分组属性和grouper属性一一对应的算法而言
    private void calculateAfterGet(int function_group_end, int columnCount, Object[] groupArray, Grouper[] grouper_array) {
        // Calls cal_after_traverse_result on every group list of each column from
        // function_group_end on, or from column 0 when it is -1. With function_group_end 2 and
        // five columns, columns 2, 3 and 4 are finished.
        function_group_end = function_group_end == -1 ? 0 : function_group_end;
        for (int i = function_group_end; i < columnCount; i++) {
            GroupColumnMap gm = (GroupColumnMap)groupArray[i];
            Grouper gr = grouper_array[i];
            Iterator it;
            for(it = gm.getIterator(); it.hasNext(); ) {
                Map.Entry en = (Map.Entry)it.next();
                GroupList gl = (GroupList)en.getValue();
                gr.cal_after_traverse_result(gl);
            }
        }
    }

    /**
     * Gets the group list for parentValue or starts one, lets the grouper add value tv with this
     * row number, then stores the list back so a new one is kept.
     */
    private static void dealGroupMode(int rowCount, int columnIndex, Object[] o, Object tv, Object parentValue, Grouper grouper) {
        GroupColumnMap cc_gcm = (GroupColumnMap)o[columnIndex];
        if (cc_gcm == null) {
            cc_gcm = new GroupColumnMap();
        }
        GroupList gl = cc_gcm.get(parentValue);
        if (gl == null) {
            gl = new GroupList();
        }
        grouper.cal_when_traverse_result(gl, tv, rowCount);
        cc_gcm.put(parentValue, gl);
    }

    /**
     * Called at the end of a successful open while still under the lock, so subclasses can set up
     * their row state for the new result set.
     */
    protected abstract void initRowValueStatus();

    protected void initConnectionAndResultAndCheckInColumns() throws TableDataException {
        // Checked without the lock first, then again under it, so only one connection is opened.
        if (connection != null) {
            return;
        }

        synchronized (this) {
            if (connection != null) {
                return;
            }
            try {
                if (database == null) {
                    throw new TableDataException(Inter.getLocText("Utils-Connection_can_not_be_null"));
                }

                try {
                    connection = database.createConnection();
                } catch (Exception e) {
                    throw e;
                }


                if (connection == null) {
                    throw new TableDataException(Inter.getLocText("Utils-Can_not_create_connection") + ":" + database.toString());
                }

                // Stored procedures go through DBUtils and take column info from the result set
                // metadata; this path does not set the dialect.
                String oriCharsetName = database.getOriginalCharsetName();
                String newCharsetName = database.getNewCharsetName();
                if (DBUtils.isProcedure(this.sql)) {
                    //执行存储过程
                    Object[] statementAndResultSet = DBUtils.remoteProcedureCall(connection, this.sql);
                    statement = (Statement) statementAndResultSet[0];
                    resultSet = (ResultSet) statementAndResultSet[1];

                    //获取列的一些信息
                    if (columnInformations == null) {
                        columnInformations = DBUtils.checkInColumnInformationByMetaData(resultSet.getMetaData(), oriCharsetName, newCharsetName);
                    }

                } else {
                    if (dialect == null) {
                        this.dialect = DialectFactory.generateDialect(connection);
                    }

                    // SQL Server 使用 CallableStatement 执行查询
                    if (dialect instanceof MSSQLDialect) {
                        this.statement = connection.prepareCall(this.sql);
                        this.resultSet = ((CallableStatement) statement).executeQuery();
                    } else {
                        this.statement = connection.createStatement();
                        // A fetch size is set only when the dialect gives a positive one;
                        // otherwise the driver default stays.
                        if (dialect.getFetchSize() > 0) {
                            this.statement.setFetchSize(dialect.getFetchSize());
                        }
                        this.resultSet = statement.executeQuery(this.sql);
                    }

                    //对列的类型解析
                    if (columnInformations == null) {
                        columnInformations = dialect.getColumnInformation(connection, resultSet, this.sql, oriCharsetName, newCharsetName);
                    }
                }
            } catch (Exception sqlE) {
                // Any failure closes whatever was opened so far, ignoring errors from closing. It
                // is then rethrown as TableDataException with the query error text.
                try {
                    this.releaseConnection();
                } catch (Exception exp) {
                    // Do nothing
                }
                throw new TableDataException("Query:\n" + sqlE.getMessage(), sqlE);
            }
            // Reached only after a successful open.
            this.initRowValueStatus();
        }
    }

    /**
     * 通过 count 语句取行数, 结果会缓存下来.<br>
     * 此方法出错也不会抛出异常, 而是返回 Integer.MIN_VALUE<br>
     *
     * @return 返回行数, 出错时为 Integer.MIN_VALUE
     */
    protected int shortcutGetRowCount() {
        // Uses its own connection so the open result set is not disturbed. Integer.MIN_VALUE is
        // cached on failure like a real count, so a failed count is not retried.
        if(shortcutRowCount==-1){
            java.sql.Connection conn = null;
            try{
                //使用新的Connection取行数
                conn = database.createConnection();
                if (dialect == null) {
                    this.dialect = DialectFactory.generateDialect(conn);
                }

                String countSql = dialect.getCountSql(sql);
                Statement s = conn.createStatement();
                ResultSet r = s.executeQuery(countSql);
                // Reads only the first row of the count query's result.
                r.next();
                shortcutRowCount = r.getInt(1);
                r.close();
                s.close();
            } catch (Exception e) {
                shortcutRowCount = Integer.MIN_VALUE;
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        FRLogger.getLogger().error(e.getMessage(),e);
                    }
                }
            }
        }
        return shortcutRowCount;
    }

    public final void tryDestroy() throws SQLException {
        synchronized (this) {
            if (registedDBTableData.isEmpty()) {
                release();
            }
        }
    }

    public void release() throws SQLException {
        synchronized (this) {
            this.releaseConnection();
            // After release the rows count as unread until the next full walk.
            this.setCheckRowOverState(false);
        }
    }

    protected  void releaseConnection() throws SQLException {
        synchronized (this) {
            // With no open connection this does nothing, so a second call has no effect.
            if (connection != null) {
                // 按结果集、语句、连接的顺序关闭
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }

                connection.close();
                // Clearing the fields lets initConnectionAndResultAndCheckInColumns open a new
                // connection on the next access.
                connection = null;
                statement = null;
                resultSet = null;
            }
        }
    }

    /**
     * 对象销毁前，释放connection.
     */
    @Override
    public void finalize() throws Throwable {
        // Releases the connection and resets the row-over flag when the object is finalized.
        synchronized (this) {
            super.finalize();
            this.release();
        }
    }

    public boolean isCheckRowOver() {
        return this.isCheckRowOver;
    }

    protected void setCheckRowOverState(boolean isCheckRowOver) {
        this.isCheckRowOver = isCheckRowOver;
    }

}
