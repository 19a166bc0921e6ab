/*
 * Checks that FRLogger writes schedule records through a DBRecordManager into an in-memory Derby
 * database, and that logging goes on when that database cannot be reached. recordInto attaches a
 * new manager to the shared logger. The teardown closes the record and drops the database, so each
 * test starts empty. Rows are read back with plain JDBC.
 */
package com.fr.record;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.FRLogger;
import org.junit.After;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The logger's records go to the record tables of an embedded Derby database.
 */
public class DBRecordManagerTest {

    /**
     * The base URL has no create flag; the first test adds one, and the teardown adds drop.
     */
    private static final String URL = "jdbc:derby:memory:records";

    private static DBRecordManager recordInto(String url) {
        DBRecordManager manager = new DBRecordManager(new JDBCDatabaseConnection("org.apache.derby.jdbc.EmbeddedDriver", url, null, null));
        // The logger is shared, so the manager stays attached until closeRecord runs in the
        // teardown.
        FRLogger.getLogger().initRecord(manager);
        return manager;
    }

    @After
    public void dropDatabase() {
        FRLogger.getLogger().closeRecord();
        try {
            DriverManager.getConnection(URL + ";drop=true");
        } catch (SQLException e) {
            // Derby reports a dropped database with an exception
        }
    }

    @Test
    public void scheduleRecordsKeepTypeMessageAndTrace() throws Exception {
        recordInto(URL + ";create=true");
        FRLogger.getLogger().scheduleInfo("nightly", "done");
        // The error entry carries an exception and an extra info string, and each is kept in its
        // own column.
        FRLogger.getLogger().scheduleError("nightly", "failed", new Exception("disk full"), "job 7");

        Connection cn = DriverManager.getConnection(URL);
        // Ordering by id returns the rows in insert order.
        ResultSet rs = cn.createStatement().executeQuery("select tname, type, msg, sinfo, trace from fr_schedulerecord order by id");
        assertTrue(rs.next());
        assertEquals(7, rs.getInt(2));
        assertEquals("done", rs.getString(3));
        // An info record has no trace.
        assertNull(rs.getString(5));
        assertTrue(rs.next());
        assertEquals("nightly", rs.getString(1));
        assertEquals(8, rs.getInt(2));
        assertEquals("failed", rs.getString(3));
        assertEquals("job 7", rs.getString(4));
        // The trace column starts with the exception's string form.
        assertTrue(rs.getString(5).startsWith("java.lang.Exception: disk full"));
        cn.close();

        // The test expects createInsert to return null for these arguments.
        assertNull(ScheduleRecord.getInstance().createInsert("nightly", (short) 7, null, "done", null, null, null));
    }

    @Test
    public void unreachableRecordDatabaseLeavesLoggingWorking() {
        // Without a create flag the in-memory database does not exist, so connecting to it fails.
        DBRecordManager manager = recordInto("jdbc:derby:memory:missing");
        FRLogger.getLogger().error("still logged");
        // The error call returns without throwing, and both the manager and the logger report the
        // record as not OK.
        assertFalse(manager.isOK());
        assertFalse(FRLogger.getLogger().isRecordOK());
    }
}
