package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * A conditional highlight of a cell: when its condition holds for the cell, its actions change it.
 */
public interface Highlight extends XMLable, DependenceProvider {

    /**
     * Whether the condition holds for the cell.
     */
    boolean eval(CellElement ce, Calculator calculator);

    /**
     * Applies the actions to the cell.
     */
    void action(CellElement ce, Calculator calculator);

    /**
     * Records the cells the condition's formulas relate to the current cell.
     */
    void analyzeCorrelative(CalculatorProvider provider, ExTool exTool, ColumnRow currentCr);
}
