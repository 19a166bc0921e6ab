package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * The name space of the condition of a cell reference, as "C1{A1 = $A1}": while the condition is
 * calculated for each box of the reference, a plain reference is seen from that box, and a cell
 * written as a parameter ("$A1") gives the boxes of the cell seen from where the reference was
 * written, by the locations of the parent boxes taken there; a parameter that names no cell of the
 * sheet is left to the other name spaces.
 */
public class HiConNameSpace extends AbstractNameSpace {

    private Map columnrow_index_map;
    private SE se;

    /**
     * @param columnrow_index_map the index of the current box of each parent cell, where the
     *                            reference was written
     */
    public HiConNameSpace(Map columnrow_index_map, SE se) {
        this.columnrow_index_map = columnrow_index_map;
        this.se = se;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Only a name given as a string, such as "A1", can name a cell here.
        if (!(var instanceof String)) {
            return null;
        }
        ColumnRow columnRow = ColumnRow.valueOf((String) var);
        // A name that is no cell reference, or whose place has no template cell, gives null, so
        // the later name spaces may resolve it.
        if (columnRow == null || se.getElementCase().getTemplateCellElement(columnRow.column, columnRow.row) == null) {
            return null;
        }
        // Resolved from the parent box indexes taken where the reference was written, not from the
        // box being tested.
        return se.resolveColumnRow(columnRow, columnrow_index_map);
    }
}
