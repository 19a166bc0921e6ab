package com.fr.report.core.cal;

import com.fr.general.ComparatorUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;

/**
 * The name space a sheet executer adds once its cells are expanded, while it makes the result
 * cells (their hyperlinks, highlights, presents, headers and footers): a cell's place ("&amp;A1")
 * is that of the box of the cell that is a parent of the current box; the page numbers stay as
 * they are written, to be given on each page when the report is painted.
 */
public class Tool4ExecutedNameSpace extends AbstractNameSpace {

    private static final String PAGE_NUMBER = "$$page_number";
    private static final String TOTAL_PAGE_NUMBER = "$$totalPage_number";

    private SE se;

    public Tool4ExecutedNameSpace(SE se) {
        this.se = se;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (var instanceof CRAddress) {
            // The place comes from the box of the cell that is a parent of the current box.
            return se.resolveCRAddress((CRAddress) var);
        } else if (ComparatorUtils.equals(PAGE_NUMBER, var) || ComparatorUtils.equals(TOTAL_PAGE_NUMBER, var)) {
            // The name itself is returned, so the text stays in the result and the page number is
            // given at paint time.
            return var;
        }
        // Anything else is left to the other name spaces.
        return null;
    }
}
