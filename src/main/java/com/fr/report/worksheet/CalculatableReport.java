package com.fr.report.worksheet;

import com.fr.report.core.cal.FormulaRelation;
import com.fr.stable.ColumnRow;

/**
 * A calculated report whose formulas can be calculated again when a cell they read changes.
 */
public interface CalculatableReport {

    /**
     * The relations of the formula of the cell to the cells it reads and that read it; null when
     * it has none.
     */
    FormulaRelation getFormulaRelation(ColumnRow cr);
}
