/*
 * Tests a stored-procedure table data against an in-memory Derby database. A class-level setup
 * creates a table of three orders and registers a Java procedure whose body is ordersFrom in this
 * class, so Derby calls back into the test class. The procedure helper builds a StoreProcedure
 * aimed at that database, with one input and one output parameter. The tests check the models it
 * produces, that a failing call yields none, that a cached model takes over embedded data, and
 * that writing and reading XML gives an equal object.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class StoreProcedureTest {

    private static final String URL = "jdbc:derby:memory:storeproc";

    @BeforeClass
    public static void createProcedure() throws Exception {
        Connection conn = DriverManager.getConnection(URL + ";create=true");
        Statement st = conn.createStatement();
        st.executeUpdate("CREATE TABLE ORDERS (ID INT, NAME VARCHAR(20))");
        st.executeUpdate("INSERT INTO ORDERS VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        // The EXTERNAL NAME binds the procedure to ordersFrom below, so that method must stay
        // public and static and keep this shape: the OUT TOTAL maps to the int[] and the one
        // dynamic result set maps to the ResultSet[].
        st.executeUpdate("CREATE PROCEDURE ORDERS_FROM(IN MIN_ID INT, OUT TOTAL INT) PARAMETER STYLE JAVA"
                + " READS SQL DATA DYNAMIC RESULT SETS 1 LANGUAGE JAVA"
                + " EXTERNAL NAME '" + StoreProcedureTest.class.getName() + ".ordersFrom'");
        st.close();
        conn.close();
    }

    @AfterClass
    public static void dropDatabase() {
        try {
            // Dropping discards the in-memory database; Derby signals a successful drop by
            // throwing, hence the empty catch.
            DriverManager.getConnection(URL + ";drop=true");
        } catch (SQLException e) {
            // Derby reports a dropped database with an exception
        }
    }

    /**
     * The procedure: the orders from an id on, and how many there are in all.
     */
    public static void ordersFrom(int minId, int[] total, ResultSet[] orders) throws SQLException {
        // jdbc:default:connection is the connection of the calling statement, so these queries run
        // inside the caller's session.
        Connection conn = DriverManager.getConnection("jdbc:default:connection");
        ResultSet count = conn.createStatement().executeQuery("SELECT COUNT(*) FROM ORDERS");
        count.next();
        // TOTAL counts every order, 3 here, whatever minId is.
        total[0] = count.getInt(1);
        PreparedStatement ps = conn.prepareStatement("SELECT ID, NAME FROM ORDERS WHERE ID >= ? ORDER BY ID");
        ps.setInt(1, minId);
        // The result set is left open because Derby hands it to the caller as the procedure's
        // dynamic result; closing it or ps here would lose the rows.
        orders[0] = ps.executeQuery();
    }

    private static StoreProcedure procedure(String name) {
        StoreProcedure sp = new StoreProcedure();
        // The embedded database needs no credentials, so user and password are empty.
        sp.setDatabaseConnection(new JDBCDatabaseConnection("org.apache.derby.jdbc.EmbeddedDriver", URL, "", ""));
        sp.setQuery(name);
        sp.setParameters(new StoreProcedureParameter[]{
                new StoreProcedureParameter("minId", "1", 2147483646, Types.INTEGER),
                new StoreProcedureParameter("total", 2147483645, Types.INTEGER)});
        return sp;
    }

    @Test
    public void procedureOnDerbyGivesItsResultSetAndOutParameter() throws Exception {
        Calculator c = Calculator.createCalculator();
        // The pushed name space gives minId the value 2, so the procedure returns ids 2 and 3: two
        // rows, with "b" first.
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("minId", new Integer(2))));
        StoreProcedure sp = procedure("APP.ORDERS_FROM");

        // One model comes from the result set, named "Table", and one from the output parameter,
        // which is also looked up below by the name sp_total.
        ProcedureDataModel[] models = sp.creatDataModel(c);
        assertEquals(2, models.length);
        assertEquals("Table", models[0].getName());
        // Columns count from 0, so index 1 is NAME after ID.
        assertEquals("NAME", models[0].getColumnName(1));
        assertEquals(2, models[0].getRowCount());
        assertEquals("b", models[0].getValueAt(0, 1));
        // The output parameter holds 3, the count of all orders, not the two rows returned.
        assertEquals(new Integer(3), sp.getProcedureDataModel(c, "sp_total").getValueAt(0, 0));
    }

    @Test
    public void aFailingCallGivesNoResults() {
        // The procedure does not exist, so the call fails and gives an empty array rather than an
        // exception.
        assertEquals(0, procedure("NO_SUCH_PROC").creatDataModel(Calculator.createCalculator()).length);
    }

    @Test
    public void aCachedModelReadsTheCellsOfEmbeddedDataItTookOver() throws Exception {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("ID", Integer.class);
        td.addColumn("NAME", String.class);
        td.addRow(new ArrayList(Arrays.asList(new Object[]{new Integer(1), "a"})));
        // The model starts with no rows and no columns; trans2Self then fills it from td.
        MemCachedProcedureDataModel model = new MemCachedProcedureDataModel(new ArrayList(), new String[0], "Table");

        model.trans2Self(td);
        assertEquals(1, model.getRowCount());
        assertEquals("a", model.getValueAt(0, 1));
    }

    @Test
    public void xmlRoundTrip() throws Exception {
        StoreProcedure sp = procedure("APP.ORDERS_FROM");
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // writeXML writes only the element's content, so the test opens the enclosing TableData
        // element that the reader expects as its root.
        writer.startTAG("TableData");
        sp.writeXML(writer);
        writer.end();
        writer.flush();

        StoreProcedure read = new StoreProcedure();
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        assertEquals(sp, read);
    }
}
