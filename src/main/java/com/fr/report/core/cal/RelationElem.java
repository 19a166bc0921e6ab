package com.fr.report.core.cal;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;

/**
 * A cell of a calculated book, with the index of its sheet, as an end of a formula relation.
 */
public class RelationElem {

    private int sheetIndex;
    private CellElement cell;

    public RelationElem(int sheetIndex, CellElement cell) {
        this.sheetIndex = sheetIndex;
        this.cell = cell;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public CellElement getCell() {
        return cell;
    }

    public boolean equals(Object obj) {
        // The sheet index must match and the cells must be equal by ComparatorUtils.equals;
        // FormulaRelation's sets drop repeats by this.
        return obj instanceof RelationElem && ((RelationElem) obj).sheetIndex == sheetIndex
                && ComparatorUtils.equals(((RelationElem) obj).cell, cell);
    }

    public int hashCode() {
        // A null cell hashes as 0, so two relations to a null cell in one sheet land alike.
        return sheetIndex * 31 + (cell == null ? 0 : cell.hashCode());
    }

    public String toString() {
        return sheetIndex + ":" + cell;
    }
}
