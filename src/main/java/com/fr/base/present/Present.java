package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * How a cell shows its value: it turns the value into the one shown, e.g. a code into its name.
 */
public interface Present extends XMLable, DependenceProvider {

    /**
     * The value shown for the value, out of any cell.
     */
    Object present(Object value, Calculator calculator);

    /**
     * The value shown for the cell's value.
     */
    Object present(Object value, Calculator calculator, ColumnRow cr);

    /**
     * Records the cells that this present's formulas relate to the current cell.
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr);
}
