/*
 * Checks that `ClassTableData` builds its data model from a table-data class named in its
 * settings. The nested `Cities` class serves fixed rows; a class name that cannot be instantiated
 * and the `CustomTableData` class both yield an empty model.
 */
package com.fr.data.impl;

import com.fr.data.AbstractTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;

import static org.junit.Assert.assertEquals;

public class ClassTableDataTest {

    /**
     * Table data given by a class: two columns, three rows.
     */
    public static class Cities extends AbstractTableData {

        /**
         * Row index first, then column: 0 is the city and 1 the country code.
         */
        private static final String[][] ROWS = {{"Paris", "FR"}, {"Rome", "IT"}, {"Oslo", "NO"}};

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int columnIndex) {
            // Any index other than 0 is reported as COUNTRY.
            return columnIndex == 0 ? "CITY" : "COUNTRY";
        }

        public int getRowCount() {
            return ROWS.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return ROWS[rowIndex][columnIndex];
        }
    }

    @Test
    public void classNamedInTheSettingsGivesTheData() throws Exception {
        // `getName` gives the binary name with `$` for the nested class, the form class loading by
        // name expects.
        String xml = "<TableData><ClassTableDataAttr className=\"" + Cities.class.getName() + "\"/></TableData>";
        ClassTableData td = new ClassTableData();
        XMLableReader.createXMLableReader(new StringReader(xml)).readXMLObject(td);

        DataModel model = td.createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getColumnCount());
        assertEquals("COUNTRY", model.getColumnName(1));
        assertEquals(3, model.getRowCount());
        assertEquals("Rome", model.getValueAt(1, 0));
    }

    @Test
    public void aClassThatCannotBeMadeGivesNoData() throws Exception {
        // An unknown class name produces an empty model rather than an exception.
        DataModel model = new ClassTableData("com.fr.NoSuchTableData").createDataModel(Calculator.createCalculator());
        assertEquals(0, model.getColumnCount());
        assertEquals(0, model.getRowCount());
    }

    @Test
    public void customTableDataIsEmpty() throws Exception {
        DataModel model = new ClassTableData(CustomTableData.class.getName()).createDataModel(Calculator.createCalculator());
        assertEquals(0, model.getColumnCount());
        assertEquals(0, model.getRowCount());
    }
}
