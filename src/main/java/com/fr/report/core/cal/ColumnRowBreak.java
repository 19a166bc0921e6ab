package com.fr.report.core.cal;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.unit.FU;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Breaks a calculated sheet into parts by its {@link WorkSheetAttr}: broken by rows, the rows are
 * cut into parts of at most maxRowOrColumn rows, and the parts are set side by side, each as wide
 * as the sheet; broken by columns, the columns are cut likewise and the parts set one below
 * another. Rows (columns) that came from the template rows (columns) of the attribute's opposite
 * start and end indexes are repeated at the top (left) of every part; the others are cut. A cell
 * spanning past the end of its part is cut there and goes on at the top of the next part. Each
 * further place of a box is taken by a copy of it with a place of its own.
 */
public class ColumnRowBreak {

    /**
     * Breaks the sheet with no repeated rows (columns).
     */
    public PageRWorkSheet generateNewSheet_old(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr,
                                               SE.Box2DCase boxer2D, SE.Helper helper) {
        // A range of -1 to -1 matches no unit that came from a template row or column at index 0
        // or more.
        return breakSheet(res_report, workSheetAttr, boxer2D, helper, -1, -1);
    }

    /**
     * Breaks the sheet, repeating with every part the rows (columns) that came from the template
     * rows (columns) from the opposite start index to the opposite end index of the attribute.
     */
    public PageRWorkSheet generateNewSheet(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr,
                                           SE.Box2DCase boxer2D, SE.Helper helper, TemplateElementCase elementCase) {
        boolean byRow = helper.getCellHelper() == CellHelper.ROW_LEAD_Helper;
        int templateUnits = byRow ? elementCase.getRowCount() : elementCase.getColumnCount();
        // The end is clipped to the template's last unit: an end of 10 on a 5-row template repeats
        // up to row 4.
        return breakSheet(res_report, workSheetAttr, boxer2D, helper,
                workSheetAttr.getOppoStartIndex(), Math.min(workSheetAttr.getOppoEndIndex(), templateUnits - 1));
    }

    private PageRWorkSheet breakSheet(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr,
                                      SE.Box2DCase boxer2D, SE.Helper helper, int repeatFrom, int repeatTo) {
        int partUnits = workSheetAttr.getMaxRowOrColumn();
        // A part size of 0 or less means no break, and the sheet is returned unchanged.
        if (partUnits <= 0) {
            return res_report;
        }
        CellHelper cellHelper = helper.getCellHelper();
        boolean byRow = cellHelper == CellHelper.ROW_LEAD_Helper;
        int[] oi_units = helper.getBox2DCaseHelper().getOiUnits(boxer2D);
        int unitCount = byRow ? res_report.getRowCount() : res_report.getColumnCount();
        int width = byRow ? res_report.getColumnCount() : res_report.getRowCount();

        // The new place of each unit within a part, and the place among the cut units of each unit
        // that is cut (-1 for a repeated unit).
        int[] place = new int[unitCount];
        int[] cutIndex = new int[unitCount];
        List repeated = new ArrayList();
        List cut = new ArrayList();
        for (int i = 0; i < unitCount; i++) {
            // A unit with no entry in oi_units has no template origin and is always cut.
            if (i < oi_units.length && oi_units[i] >= repeatFrom && oi_units[i] <= repeatTo) {
                place[i] = repeated.size();
                cutIndex[i] = -1;
                repeated.add(new Integer(i));
            } else {
                cutIndex[i] = cut.size();
                cut.add(new Integer(i));
            }
        }
        int repeatCount = repeated.size();
        for (int i = 0; i < unitCount; i++) {
            if (cutIndex[i] >= 0) {
                // Cut units come after the repeated ones and start again in every part. With 2
                // repeated units and parts of 3, cut units 0 to 5 go to places 2, 3, 4, 2, 3, 4.
                place[i] = repeatCount + cutIndex[i] % partUnits;
            }
        }
        // This is the ceiling of cut units over part size: 7 cut units in parts of 3 give 3 parts.
        // With none cut there is still one part.
        int parts = Math.max(1, (cut.size() + partUnits - 1) / partUnits);

        DefaultCellCase cellCase = new DefaultCellCase();
        // Cells are matched by identity, so each cell object is placed once even if the iterator
        // gives it more than once.
        Map met = new IdentityHashMap();
        Iterator it = res_report.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            if (ce == null || met.containsKey(ce)) {
                continue;
            }
            met.put(ce, ce);
            int unit = cellHelper.getIndex(ce);
            int opposite = cellHelper.getOppositeIndex(ce);
            // Cells starting past the last unit are dropped.
            if (unit >= unitCount) {
                continue;
            }
            int span = byRow ? ce.getRowSpan() : ce.getColumnSpan();
            if (cutIndex[unit] < 0) {
                // A repeated cell's span is clipped to the repeat block so it cannot reach into
                // cut units.
                span = Math.min(span, repeatCount - place[unit]);
                for (int k = 0; k < parts; k++) {
                    // A repeated cell is placed in every part, shifted by width per part; the
                    // original takes part 0.
                    nail(cellCase, k == 0 ? ce : copyOf(ce), byRow, place[unit], opposite + k * width, span);
                }
            } else {
                int index = cutIndex[unit];
                // The span is counted in cut units and clipped so it does not run past the last
                // one.
                int remaining = Math.min(span, cut.size() - index);
                for (int k = 0; remaining > 0; k++) {
                    int inPart = index % partUnits;
                    // A piece ends at its part's end. A 4-unit cell starting at place 1 in parts
                    // of 3 puts 2 units here and 2 at the top of the next part.
                    int here = Math.min(remaining, partUnits - inPart);
                    // The part number, index / partUnits, shifts the cell across by whole sheet
                    // widths.
                    nail(cellCase, k == 0 ? ce : copyOf(ce), byRow, repeatCount + inPart, opposite + index / partUnits * width, here);
                    index += here;
                    remaining -= here;
                }
            }
        }

        // The sizes of a part's units are those of the first part's.
        FU[] unitSizes = new FU[repeatCount + Math.min(partUnits, cut.size())];
        for (int i = 0; i < unitCount; i++) {
            // Repeated units have cutIndex -1, so they pass this test and set their sizes too.
            if (cutIndex[i] < partUnits) {
                unitSizes[place[i]] = byRow ? res_report.getRowHeight(i) : res_report.getColumnWidth(i);
            }
        }
        FU[] oppositeSizes = new FU[width];
        for (int c = 0; c < width; c++) {
            oppositeSizes[c] = byRow ? res_report.getColumnWidth(c) : res_report.getRowHeight(c);
        }

        // All sizes were read above, before the cells and sizes are rewritten here.
        res_report.setCellCase(cellCase);
        for (int i = 0; i < unitSizes.length; i++) {
            if (byRow) {
                res_report.setRowHeight(i, unitSizes[i]);
            } else {
                res_report.setColumnWidth(i, unitSizes[i]);
            }
        }
        // The opposite sizes are repeated once for each part laid side by side.
        for (int k = 0; k < parts; k++) {
            for (int c = 0; c < width; c++) {
                if (byRow) {
                    res_report.setColumnWidth(k * width + c, oppositeSizes[c]);
                } else {
                    res_report.setRowHeight(k * width + c, oppositeSizes[c]);
                }
            }
        }
        return res_report;
    }

    /**
     * A copy of the cell with a place of its own.
     */
    private static CellElement copyOf(CellElement ce) {
        try {
            // Each further part needs its own object, since nail sets its place. A BCE is copied
            // with lightClone, and any other cell with clone.
            return (CellElement) (ce instanceof BCE ? ((BCE) ce).lightClone() : ce.clone());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the place and the span along the direction; the span across is kept.
     */
    private static void nail(DefaultCellCase cellCase, CellElement ce, boolean byRow, int unit, int opposite, int span) {
        if (byRow) {
            ce.setRow(unit);
            ce.setColumn(opposite);
            ce.setRowSpan(span);
        } else {
            ce.setColumn(unit);
            ce.setRow(opposite);
            ce.setColumnSpan(span);
        }
        cellCase.add(ce, false);
    }
}
