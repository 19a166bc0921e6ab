package com.fr.report.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.Iterator;

/**
 * Helpers for calculating the sheets of a report.
 */
public class SheetUtils {

    /**
     * Direction of a cell that expands from top to bottom.
     */
    private static final byte TOP_TO_BOTTOM = 0;
    /**
     * Direction of a cell that expands from left to right.
     */
    private static final byte LEFT_TO_RIGHT = 1;
    /**
     * Direction of a cell that does not expand.
     */
    private static final byte NO_EXPAND = 2;

    private SheetUtils() {
    }

    /**
     * Gives every cell of the element case an expand attribute (not expanding, when it had none)
     * and, where a parent is left to the default, sets that parent: the nearest cell to its left
     * in its row that expands from top to bottom, and the nearest cell above it in its column
     * that expands from left to right; none when there is no such cell.
     */
    public static void calculateDefaultParent(TemplateElementCase elementCase) {
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            TemplateCellElement ce = (TemplateCellElement) it.next();
            CellExpandAttr attr = ce.getCellExpandAttr();
            if (attr == null) {
                attr = new CellExpandAttr();
                // Each cell gets an attribute of its own. A cell not yet given one, or given none,
                // counts as not expanding when it is looked at as a parent.
                attr.setDirection(NO_EXPAND);
                ce.setCellExpandAttr(attr);
            }
            if (attr.isLeftParentDefault()) {
                attr.setLeftParentColumnRow(findParent(elementCase, ce, true));
            }
            if (attr.isUpParentDefault()) {
                attr.setUpParentColumnRow(findParent(elementCase, ce, false));
            }
        }
    }

    private static ColumnRow findParent(TemplateElementCase elementCase, TemplateCellElement ce, boolean left) {
        int column = ce.getColumn();
        int row = ce.getRow();
        while (true) {
            if (left) {
                column--;
            } else {
                row--;
            }
            // Stepping past the first column or row means there is no parent.
            if (column < 0 || row < 0) {
                return null;
            }
            TemplateCellElement parent = elementCase.getTemplateCellElement(column, row);
            // A spanning cell covers positions beside its first one, so it must not be taken as
            // its own parent.
            if (parent == null || parent == ce) {
                continue;
            }
            CellExpandAttr parentAttr = parent.getCellExpandAttr();
            // A left parent must expand top to bottom; an up parent must expand left to right.
            if (parentAttr != null && parentAttr.getDirection() == (left ? TOP_TO_BOTTOM : LEFT_TO_RIGHT)) {
                return ColumnRow.valueOf(parent.getColumn(), parent.getRow());
            }
            // Jumps to the cell's first position so its other positions are not looked at again.
            // Example: searching left from column 5 past a cell covering 2 to 4 lands at 4, jumps
            // to 2, and next checks 1.
            if (left) {
                column = parent.getColumn();
            } else {
                row = parent.getRow();
            }
        }
    }
}
