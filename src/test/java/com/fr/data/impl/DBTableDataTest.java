/*
 * Runs `DBTableData` against an in-memory Derby ORDERS table holding (1,a), (2,b), (3,c), created
 * once for the class. The `${minId}` parameter in the query is taken from a calculator namespace
 * or from defaults read out of datasource XML. Tests cover partial reads through `embedify`,
 * spilling rows to a disk cache past a memory limit, how failures are wrapped in
 * `TableDataException`, dialect choice and named connections registered in `DatasourceManager`.
 */
package com.fr.data.impl;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.db.dialect.AbstractDialect;
import com.fr.data.core.db.dialect.DerbyDialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLTools;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DBTableDataTest {

    private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    private static final String URL = "jdbc:derby:memory:dbtabledata";
    /**
     * `${minId}` is filled from the calculator's parameters before the query runs; the ORDER BY ID
     * makes row positions predictable.
     */
    private static final String QUERY = "SELECT NAME FROM ORDERS WHERE ID >= ${minId} ORDER BY ID";

    /**
     * Created once and only read by the tests, so they can share it.
     */
    @BeforeClass
    public static void createTable() throws Exception {
        Connection conn = DriverManager.getConnection(URL + ";create=true");
        Statement st = conn.createStatement();
        st.executeUpdate("CREATE TABLE ORDERS (ID INT, NAME VARCHAR(20))");
        st.executeUpdate("INSERT INTO ORDERS VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        st.close();
        conn.close();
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
     * Returns a calculator holding a single named parameter.
     */
    private static Calculator calculator(String name, Object value) {
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap(name, value)));
        return c;
    }

    @Test
    public void queryWithParameterOnDerby() throws Exception {
        DBTableData td = new DBTableData(DRIVER, URL, "", "", QUERY);
        // minId 2 keeps IDs 2 and 3, so names b then c.
        DataModel model = td.createDataModel(calculator("minId", new Integer(2)));
        assertEquals(1, model.getColumnCount());
        assertEquals("NAME", model.getColumnName(0));
        assertEquals(2, model.getRowCount());
        assertEquals("b", model.getValueAt(0, 0));
        assertEquals("c", model.getValueAt(1, 0));
        model.release();

        // The parameter is reported by name with the value from the calculator, the string "3" as
        // given.
        ParameterProvider[] ps = td.getParameters(calculator("minId", "3"));
        assertEquals(1, ps.length);
        assertEquals("minId", ps[0].getName());
        assertEquals("3", ps[0].getValue());
    }

    @Test
    public void rowsAreReadOnlyAsFarAsAsked() throws Exception {
        DBTableData td = new DBTableData(DRIVER, URL, "", "", QUERY);
        // A limit of 1 copies only the first row, "a"; a limit of 0 copies only the columns.
        EmbeddedTableData firstRow = EmbeddedTableData.embedify(td, calculator("minId", "1"), 1);
        assertEquals(1, firstRow.getRowCount());
        assertEquals("a", firstRow.getValueAt(0, 0));

        EmbeddedTableData columnsOnly = EmbeddedTableData.embedify(td, calculator("minId", "1"), 0);
        assertEquals(0, columnsOnly.getRowCount());
        assertEquals("NAME", columnsOnly.getColumnName(0));
    }

    @Test
    public void rowsPastTheMemoryLimitAreCachedOnDisk() throws Exception {
        DBTableData td = new DBTableData(DRIVER, URL, "", "", QUERY);
        // Three rows exceed the limit of 2, so rows go to a disk-cached model, where row 2 is
        // still readable; with a limit of 5 the model stays in memory.
        td.setMaxMemRowCount(2);
        DataModel model = td.createDataModel(calculator("minId", "1"));
        assertTrue(model instanceof DiskCacheDBDataModel);
        assertEquals(3, model.getRowCount());
        assertEquals("c", model.getValueAt(2, 0));
        model.release();

        td.setMaxMemRowCount(5);
        assertFalse(td.createDataModel(calculator("minId", "1")) instanceof DiskCacheDBDataModel);
    }

    @Test
    public void failuresAreTableDataExceptions() throws Exception {
        try {
            // The query may run as late as `getColumnCount`, so the failure can surface at either
            // call, wrapped with a message starting "Query:".
            new DBTableData(DRIVER, URL, "", "", "SELECT NOPE FROM ORDERS").createDataModel(Calculator.createCalculator()).getColumnCount();
            fail();
        } catch (TableDataException e) {
            assertTrue(e.getMessage().startsWith("Query:"));
        }
        try {
            new DBTableData(null, QUERY).createDataModel(Calculator.createCalculator()).getColumnCount();
            fail();
        } catch (TableDataException e) {
            // A null connection gives this exact message.
            assertEquals("Query:\nThe database connection can not be null", e.getMessage());
        }
        try {
            new DBTableData(new NameDatabaseConnection("none"), QUERY).createDataModel(calculator("minId", "1")).getColumnCount();
            fail();
        } catch (TableDataException e) {
            // The missing-name text must come after the message prefix, so it may not start at
            // index 0.
            assertTrue(e.getMessage().indexOf("No database connection named none") > 0);
        }
    }

    @Test
    public void dialectIsChosenByTheDatabaseProduct() throws Exception {
        Connection conn = DriverManager.getConnection(URL);
        // The dialect is picked from the connection's database product; a null connection gives
        // the plain `AbstractDialect`.
        assertTrue(DialectFactory.generateDialect(conn) instanceof DerbyDialect);
        conn.close();
        assertEquals(AbstractDialect.class, DialectFactory.generateDialect(null).getClass());
    }

    @Test
    public void namedConnectionAndTableDataFromDatasourceSettings() throws Exception {
        // Registers connection "derby" and table data "orders", whose default minId is the integer
        // 3 (t="I"). The empty calculator below therefore yields only row c.
        String xml = "<DatasourceManager>"
                + "<ConnectionMap><Connection name=\"derby\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"" + DRIVER + "\" url=\"" + URL + "\" user=\"\" password=\"\"/>"
                + "</Connection></ConnectionMap>"
                + "<TableDataMap><TableData name=\"orders\" class=\"com.fr.data.impl.DBTableData\">"
                + "<Parameters><Parameter><Attributes name=\"minId\"/><O t=\"I\">3</O></Parameter></Parameters>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>derby</DatabaseName></Connection>"
                + "<Query><![CDATA[" + QUERY + "]]></Query>"
                + "</TableData></TableDataMap></DatasourceManager>";
        DatasourceManager manager = DatasourceManager.getInstance();
        // The settings are read into the shared `DatasourceManager` instance, so the named
        // connection also resolves outside this method.
        XMLTools.readInputStreamXML(manager, new ByteArrayInputStream(xml.getBytes("UTF-8")));

        DataModel model = manager.getTableData("orders").createDataModel(Calculator.createCalculator());
        assertEquals(1, model.getRowCount());
        assertEquals("c", model.getValueAt(0, 0));
        model.release();
        // A `NameDatabaseConnection` looks up "derby" in the manager and reports its driver.
        assertEquals(DRIVER, new NameDatabaseConnection("derby").getDriver());
    }
}
