/*
 * Builds small embedded tables in memory and checks what comes back through the data model,
 * through an XML write and read, and through a cell update. writeAndRead wraps the table's XML in
 * a TableData element and reads it into a fresh instance. The round-trip tests therefore compare
 * values that were parsed back from text, not the objects they built.
 */
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class EmbeddedTableDataTest {

    /**
     * Writes td inside a TableData start tag, closes that tag with end() and flushes before
     * reading, because the reader parses the finished string; the copy starts from an empty
     * EmbeddedTableData.
     */
    private static EmbeddedTableData writeAndRead(EmbeddedTableData td) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("TableData");
        td.writeXML(writer);
        writer.end();
        writer.flush();
        EmbeddedTableData read = new EmbeddedTableData();
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        return read;
    }

    @Test
    public void embeddedDataAndItsXmlRoundTrip() throws Exception {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("ID", Integer.class);
        td.addColumn("NAME", String.class);
        td.addColumn("DAY", Date.class);
        td.addColumn("PRICE", Double.class);
        td.addRow(new ArrayList(Arrays.asList(new Object[]{new Integer(1), "tab\there\nline", new Date(1400000000000L), new Double(2.5)})));
        // This row has three cells for four columns, so PRICE is missing in the second row.
        td.addRow(new ArrayList(Arrays.asList(new Object[]{new Integer(2), "plain", new Date(1400000000000L)})));

        DataModel model = td.createDataModel(Calculator.createCalculator());
        assertEquals(4, model.getColumnCount());
        assertEquals(2, model.getRowCount());
        assertEquals("tab\there\nline", model.getValueAt(0, 1));
        // The missing PRICE cell of the short second row reads as a Double zero through the data
        // model, not as null.
        assertEquals(new Double(0), model.getValueAt(1, 3));

        EmbeddedTableData read = writeAndRead(td);
        // Equality covers the whole table, including the tab and newline inside the first NAME
        // cell and the short second row.
        assertEquals(td, read);
        assertEquals(Date.class, read.getColumnClass(2));
        assertEquals(new Date(1400000000000L), read.getValueAt(0, 2));
    }

    @Test
    public void nullCellsComeBackAsColumnDefaults() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("ID", Integer.class);
        td.addColumn("NAME", String.class);
        td.addRow(new ArrayList(Arrays.asList(new Object[]{null, null})));

        EmbeddedTableData read = writeAndRead(td);
        // After writing and reading, a null Integer cell comes back as 0 and a null String cell as
        // an empty string.
        assertEquals(new Integer(0), read.getValueAt(0, 0));
        assertEquals("", read.getValueAt(0, 1));
    }

    @Test
    public void settingANullCellReplacesItAndLeavesLaterCellsInPlace() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("ID", Integer.class);
        td.addColumn("NAME", String.class);
        td.addRow(new ArrayList(Arrays.asList(new Object[]{null, "b"})));

        // Setting the null first cell must replace it in place; the NAME cell must still read "b"
        // afterwards, so no cell has shifted.
        td.setValueAt(new Integer(1), 0, 0);
        assertEquals(new Integer(1), td.getValueAt(0, 0));
        assertEquals("b", td.getValueAt(0, 1));
    }
}
