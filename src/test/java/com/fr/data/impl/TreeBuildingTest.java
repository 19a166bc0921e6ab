/*
 * Builds two-column ID/PID tables, exposes each one to a Calculator under a single name, and
 * checks the tree that RecursionTableData derives from it. The tree comes either from the parent
 * column or, with -1 as the parent column, from the lengths of the marks. Each id lists positions
 * joined by "-", so "1-2" is the second child of the first root. getValuePath gives each row its
 * chain of marks from the root, padded with null to the deepest level.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TreeBuildingTest {

    /**
     * Each row array is copied into a list as one row, with the mark in column 0 and the parent in
     * column 1.
     */
    private static EmbeddedTableData table(String[][] rows) {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("ID", String.class);
        td.addColumn("PID", String.class);
        for (int i = 0; i < rows.length; i++) {
            td.addRow(new ArrayList(Arrays.asList(rows[i])));
        }
        return td;
    }

    /**
     * The TableDataSource attribute resolves only the given name to the table; any other name gets
     * null.
     */
    private static Calculator calculatorWith(final String name, String[][] rows) {
        final EmbeddedTableData td = table(rows);
        Calculator c = Calculator.createCalculator();
        c.setAttribute(TableDataSource.class, new TableDataSource() {
            public TableData getTableData(String n) {
                return name.equals(n) ? td : null;
            }
        });
        return c;
    }

    @Test
    public void treeFromAParentColumn() throws Exception {
        // children come before their parents; Q is a parent that no row has
        Calculator c = calculatorWith("org", new String[][]{
                {"B", "A"}, {"A", ""}, {"C", "A"}, {"D", "B"}, {"X", "Q"}});
        // Mark column 0, parent column 1. A has an empty parent, so it is root "1"; B and C point
        // at A and become "1-1" and "1-2" in row order; D under B becomes "1-1-1"; X's parent Q
        // matches no row, so X gets no id.
        RecursionDataModel model = (RecursionDataModel) new RecursionTableData("org", 0, 1).createDataModel(c);

        assertEquals(5, model.getRowCount());
        assertEquals("1", model.getId(1));
        assertEquals("1-1", model.getId(0));
        assertEquals("1-2", model.getId(2));
        assertEquals("1-1-1", model.getId(3));
        assertNull(model.getId(4));
        assertEquals("1-1", model.getParentId(3));
        assertNull(model.getParentId(1));
        assertTrue(model.hasChildren(0));
        assertFalse(model.hasChildren(2));

        Object[] paths = model.getValuePath();
        assertArrayEquals(new Object[]{"A", "B", "D"}, (Object[]) paths[3]);
        assertArrayEquals(new Object[]{"A", "C", null}, (Object[]) paths[2]);
        assertArrayEquals(new Object[]{"X", null, null}, (Object[]) paths[4]);
        // The path of B is {"A","B",null}, which has two non-null entries.
        assertEquals(2, RecursionDataModel.getNotNullLength((Object[]) paths[0]));
    }

    @Test
    public void treeFromTheLengthsOfTheMarks() throws Exception {
        Calculator c = calculatorWith("codes", new String[][]{
                {"0101", null}, {"01", null}, {"010101", null}, {"02", null}, {"0201", null}});
        // With -1 as the parent column, parents come from mark lengths: "01" and "02" are roots
        // "1" and "2", "0101" falls under "01" as "1-1", "010101" under "0101" as "1-1-1", and
        // "0201" under "02" as "2-1".
        RecursionDataModel model = (RecursionDataModel) new RecursionTableData("codes", 0, -1).createDataModel(c);
        String[] ids = new String[5];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = model.getId(i);
        }
        assertArrayEquals(new String[]{"1-1", "1", "1-1-1", "2", "2-1"}, ids);

        // the parent has the next shorter length present, whatever the step
        DataModel marks = table(new String[][]{{"1", null}, {"12345", null}, {"123", null}, {"9", null}}).createDataModel(c);
        // The mark lengths are 1, 5, 3 and 1. "12345" takes "123" as its parent although no
        // length-4 mark exists, and "123" takes "1". Both length-1 marks get no parent, since no
        // shorter mark exists.
        AutoParentBuilder builder = new AutoParentBuilder();
        builder.setDataModel(marks);
        builder.setMarkField(0);
        assertNull(builder.getParentId(0));
        assertEquals("123", builder.getParentId(1));
        assertEquals("1", builder.getParentId(2));
        assertNull(builder.getParentId(3));
    }
}
