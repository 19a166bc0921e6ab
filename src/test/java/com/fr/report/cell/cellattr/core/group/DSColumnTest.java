/*
 * Tests how DSColumn turns rows of a data model into groups: it groups, sorts, selects and applies
 * a result formula, can also hand out groups lazily, and writes and reads its attributes as XML.
 * sales gives a five-row model, column makes a DSColumn on data set "ds1", and values joins group
 * values with commas so each result can be checked as one string. write and read wrap writeXML and
 * readXMLObject in a C element, and the round-trip tests use them in both directions.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.Parameter;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.util.function.AverageFunction;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DSColumnTest {

    /**
     * Every row index of the five rows from sales.
     */
    private static final int[] ALL = {0, 1, 2, 3, 4};

    // city, sales: Shanghai 3, Beijing 5, Shanghai 4, Chengdu 1, Beijing 2
    private static DataModel sales() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("city", String.class);
        td.addColumn("sales", Integer.class);
        Object[][] rows = {{"Shanghai", 3}, {"Beijing", 5}, {"Shanghai", 4}, {"Chengdu", 1}, {"Beijing", 2}};
        for (int i = 0; i < rows.length; i++) {
            td.addRow(Arrays.asList(rows[i]));
        }
        // Only the column and row layout matters here, so a fresh calculator is enough.
        return td.createDataModel(Calculator.createCalculator());
    }

    private static DSColumn column(String name) {
        DSColumn ds = new DSColumn();
        // The data model is passed straight to each call, so "ds1" shows up only in toString and
        // the XML.
        ds.setDSName("ds1");
        ds.setColumnName(name);
        return ds;
    }

    private static String values(Group[] groups) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < groups.length; i++) {
            // No separator before the first value, so three groups give "a,b,c".
            sb.append(i == 0 ? "" : ",").append(groups[i].getValue());
        }
        return sb.toString();
    }

    @Test
    public void groupsAreSortedThenSelectedThenTurnedByTheResultFormula() {
        DSColumn ds = column("city");
        // Order 2 sorts the city groups descending: Shanghai, Chengdu, Beijing.
        ds.setOrder(2);
        SelectCount select = new SelectCount();
        // Select type 1 with count 2 keeps the first two sorted groups, which drops Beijing.
        select.setType(1);
        select.setFormulaCount("2");
        ds.setSelectCount(select);
        // $$ is each group's value, so Shanghai becomes "Shanghai!".
        ds.setResult("=$$ + \"!\"");

        // Column 0 is city; each group keeps the indexes of its rows, so Shanghai holds rows 0 and
        // 2.
        Group[] groups = ds.dealwith_condition_group_sort_select_result(sales(), 0, ALL, Calculator.createCalculator());

        assertEquals("Shanghai!,Chengdu!", values(groups));
        assertArrayEquals(new int[]{0, 2}, groups[0].getArray());
        assertArrayEquals(new int[]{3}, groups[1].getArray());
    }

    @Test
    public void selectTypesPickPositionsOfTheSortedGroups() {
        DSColumn ds = column("sales");
        ds.getGrouper();
        ((FunctionGrouper) ds.getGrouper()).setDivideMode(1);
        // With one group per row in divide mode 1, ascending order gives 1, 2, 3, 4, 5.
        ds.setOrder(1);
        SelectCount select = new SelectCount();
        ds.setSelectCount(select);
        Calculator c = Calculator.createCalculator();

        // Type 4 here keeps the second and fourth groups, values 2 and 4.
        select.setType(4);
        assertEquals("2,4", values(ds.dealwith_condition_group_sort_select_result(sales(), 1, ALL, c)));
        select.setType(0);
        // A serial picks groups by one-based position: 2 is taken twice, and 9 lies beyond the
        // five groups and gives nothing.
        select.setSerial("2,9,2");
        assertEquals("2,2", values(ds.dealwith_condition_group_sort_select_result(sales(), 1, ALL, c)));
        // __count__ evaluates to the number of groups, 5, so it picks the last one.
        select.setSerial("=__count__");
        assertEquals("5", values(ds.dealwith_condition_group_sort_select_result(sales(), 1, ALL, c)));
    }

    @Test
    public void groupersFormTheirGroups() {
        Calculator c = Calculator.createCalculator();
        FunctionGrouper neighbours = new FunctionGrouper();
        // Divide mode 2 merges only neighbouring equal values, so a, a, b, a gives a, b, a, and
        // the first group holds rows 0 and 1.
        neighbours.setDivideMode(2);
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("v", String.class);
        String[] v = {"a", "a", "b", "a"};
        for (int i = 0; i < v.length; i++) {
            td.addRow(Arrays.asList(new Object[]{v[i]}));
        }
        Group[] groups = neighbours.group(td.createDataModel(c), 0, new int[]{0, 1, 2, 3}, c);
        assertEquals("a,b,a", values(groups));
        assertArrayEquals(new int[]{0, 1}, groups[0].getArray());

        SummaryGrouper average = new SummaryGrouper();
        average.setFunction(new AverageFunction());
        // Average over the sales column, (3+5+4+1+2)/5 = 3.0, as a single group.
        assertEquals("3.0", values(average.group(sales(), 1, ALL, c)));

        IndexGrouper index = new IndexGrouper();
        index.setIndex(9);
        // With index 9 the five rows give no group at all.
        assertEquals(0, index.group(sales(), 1, ALL, c).length);
    }

    @Test
    public void theLazyIteratorCountsPositionsBeforeTheCondition() {
        DSColumn ds = column("city");
        SelectCount select = new SelectCount();
        // Unsorted, the city groups come in order of first appearance, Shanghai, Beijing, Chengdu;
        // select type 3 keeps the first and third.
        select.setType(3);
        ds.setSelectCount(select);

        // Gives the groups one at a time instead of as a finished array.
        Iterator it = ds.dataIterator(sales(), 0, ALL, Calculator.createCalculator());
        StringBuffer sb = new StringBuffer();
        while (it.hasNext()) {
            sb.append(((Group) it.next()).getValue()).append(';');
        }
        assertEquals("Shanghai;Chengdu;", sb.toString());
    }

    @Test
    public void attributesSurviveAnXMLRoundTrip() {
        DSColumn ds = column("sales");
        SummaryGrouper grouper = new SummaryGrouper();
        grouper.setFunction(new AverageFunction());
        ds.setGrouper(grouper);
        ds.setOrder(1);
        ds.setReselect(true);
        ds.setSortFormula("sales * 2");
        ds.setResult("=$$");
        ds.setParameters(new Parameter[]{new Parameter("area", "east")});
        SelectCount select = new SelectCount();
        select.setType(2);
        select.setFormulaCount("3");
        ds.setSelectCount(select);

        DSColumn read = read(write(ds));

        assertEquals(ds.toString(), read.toString());
        // The text shows the data set, the reselect flag as (R), the summary function and the
        // column.
        assertEquals("ds1.(R)AVERAGE(sales)", read.toString());
        // Writing the read copy gives the same XML, so no attribute is lost or changed on reading.
        assertEquals(write(ds), write(read));
        assertTrue(read.isAttrNotEmpty());
        // A column with only a data set and a column name has no extra attributes.
        assertFalse(column("city").isAttrNotEmpty());
    }

    @Test
    public void anOldDottedNameGivesTheDataSetAndTheColumn() {
        // An old file stores both names in dsName; the reader splits them at the dot.
        DSColumn ds = read("<C><Attributes dsName=\"sales.city\"/></C>");
        assertEquals("sales", ds.getDSName());
        assertEquals("city", ds.getColumnName());
        // "#2" is a one-based column number, so it resolves to index 1, the sales column.
        assertEquals(1, TableDataColumn.createColumn("#2").getColumnIndex(sales(), null));
        // A name not in the model resolves to Integer.MIN_VALUE rather than throwing.
        assertEquals(Integer.MIN_VALUE, TableDataColumn.createColumn("area").getColumnIndex(sales(), null));
    }

    private static String write(DSColumn ds) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The C element gives the XML a root for read to open.
        writer.startTAG("C");
        ds.writeXML(writer);
        // Closes the C element before the writer is flushed into the string.
        writer.end();
        writer.flush();
        return out.toString();
    }

    private static DSColumn read(String xml) {
        DSColumn ds = new DSColumn();
        XMLableReader.createXMLableReader(new StringReader(xml)).readXMLObject(ds);
        return ds;
    }
}
