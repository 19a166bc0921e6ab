/*
 * Runs `DerbyDialect` against an in-memory Derby database that is created before each test and
 * dropped after it. The ORDERS table is declared through the dialect's own `table2SQL` and
 * `columnType2SQL`, then filled with three rows. Tests check schema and table listing, per-column
 * metadata maps, count SQL, limit result sets, column information and the validation query against
 * that live database.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dialect's SQL and listings run against an embedded Derby database.
 */
public class DerbyDialectTest {

    private final DerbyDialect dialect = new DerbyDialect();
    /**
     * Schema REPORTS, table ORDERS; `table2SQL` turns this into the name used in CREATE TABLE.
     */
    private final Table orders = new Table("REPORTS", "ORDERS");
    private Connection conn;


    @Before
    public void createOrdersTable() throws SQLException {
        // `create=true` makes the named in-memory database if absent; dropping it in `@After`
        // gives each test a fresh copy.
        conn = DriverManager.getConnection("jdbc:derby:memory:dialect;create=true");
        Statement st = conn.createStatement();
        // BIT is mapped by the dialect; the metadata test expects PAID to come back as VARCHAR of
        // size 5, which is why the inserts bind strings.
        st.execute("CREATE TABLE " + dialect.table2SQL(orders) + " (ID " + dialect.columnType2SQL(Types.INTEGER, null)
                + " PRIMARY KEY, PAID " + dialect.columnType2SQL(Types.BIT, null) + ")");
        st.close();
        PreparedStatement ps = conn.prepareStatement("INSERT INTO REPORTS.ORDERS VALUES (?, ?)");
        for (int id = 1; id <= 3; id++) {
            ps.setInt(1, id);
            // Only ID 2 is paid ("true"); IDs 1 and 3 are "false".
            ps.setString(2, id == 2 ? "true" : "false");
            ps.executeUpdate();
        }
        ps.close();
    }

    @After
    public void dropDatabase() throws SQLException {
        conn.close();
        try {
            DriverManager.getConnection("jdbc:derby:memory:dialect;drop=true");
        } catch (SQLException dropped) {
            // Derby reports a successful drop as an exception
        }
    }

    @Test
    public void createdTableIsListedWithItsSchemaAndColumns() throws Exception {
        assertTrue(Arrays.asList(dialect.getSchemas(conn)).contains("REPORTS"));

        TableProcedure[] tables = dialect.getTableProcedure(conn, "REPORTS", false);
        assertEquals(1, tables.length);
        assertEquals("REPORTS", tables[0].getSchema());
        assertEquals("ORDERS", tables[0].getName());
        assertEquals("TABLE", tables[0].getType());

        // Yields one map per column in table order, with keys such as `column_name`, `column_key`,
        // `column_type` and `column_size`; `column_key` is true only for the primary-key ID.
        List fields = dialect.getTableFieldsInfor(conn, "ORDERS", "REPORTS", null);
        Map id = (Map) fields.get(0);
        Map paid = (Map) fields.get(1);
        assertEquals("ID", id.get("column_name"));
        assertEquals(Boolean.TRUE, id.get("column_key"));
        assertEquals(Boolean.FALSE, paid.get("column_key"));
        assertEquals(new Integer(Types.VARCHAR), paid.get("column_type"));
        assertEquals(new Integer(5), paid.get("column_size"));
    }

    @Test
    public void countLimitAndColumnQueriesRunOnDerby() throws Exception {
        Statement st = conn.createStatement();
        // `getCountSql` wraps the query so it yields a single count row; the two unpaid orders
        // give 2.
        ResultSet count = st.executeQuery(dialect.getCountSql("SELECT * FROM REPORTS.ORDERS WHERE PAID = 'false'"));
        count.next();
        assertEquals(2, count.getInt(1));
        st.close();

        com.fr.data.impl.Connection database = new com.fr.data.impl.JDBCDatabaseConnection();
        // A statement from the dialect is needed for `createLimitResultSet`, which returns a
        // result set already placed on the row with ID 2, so no `next()` call precedes the reads.
        Statement scroll = dialect.createLimitUseStatement(conn);
        ResultSet rs = dialect.createLimitResultSet(database, conn, scroll, null, "REPORTS", "ORDERS", null, 2);
        assertEquals(2, rs.getInt("ID"));
        assertEquals("true", rs.getString("PAID"));

        // Column information is taken from the open result set, so `scroll` is closed only
        // afterwards.
        ColumnInformation[] columns = dialect.getColumnInformation(conn, rs, null, null, null);
        assertEquals("ID", columns[0].getColumnName());
        assertEquals(Types.INTEGER, columns[0].getColumnType());
        scroll.close();

        st = conn.createStatement();
        // The validation query must return at least one row on Derby.
        assertTrue(st.executeQuery(dialect.defaultValidationQuery(conn)).next());
        st.close();
    }

    /**
     * A null connection makes the listing throw instead of returning an empty array.
     */
    @Test(expected = Exception.class)
    public void listingWithoutConnectionFails() throws Exception {
        dialect.getTableProcedure(null, "REPORTS", false);
    }
}
