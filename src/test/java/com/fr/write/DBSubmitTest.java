/*
 * Commits DBManipulation configs straight to an in-memory Derby database through
 * DBCommitWrapper.commit2db, with no server and no report involved. A connection named shop is
 * registered in the DatasourceManager singleton once before all tests, and each commit takes its
 * parameter values from a Calculator built by calculator. Results are checked by reading rows back
 * with query. The tests use distinct ids so rows left by one test do not meet another's checks.
 * The last test writes a config to XML, reads it back and writes it again to compare the text.
 */
package com.fr.write;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.config.IntelliDMLConfig;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DBSubmitTest {

    /**
     * In-memory Derby database. ;create=true is appended to make it and ;drop=true to remove it.
     */
    private static final String URL = "jdbc:derby:memory:dbsubmit";

    @BeforeClass
    public static void createDatabase() throws Exception {
        Connection conn = DriverManager.getConnection(URL + ";create=true");
        Statement st = conn.createStatement();
        st.executeUpdate("CREATE TABLE ORDERS (ID INT PRIMARY KEY, NAME VARCHAR(20), AMOUNT INT)");
        // ORDER_LOG's key ORDER_ID allows one log row per order, which the rollback test relies
        // on.
        st.executeUpdate("CREATE TABLE ORDER_LOG (ORDER_ID INT PRIMARY KEY, NOTE VARCHAR(20))");
        st.close();
        conn.close();
        String xml = "<DatasourceManager><ConnectionMap><Connection name=\"shop\" class=\""
                + JDBCDatabaseConnection.class.getName() + "\"><JDBCDatabaseAttr driver=\"org.apache.derby.jdbc.EmbeddedDriver\" url=\""
                + URL + "\"/></Connection></ConnectionMap></DatasourceManager>";
        // Registers the connection name shop against the Derby URL for every DBManipulation below.
        XMLTools.readInputStreamXML(DatasourceManager.getInstance(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @AfterClass
    public static void dropDatabase() {
        try {
            DriverManager.getConnection(URL + ";drop=true");
        } catch (SQLException e) {
            // Derby reports a dropped database with an exception
        }
    }

    /**
     * The map's keys become the parameters id and qty, read as Parameter values and as $id and
     * $qty in formulas.
     */
    private static Calculator calculator(Object id, Object qty) {
        Map map = new HashMap();
        map.put("id", id);
        map.put("qty", qty);
        Calculator ca = Calculator.createCalculator();
        ca.pushNameSpace(ParameterMapNameSpace.create(map));
        return ca;
    }

    /**
     * Joins each row's columns with commas and ends the row with a semicolon, so the row 10, pen,
     * 8 gives "10,pen,8;". A SQL NULL prints as null, and no rows give an empty string.
     */
    private static String query(String sql) throws SQLException {
        Connection conn = DriverManager.getConnection(URL);
        try {
            ResultSet rs = conn.createStatement().executeQuery(sql);
            StringBuffer sb = new StringBuffer();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(i > 1 ? "," : "").append(rs.getObject(i));
                }
                sb.append(';');
            }
            return sb.toString();
        } finally {
            conn.close();
        }
    }

    private static DBManipulation manipulation(String dbName, DMLConfig config) {
        DBManipulation dbm = new DBManipulation();
        dbm.setDBName(dbName);
        dbm.setDmlConfig(config);
        return dbm;
    }

    /**
     * Inserts into ORDERS: the id from a parameter, a fixed name, the amount from a formula; then
     * a job that logs the new order in ORDER_LOG with the inserted ID.
     */
    private static DBManipulation orderWithLog() {
        // With id 10 and qty 4, the order row becomes ID 10, NAME pen, AMOUNT 4*2 = 8.
        InsertConfig order = new InsertConfig();
        order.setTable(new Table("APP", "ORDERS"));
        order.setCondition(new ListCondition());
        order.addColumnConfig(new ColumnConfig("ID", new Parameter("id"), true, false));
        order.addColumnConfig(new ColumnConfig("NAME", "pen", false, false));
        order.addColumnConfig(new ColumnConfig("AMOUNT", new Formula("=$qty*2"), false, false));

        InsertConfig log = new InsertConfig();
        log.setTable(new Table("APP", "ORDER_LOG"));
        log.setCondition(new ListCondition());
        // =$ID reads the ID value of the order being inserted, so the log row gets the same key as
        // its order.
        log.addColumnConfig(new ColumnConfig("ORDER_ID", new Formula("=$ID"), true, false));
        log.addColumnConfig(new ColumnConfig("NOTE", "added", false, false));
        DMLConfigJob job = new DMLConfigJob();
        job.setDBManipulation(manipulation("shop", log));
        // The log job is attached to the order config and runs as part of the same commit.
        order.addSubmitJob(new NameSubmitJob("log", job));
        return manipulation("shop", order);
    }

    @Test
    public void insertCommitsValuesOfParametersAndFormulasAndRunsJobs() throws Exception {
        DBCommitWrapper.commit2db(calculator(new Integer(10), new Integer(4)), orderWithLog());
        assertEquals("10,pen,8;", query("SELECT * FROM ORDERS WHERE ID = 10"));
        assertEquals("10,added;", query("SELECT * FROM ORDER_LOG WHERE ORDER_ID = 10"));
    }

    @Test
    public void insertWithoutAConditionCommitsItsRow() throws Exception {
        InsertConfig order = new InsertConfig();
        order.setTable(new Table("APP", "ORDERS"));
        order.addColumnConfig(new ColumnConfig("ID", new Parameter("id"), true, false));
        order.addColumnConfig(new ColumnConfig("NAME", "pen", false, false));
        // qty is null and AMOUNT has no column config, so the inserted row has no amount and reads
        // back as 50,pen,null.
        DBCommitWrapper.commit2db(calculator(new Integer(50), null), manipulation("shop", order));
        assertEquals("50,pen,null;", query("SELECT * FROM ORDERS WHERE ID = 50"));
    }

    @Test
    public void failingJobRollsBackTheWholeSubmission() throws Exception {
        // The first commit leaves an order and its log row. Deleting only the order means the next
        // identical commit inserts the order without trouble but then hits ORDER_LOG's key with
        // the log row.
        DBCommitWrapper.commit2db(calculator(new Integer(20), new Integer(1)), orderWithLog());
        Connection conn = DriverManager.getConnection(URL);
        conn.createStatement().executeUpdate("DELETE FROM ORDERS WHERE ID = 20");
        conn.close();
        try {
            // the order inserts again, its log entry collides with the one kept
            DBCommitWrapper.commit2db(calculator(new Integer(20), new Integer(1)), orderWithLog());
            fail();
        } catch (WriteException e) {
            // Order 20 must be absent after the failure, which shows the order insert was undone
            // together with the failed job.
            assertEquals("", query("SELECT * FROM ORDERS WHERE ID = 20"));
        }
    }

    @Test
    public void missingConnectionRaisesWriteException() {
        try {
            // No connection is registered as nosuch, and the WriteException message must name it.
            DBCommitWrapper.commit2db(calculator(new Integer(30), new Integer(1)), manipulation("nosuch", new InsertConfig()));
            fail();
        } catch (WriteException e) {
            assertTrue(e.getMessage().indexOf("nosuch") >= 0);
        }
    }

    @Test
    public void keyedConfigFromOldXmlUpdatesOrInserts() throws Exception {
        Connection conn = DriverManager.getConnection(URL);
        conn.createStatement().executeUpdate("INSERT INTO ORDERS VALUES (40, 'old', 5)");
        conn.close();
        // The older XML form gives the data source, schema and table as attributes and lists
        // Column elements with isKey. Reading it must produce an IntelliDMLConfig.
        String xml = "<DBManipulation><Attributes dsName=\"shop\" name=\"upd\" schemaName=\"APP\" tableName=\"ORDERS\"/>"
                + "<Column name=\"ID\" isKey=\"true\"><Parameter><Attributes name=\"id\"/></Parameter></Column>"
                + "<Column name=\"NAME\"><O t=\"S\">renamed</O></Column></DBManipulation>";
        DBManipulation dbm = new DBManipulation();
        XMLTools.readInputStreamXML(dbm, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertTrue(dbm.getDmlConfig() instanceof IntelliDMLConfig);

        // Row 40 exists, so its NAME is updated and AMOUNT stays 5. Row 41 does not, so it is
        // inserted with NAME only and AMOUNT left null.
        DBCommitWrapper.commit2db(calculator(new Integer(40), null), dbm);
        DBCommitWrapper.commit2db(calculator(new Integer(41), null), dbm);
        assertEquals("40,renamed,5;41,renamed,null;", query("SELECT * FROM ORDERS WHERE ID IN (40, 41) ORDER BY ID"));
    }

    @Test
    public void xmlRoundTrip() throws Exception {
        DBManipulation dbm = orderWithLog();
        dbm.setName("orders");
        InsertConfig config = (InsertConfig) dbm.getDmlConfig();
        // A column taken from cell B3 and the update-selected flag are added, so the round trip
        // covers more attributes than orderWithLog sets.
        config.addColumnConfig(new ColumnConfig("NOTE", ColumnRow.valueOf(1, 2), false, true));
        config.setUpdateSelected(true);

        String xml = toXML(dbm);
        DBManipulation read = new DBManipulation();
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // Writing what was read must give the same XML text as writing the original, and the
        // connection name and toString must survive as well.
        assertEquals(xml, toXML(read));
        assertEquals("shop", read.getDBName());
        assertEquals(dbm.toString(), read.toString());
    }

    private static String toXML(DBManipulation dbm) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The root tag DBManipulation wraps the config's own XML, the same root the old-XML test
        // feeds to the reader.
        writer.startTAG("DBManipulation");
        dbm.writeXML(writer);
        writer.end();
        writer.flush();
        return out.toString();
    }
}
