package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogger;
import com.fr.general.RecordManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Timer;

/**
 * Stores the logger's error and schedule records in the record tables of a database. It is put
 * to work by FRLogger.initRecord; from then on its database is the one the log table data read.
 */
public class DBRecordManager implements RecordManager {

    /**
     * The timer of the records' scheduled work, which the engine module cancels when it stops;
     * null while no work is scheduled.
     */
    public static Timer DB_RECORD_MANAGER_TIMER = null;

    private com.fr.data.impl.Connection database;

    /**
     * Whether the record tables have been made, or tried, in the database.
     */
    private boolean tablesChecked = false;

    /**
     * Result of the one attempt to make the record tables; it stays false until checkTables has
     * run once.
     */
    private boolean tablesOK = false;

    public DBRecordManager(com.fr.data.impl.Connection database) {
        this.database = database;
    }

    /**
     * The database that the logger records into, or null when its record manager is not one of
     * these.
     */
    public static com.fr.data.impl.Connection getDB() {
        RecordManager manager = FRLogger.getLogger().getRecordManager();
        // A record manager of another kind gives null, so callers must check for it before reading
        // the log tables.
        return manager instanceof DBRecordManager ? ((DBRecordManager) manager).database : null;
    }

    /**
     * Whether the record tables are there; they are made on first use.
     */
    public boolean isOK() {
        checkTables();
        return tablesOK;
    }

    /**
     * Inserts a row into fr_errrecord, timed now.
     *
     * @throws RuntimeException when the row can't be stored
     */
    public void recordErrorInfo(String templateName, short errorType, String sinfo, String msg, String trace, String sqlInfo) {
        Insert insert = new Insert(new Table("fr_errrecord"));
        insert.addColumn("tname", Types.VARCHAR, templateName);
        // The short is boxed for the TINYINT column.
        insert.addColumn("type", Types.TINYINT, new Short(errorType));
        insert.addColumn("sinfo", Types.VARCHAR, sinfo);
        insert.addColumn("msg", Types.VARCHAR, msg);
        insert.addColumn("trace", Types.LONGVARCHAR, trace);
        // logtime is when this method runs, not when the error arose.
        insert.addColumn("logtime", Types.TIMESTAMP, new Date());
        insert.addColumn("sql", Types.VARCHAR, sqlInfo);
        execute(insert);
    }

    /**
     * Inserts a row into fr_schedulerecord, timed now: declareInfo is its message, evlog its trace
     * and ftler its detail message. fr_schedulerecord gets its "sql" column only when the record
     * tables are made again, so sqlInfo is not stored.
     *
     * @throws RuntimeException when the row can't be stored
     */
    public void recordScheduleInfo(String templateName, short errortype, String ftler, String declareInfo,
                                   String evlog, String sinfo, String sqlInfo) {
        execute(ScheduleRecord.getInstance().createInsert(templateName, errortype, sinfo, declareInfo, evlog, new Date(), ftler));
    }

    private void execute(Insert insert) {
        // A failure to make the tables does not stop the insert; the insert then throws on its
        // own.
        checkTables();
        Connection cn = null;
        PreparedStatement ps = null;
        try {
            cn = database.createConnection();
            ps = insert.createPreparedStatement(cn);
            ps.execute();
        } catch (Exception e) {
            // Every failure, including a missing table, reaches the caller unchecked, keeping the
            // cause and its message.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // ps and cn are still null when creating them failed; the statement is closed before
            // its connection.
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(cn);
        }
    }

    /**
     * Makes the record tables and their indexes once. Failures are not logged here, because
     * logging an error records it through this manager; the records then fail on their own.
     */
    private synchronized void checkTables() {
        if (tablesChecked) {
            return;
        }
        // Set before trying, so a failed attempt is never repeated and later records go straight
        // to their insert.
        tablesChecked = true;
        Connection cn = null;
        try {
            cn = database.createConnection();
            RecordTables tables = new RecordTables();
            tables.generatorModuleTables(cn);
            tables.generateIndexs(cn);
            tablesOK = true;
        } catch (Exception e) {
            // Swallowed here; isOK reports the failure.
            tablesOK = false;
        } finally {
            DBUtils.closeConnection(cn);
        }
    }
}
