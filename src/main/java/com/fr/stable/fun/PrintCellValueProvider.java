package com.fr.stable.fun;

import com.fr.report.cell.CellElement;
import com.fr.stable.script.CalculatorProvider;

/**
 * A plugin that gives the values of printed cells; the plugin manager builds it from the class named in its settings.
 */
public interface PrintCellValueProvider {

    /**
     * The value to print for the cell, given the value the painter resolved for it.
     */
    Object getCellValue(CellElement cell, Object value, CalculatorProvider calculator);
}
