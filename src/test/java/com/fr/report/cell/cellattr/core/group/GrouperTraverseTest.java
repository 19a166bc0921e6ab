/*
 * Checks that one pass over a query's result set fills two groupers at once. A table is created
 * and filled in an in-memory Derby database over plain JDBC, and the data model runs a select on
 * it. iterateResultSet4Group pairs each listed column index with the grouper at the same position
 * and returns one GroupColumnMap per column. Those maps are read back for the city groups and for
 * the average kept under each city. The @After method drops the database so each run starts from
 * an empty one.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.MemCachedDBDataModel;
import com.fr.data.util.function.AverageFunction;
import org.junit.After;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The groupers as a query's rows are walked once, the way a sheet is pre-calculated.
 */
public class GrouperTraverseTest {

    private static final String URL = "jdbc:derby:memory:groupers";

    @After
    public void dropDatabase() {
        try {
            // Appending drop=true removes the in-memory database; without it the table from the
            // last run would still exist and create table would fail.
            DriverManager.getConnection(URL + ";drop=true");
        } catch (SQLException e) {
            // Derby reports a dropped database with an exception
        }
    }

    @Test
    public void citiesGroupAndTheirSalesAverageUnderEachCity() throws Exception {
        // create=true makes Derby build the in-memory database on the first connect.
        Connection cn = DriverManager.getConnection(URL + ";create=true");
        Statement st = cn.createStatement();
        st.executeUpdate("create table sales (city varchar(20), amount int)");
        st.executeUpdate("insert into sales values ('Shanghai', 3), ('Beijing', 5), ('Shanghai', 4)");
        st.close();
        // The JDBC connection is closed before the data model opens its own through the embedded
        // driver and the same URL.
        cn.close();
        MemCachedDBDataModel model = new MemCachedDBDataModel(
                new JDBCDatabaseConnection("org.apache.derby.jdbc.EmbeddedDriver", URL, null, null),
                "select city, amount from sales");
        SummaryGrouper average = new SummaryGrouper();
        average.setFunction(new AverageFunction());

        // Columns 0 and 1 of the select go to the groupers at the same index: city to the
        // FunctionGrouper, amount to the averaging SummaryGrouper.
        Object[] columns = model.iterateResultSet4Group(new int[]{0, 1}, -1,
                new Grouper[]{new FunctionGrouper(), average});

        List cities = ((GroupColumnMap) columns[0]).get("").getG();
        assertEquals(2, cities.size());
        assertEquals("Shanghai", ((Group) cities.get(0)).getValue());
        // Shanghai is on rows 0 and 2 of the result, so its group keeps those row indexes.
        assertArrayEquals(new int[]{0, 2}, ((Group) cities.get(0)).getArray().toArray());
        // The second column's map is keyed by the city value its rows fall under.
        GroupList shanghai = ((GroupColumnMap) columns[1]).get("Shanghai");
        // Shanghai's amounts 3 and 4 average to (3 + 4) / 2 = 3.5.
        assertEquals(new Double(3.5), ((Group) shanghai.getG().get(0)).getValue());
    }
}
