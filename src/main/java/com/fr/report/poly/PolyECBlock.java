/*
 * Builds an element case block whose creator makes default template cells, which the template-cell
 * getter casts its cells to.
 */
package com.fr.report.poly;

import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;

/**
 * A block of template cells in a poly report; calculating it gives a {@link ResultECBlock}.
 */
public class PolyECBlock extends ElementCaseBlockImplement implements TemplateElementCase {

    /**
     * Shared by every block: it keeps no state and returns a new cell on each call.
     */
    private static final CellElementCaseCreator TEMPLATE_CELL_CREATOR = new CellElementCaseCreator() {
        public CellElement createDefaultCellElementCase() {
            return new DefaultTemplateCellElement();
        }
    };

    public PolyECBlock() {
        super(TEMPLATE_CELL_CREATOR);
    }

    /**
     * Throws ClassCastException if the cell at the position isn't a template cell; a null cell
     * passes the cast as null.
     */
    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }
}
