/*
 * Checks that the log table data classes read back what the global logger records in a Derby
 * database held only in memory. Before each test a record manager for a fresh database is attached
 * to the logger. After each test recording is closed and the database dropped, so every test
 * starts with empty record tables. The today helper gives the table data their query parameters: a
 * two-hour window around the current time plus any extra names. The tests cover grouping errors by
 * type, quoting a text parameter and trimming a numeric one, and refusing a type that is not a
 * number.
 */
package com.fr.report.log;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordManager;
import com.fr.script.Calculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The log table data read the record tables of the logger's record database, here embedded Derby.
 */
public class LogRecordDBTableDataTest {

    /**
     * The memory subprotocol keeps the database inside the JVM; the same name is used to create
     * it, to connect to it directly and to drop it.
     */
    private static final String URL = "jdbc:derby:memory:logrecords";

    private DBRecordManager manager;

    @Before
    public void recordIntoDerby() {
        // The create=true option is added only here, so the later plain-URL connection reaches the
        // database this manager created.
        manager = new DBRecordManager(new JDBCDatabaseConnection("org.apache.derby.jdbc.EmbeddedDriver", URL + ";create=true", null, null));
        FRLogger.getLogger().initRecord(manager);
    }

    @After
    public void dropDatabase() {
        // Recording is closed before the drop, so the logger no longer writes into a database that
        // is being removed.
        FRLogger.getLogger().closeRecord();
        try {
            // Dropping frees the in-memory database, so the next test's create=true builds a new,
            // empty one.
            DriverManager.getConnection(URL + ";drop=true");
        } catch (SQLException e) {
            // Derby reports a dropped database with an exception
        }
    }

    /**
     * The caller's map is copied, not changed; 3600000 ms is one hour, so rows logged during the
     * test fall between START_TIME and END_TIME.
     */
    private static Calculator today(Map more) {
        long now = System.currentTimeMillis();
        Map map = new HashMap(more);
        map.put("START_TIME", new Timestamp(now - 3600000L));
        map.put("END_TIME", new Timestamp(now + 3600000L));
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(map));
        return c;
    }

    @Test
    public void loggedErrorIsCountedByType() throws Exception {
        // Both errors are logged without a declared type, so both fall into the same type group.
        FRLogger.getLogger().error("boom");
        FRLogger.getLogger().error("boom again");

        DataModel model = new ErrRecordDBTableData().createDataModel(today(new HashMap()));
        // The two errors collapse into one group row whose second column holds the count 2.
        assertEquals(1, model.getRowCount());
        // an error without a declare is of the unknown type 6
        assertEquals(6, ((Number) model.getValueAt(0, 0)).intValue());
        assertEquals(2, ((Number) model.getValueAt(0, 1)).intValue());
    }

    @Test
    public void textParametersAreQuotedAndTypedForTheQuery() throws Exception {
        // The insert below writes straight into fr_ptrecord, which must exist by then, so the
        // manager is called first.
        manager.isOK();
        Connection cn = DriverManager.getConnection(URL);
        Statement st = cn.createStatement();
        // The doubled quote is SQL escaping, so both rows store the template name it's.cpt; only
        // their types differ, 3 and 4.
        st.executeUpdate("insert into fr_ptrecord (id, tname, type, param, logtime) values "
                + "(1, 'it''s.cpt', 3, 'a=1', CURRENT_TIMESTAMP), (2, 'it''s.cpt', 4, 'a=1', CURRENT_TIMESTAMP)");
        st.close();
        cn.close();

        Map map = new HashMap();
        map.put("TNAME", "it's.cpt");
        // The spaces around 3 must be trimmed and the apostrophe in TNAME quoted, or no row
        // matches; only the type-3 row is expected back.
        map.put("TYPE", " 3 ");
        DataModel model = new Prt2RecordDBTableData().createDataModel(today(map));
        assertEquals(1, model.getRowCount());
        assertEquals("a=1", model.getValueAt(0, 0));
        assertEquals(1, ((Number) model.getValueAt(0, 1)).intValue());
    }

    /**
     * The text 3 or 1=1 must fail as a number instead of being placed into the query.
     */
    @Test(expected = NumberFormatException.class)
    public void typeThatIsNoNumberIsRefused() {
        Map map = new HashMap();
        map.put("TYPE", "3 or 1=1");
        new PrtRecordDBTableData().createDataModel(today(map));
    }
}
