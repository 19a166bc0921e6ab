/*
 * Defines the log tables for execute, export, print, error and schedule records and the indexes on
 * them. initTableObjectList registers the five table definitions. It then uses one non-auto-commit
 * connection to add a sql VARCHAR(2047) column to any existing table that lacks one.
 * generateIndexs builds the index statements and runs each on the caller's connection, passing
 * over indexes that already exist. The schedule table's name and index columns come from
 * ScheduleRecord's constants.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.tableObject.TableObject;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class RecordTables extends AbstractModuleTables {

    /**
     * Index statements filled by initIndexList; generateIndexs skips blank entries.
     */
    private List indexList = new ArrayList();

    /**
     * 初始化表对象列表
     */
    protected void initTableObjectList() {
        tableObjectList.add(new FR_EXECUTERECORD());
        tableObjectList.add(new FR_EXPORTRECORD());
        tableObjectList.add(new FR_PRINTRECORD());
        tableObjectList.add(new FR_ERRORRECORD());
        tableObjectList.add(new FR_SCHEDULERECORD());
        // Must run after the list is filled, because addNewColumnToTable walks tableObjectList;
        // called earlier, it would check no tables.
        addNewColumnToTable();
    }

    /**
     * 增加SQL字段
     */
    private void addNewColumnToTable() {
        Connection cn = null;
        try {
            cn = DBRecordManager.getDB().createConnection();
            // addColumnsToTable commits or rolls back each column change by itself, so one failing
            // table does not undo another.
            cn.setAutoCommit(false); //这些操作不要自动 commit
            Dialect dialect = DialectFactory.generateDialect(cn);

            int len = tableObjectList.size();
            for (int i = 0; i < len; i++) {
                Table table = ((TableObject)tableObjectList.get(i)).getTable();
                // findColumnInTable and AddColumn both need a Table, so objects that return none
                // are passed over.
                if (table == null) {
                    continue;
                }
                // If the table cannot be queried, findColumnInTable reports false and the add is
                // still tried; a failing add is rolled back without notice.
                if (!findColumnInTable("sql", cn, table)) {
                    Column column = new Column("sql", Types.VARCHAR, new ColumnSize(2047));
                    this.addColumnsToTable(column, cn, table, dialect);
                }
            }
        } catch (Exception e) {
            // Failures to connect or to read the dialect are only logged, so registering the
            // tables still completes.
            FRContext.getLogger().error(e.getMessage());
        } finally {
            DBUtils.closeConnection(cn);
        }
    }

    protected void initIndexList() {
        this.indexList.add(this.createNTRecordIndexSQL("fr_exerecord"));
        this.indexList.add(this.createNTRecordIndexSQL("fr_exprecord"));
        this.indexList.add(this.createNTRecordIndexSQL("fr_ptrecord"));
        this.indexList.add(this.createErrIndexSQL());
        this.indexList.add(this.createScheduleIndexSQL());

    }

    /**
     * Runs one add-column statement and commits it. On any failure it rolls back and swallows the
     * error, so the caller cannot tell whether the column was added.
     */
    private void addColumnsToTable(Column column, Connection cn, Table table, Dialect dialect) {
        PreparedStatement ps = null;

        try {
            AddColumn addColumn = new AddColumn(table, column, dialect);
            ps = addColumn.createPreparedStatement(cn);
            ps.execute();
            cn.commit();
        } catch (Exception e) {
            if (cn != null) {
                try {
                    cn.rollback();
                } catch (SQLException e1) {

                }
            }
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {

            }
        }
    }

    /**
     * 判断是否包含新增字段
     * 
     * @param columnName 要查询的字段名称
     * @return 存在返回 true，否则返回false
     */
    private boolean findColumnInTable(String columnName, Connection cn, Table table) {
        // Finds the column in the result-set metadata of a select over the table. Names are
        // compared without regard to case, so SQL and sql both match. Any SQL error counts as not
        // found.
        Select select = new Select(table, DialectFactory.generateDialect(cn));
        PreparedStatement ps = null;

        try {
            ps = select.createPreparedStatement(cn);
        } catch (SQLException e) {
            // 只要有异常就表示没有字段，不用在这层抛出来。
            return false;
        }

        try {
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            int columnCount = md.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                if (columnName.equalsIgnoreCase(md.getColumnName(i))) {
                    return true;
                }
            }

            return false;
        } catch (SQLException e) {
            // DON'T LOG
            try {
                ps.close();
            } catch (SQLException e1) {
            }
            return false;
        }
    }

    /**
     * Builds the index list and runs each statement with its own commit, so indexes already made
     * stay when a later one fails. An error whose message contains already exists is taken as an
     * index made earlier and is not logged; other errors are logged and the loop goes on.
     */
    public void generateIndexs(Connection con) {
        initIndexList();
        PreparedStatement ps = null;
        int len = indexList.size();
        for (int i = 0; i < len; i++) {
            try {
                String sql = (String)indexList.get(i);
                if (StringUtils.isBlank(sql)) {
                    continue;
                }
                ps = con.prepareStatement(sql);
                ps.execute();
                con.commit();
                FRLogger.getLogger().info("Index has been created successfully!");
                ps.close();
            } catch (Throwable e) {
                if (e.getMessage().indexOf("already exists") == -1) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                    try {
                        ps.close();
                    } catch (SQLException se) {

                    }
                }
            }
        }
    }

    /**
     * Column layout of the print table: like NTTRECORD but without the time and sql columns, which
     * addNewColumnToTable later fills in for sql.
     */
    private abstract class NTRECORD extends AbstractTableObject {
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, false, true);
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("param", Types.VARCHAR, new ColumnSize(2047));
            addColumn("ip", Types.VARCHAR, new ColumnSize(255));
            addColumn("username", Types.VARCHAR, new ColumnSize(255));
            addColumn("userrole", Types.VARCHAR, new ColumnSize(255));
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }
    }

    /**
     * Column layout shared by the execute and export tables, with the time and sql columns
     * included from the start.
     */
    private abstract class NTTRECORD extends AbstractTableObject {
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, false, true);
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("param", Types.VARCHAR, new ColumnSize(2047));
            addColumn("ip", Types.VARCHAR, new ColumnSize(255));
            addColumn("username", Types.VARCHAR, new ColumnSize(255));
            addColumn("userrole", Types.VARCHAR, new ColumnSize(255));
            addColumn("time", Types.INTEGER, new ColumnSize(20));
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
            addColumn("sql", Types.VARCHAR, new ColumnSize(2047));
        }
    }

    private class FR_EXECUTERECORD extends NTTRECORD {
        public Table getTable() {
            return new Table("fr_exerecord");
        }
    }

    /**
     * Example: for fr_exerecord this yields create index fr_exerecord_index on
     * fr_exerecord(logtime asc, type asc).
     */
    private String createNTRecordIndexSQL(String tableName) {
        StringBuffer sb = new StringBuffer("create index ");
        sb.append(tableName).append("_index on ");
        sb.append(tableName).append("(");
        sb.append("logtime").append(" asc, ");
        sb.append("type").append(" asc)");
        return sb.toString();
    }

    /**
     * Same index form as createNTRecordIndexSQL, fixed to fr_errrecord.
     */
    private String createErrIndexSQL() {
        StringBuffer sb = new StringBuffer("create index ");
        sb.append("fr_errrecord").append("_index on ");
        sb.append("fr_errrecord").append("(");
        sb.append("logtime").append(" asc, ");
        sb.append("type").append(" asc)");
        return sb.toString();
    }

    /**
     * Takes the table and column names from ScheduleRecord, so the index follows any rename made
     * there.
     */
    private String createScheduleIndexSQL() {
        StringBuffer sb = new StringBuffer("create index ");
        sb.append(ScheduleRecord.TABLE_NAME).append("_index on ");
        sb.append(ScheduleRecord.TABLE_NAME).append("(");
        sb.append(ScheduleRecord.LOGTIME_COLUMNNAME).append(" asc, ");
        sb.append(ScheduleRecord.TYPE_COLUMNNAME).append(" asc)");
        return sb.toString();
    }

    private class FR_EXPORTRECORD extends NTTRECORD {
        public Table getTable() {
            return new Table("fr_exprecord");
        }
    }

    private class FR_PRINTRECORD extends NTRECORD {
        public Table getTable() {
            return new Table("fr_ptrecord");
        }
    }

    /**
     * Defines sql itself, so addNewColumnToTable finds it on a newly created error table.
     */
    private class FR_ERRORRECORD extends AbstractTableObject {

        public Table getTable() {
            return new Table("fr_errrecord");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            addColumn("sinfo", Types.VARCHAR, new ColumnSize(2047));
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("msg", Types.VARCHAR, new ColumnSize(1023));
            addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
            addColumn("sql", Types.VARCHAR, new ColumnSize(2047));
        }
    }

    /**
     * Columns match the constants ScheduleRecord inserts into and leave out sql, which
     * addNewColumnToTable adds.
     */
    private class FR_SCHEDULERECORD extends AbstractTableObject {
        public Table getTable() {
            return new Table(ScheduleRecord.TABLE_NAME);
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            addColumn("sinfo", Types.VARCHAR, new ColumnSize(2047));
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("msg", Types.VARCHAR, new ColumnSize(1023));
            addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
            addColumn("detailmsg", Types.VARCHAR, new ColumnSize(1023));
        }
    }
}
