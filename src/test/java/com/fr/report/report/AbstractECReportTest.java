/*
 * Checks how row insertion and removal on a worksheet move cells, merged spans, row heights and
 * formula references. The sheet helper puts the given cells into a cell case and sets it on a new
 * PageRWorkSheet; with no cells it yields an empty sheet.
 */
package com.fr.report.report;

import com.fr.base.Formula;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.unit.FU;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AbstractECReportTest {

    private static PageRWorkSheet sheet(DefaultTemplateCellElement... cells) {
        DefaultCellCase cellCase = new DefaultCellCase();
        for (DefaultTemplateCellElement cell : cells) {
            cellCase.add(cell, true);
        }
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.setCellCase(cellCase);
        return sheet;
    }

    @Test
    public void insertRowMovesCellsSpansHeightsAndFormulaReferences() {
        // The merged cell spans rows 0 and 1, so inserting at row 1 lands inside it.
        DefaultTemplateCellElement merged = new DefaultTemplateCellElement(0, 0, 1, 2, "merged");
        DefaultTemplateCellElement formula = new DefaultTemplateCellElement(1, 2,
                new Formula("=SUM(A1:A2)+$B$2+LEN(\"A2\")+TOTAL2"));
        PageRWorkSheet sheet = sheet(merged, formula);
        sheet.setRowHeight(1, FU.getInstance(100));

        // Worked example: the merged span grows from 2 to 3, the formula cell goes from row 2 to
        // row 3, A2 and the absolute $B$2 become A3 and $B$3, while the string "A2" and the name
        // TOTAL2 stay, and row 1's height of 100 moves to row 2.
        sheet.insertRow(1);

        assertEquals(3, merged.getRowSpan());
        assertEquals(3, formula.getRow());
        assertEquals(formula, sheet.getCellElement(1, 3));
        assertEquals("=SUM(A1:A3)+$B$3+LEN(\"A2\")+TOTAL2", ((Formula) formula.getValue()).getContent());
        assertEquals(100, sheet.getRowHeight(2).toFU());
    }

    @Test
    public void removeRowDropsItsCellsAndMovesTheRest() {
        DefaultTemplateCellElement onRow = new DefaultTemplateCellElement(0, 1, "gone");
        DefaultTemplateCellElement below = new DefaultTemplateCellElement(0, 3, new Formula("=A4*2"));
        PageRWorkSheet sheet = sheet(onRow, below);

        // The row-1 cell is dropped and the row-3 cell moves up to row 2, so its reference A4
        // becomes A3.
        sheet.removeRow(1);

        assertNull(sheet.getCellElement(0, 1));
        assertEquals(below, sheet.getCellElement(0, 2));
        assertEquals("=A3*2", ((Formula) below.getValue()).getContent());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void resultSheetRefusesToMakeCells() {
        // A sheet with no cells is enough; making any cell is expected to throw.
        sheet().setCellValue(0, 0, "x");
    }
}
