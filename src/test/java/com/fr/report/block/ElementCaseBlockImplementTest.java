/*
 * Checks ElementCaseBlockImplement as a grid of cells: adding, reading and removing cells, merged
 * cells that cover several positions, and bounds derived from column widths and row heights.
 * newCase supplies a creator for default cells. The second test checks what happens when a new
 * cell overlaps existing ones, with and without overriding.
 */
package com.fr.report.block;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNITConstants;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ElementCaseBlockImplementTest {

    private static ElementCaseBlockImplement newCase() {
        return new ElementCaseBlockImplement(new CellElementCaseCreator() {
            public CellElement createDefaultCellElementCase() {
                return new DefaultTemplateCellElement();
            }
        });
    }

    @Test
    public void holdsCellsAndSizesItsBounds() {
        ElementCaseBlockImplement ec = newCase();
        // A merged cell covering a 2 by 2 block from the origin, so position (1, 1) resolves to
        // it.
        DefaultTemplateCellElement merged = new DefaultTemplateCellElement(0, 0, 2, 2, "merged");
        ec.addCellElement(merged);
        ec.setCellValue(3, 1, "d2");
        assertSame(merged, ec.getCellElement(1, 1));
        assertEquals("d2", ec.getCellValue(3, 1));
        // There are four columns because of the value set at column index 3, and two rows because
        // of the merged block.
        assertEquals(4, ec.getColumnCount());
        assertEquals(2, ec.getRowCount());

        ec.setColumnWidth(3, FU.getInstance(1000));
        // Worked out as three columns at the default width plus the one column set to 1000 FU.
        long width = 3 * UNITConstants.DEFAULT_COL_WIDTH.toFU() + 1000;
        assertEquals(width, ec.getBounds().width.toFU());
        // The height is two rows at the default height.
        assertEquals(2 * UNITConstants.DEFAULT_ROW_HEIGHT.toFU(), ec.getBounds().height.toFU());

        // Removing at any covered position returns the whole merged cell and frees its origin too.
        assertSame(merged, ec.removeCellElement(1, 0));
        assertNull(ec.getCellElement(0, 0));
        Iterator it = ec.cellIterator();
        assertEquals("d2", ((CellElement) it.next()).getValue());
        assertFalse(it.hasNext());
    }

    @Test
    public void addingOverCellsRemovesThemUnlessNotOverriding() {
        ElementCaseBlockImplement ec = newCase();
        ec.addCellElement(new DefaultTemplateCellElement(1, 1, "old"));
        // Added without overriding, so the existing cell is still read at (1, 1).
        ec.addCellElement(new DefaultTemplateCellElement(0, 0, 3, 1, "top"), false);
        assertEquals("old", ec.getCellValue(1, 1));
        // Overlapping the existing cell replaces it, and row 1 then holds only the new cell.
        ec.addCellElement(new DefaultTemplateCellElement(0, 1, 2, 1, "over"));
        assertEquals("over", ec.getCellValue(1, 1));
        Iterator row = ec.getRow(1);
        assertEquals("over", ((CellElement) row.next()).getValue());
        assertFalse(row.hasNext());
    }
}
