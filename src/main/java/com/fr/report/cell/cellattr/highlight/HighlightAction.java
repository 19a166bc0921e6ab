package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * What a highlight does to a cell whose condition holds.
 */
public interface HighlightAction extends XMLable {

    /**
     * Changes the cell as this highlight's action requires.
     */
    void action(CellElement ce, Calculator calculator);
}
