package com.fr.report.core.utils;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.NameSpace;

import java.util.List;

/**
 * Runs the result formulas of calculated cells again, such as when a fill-in report recalculates
 * after a value changed.
 */
public class ScriptUtils {

    /**
     * The calculator attribute listing the cells recalculated in this run.
     */
    public static final String REC_CE_LIST = "__rec_ce_list__";
    /**
     * The calculator attribute listing the results of the result formulas run in this run, in the
     * order they ran.
     */
    public static final String RES_FM_LIST = "__res_fm_list__";

    /**
     * Resolves cell references to the values of the cells of the report the calculator holds
     * (its Report attribute): a formula gives its result, a single cell its value, several cells
     * an array of their values.
     */
    public static final NameSpace SIMPLE_CELL_NAMESPACE = new AbstractNameSpace() {
        public Object getVariable(Object var, CalculatorProvider calculator) {
            if (!(var instanceof ColumnRowRange)) {
                return null;
            }
            // The Report attribute is set by executeCellElementResultFormula; without an element
            // case there nothing resolves.
            Object report = calculator.getAttribute(Report.class);
            if (!(report instanceof ElementCase)) {
                return null;
            }
            ColumnRow[] cells = ((ColumnRowRange) var).getColumnRows();
            Object[] values = new Object[cells.length];
            for (int i = 0; i < cells.length; i++) {
                CellElement ce = ((ElementCase) report).getCellElement(cells[i].column, cells[i].row);
                Object value = ce == null ? null : ce.getValue();
                // A formula gives its stored result, not a new run, so it is only as current as
                // its last run.
                values[i] = value instanceof Formula ? ((Formula) value).getResult() : value;
            }
            // One cell gives its value, not an array of one; A1:B2 gives an FArray of four values.
            return values.length == 1 ? values[0] : new FArray(values);
        }
    };

    private ScriptUtils() {
    }

    /**
     * Runs the result formula of the cell at the cell (its changed content when it has one) with
     * the report and book as the calculator's, and keeps the result in the formula. When recorded,
     * the cell joins {@link #REC_CE_LIST} and the result {@link #RES_FM_LIST}, where the
     * calculator has them. An error is logged and gives null.
     *
     * @return the result
     */
    public static Object executeCellElementResultFormula(Calculator calculator, ResultFormula formula, Report report,
                                                         FineBook book, ResultCellElement ce, boolean record) {
        // Set before evaluating; SIMPLE_CELL_NAMESPACE reads cells through this attribute.
        calculator.setAttribute(Report.class, report);
        // A null book leaves the calculator's book as it was.
        if (book != null) {
            calculator.setAttribute(FineBook.class, book);
        }
        calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
        // The changed content is run in place of the content when there is one.
        String content = formula.getTransferContent() != null ? formula.getTransferContent() : formula.getContent();
        Object result = null;
        try {
            result = calculator.evalValue(content);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error("error happens at calculate formula\nformula expression is " + content
                    + "\nerror message is " + e.getMessage(), e);
        }
        // Set even after an error, so an earlier result is replaced by null.
        formula.setResult(result);
        if (record) {
            // Recorded only where the caller put a list under the key; otherwise add drops the
            // value.
            add(calculator, REC_CE_LIST, ce);
            add(calculator, RES_FM_LIST, result);
        }
        return result;
    }

    /**
     * Runs the formula with the calculator and keeps the result in it. An error is logged and
     * gives null.
     *
     * @return the result
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula) {
        Object result = null;
        try {
            result = calculator.evalValue(formula.getContent());
        } catch (UtilEvalError e) {
            FRContext.getLogger().error("error happens at calculate formula\nformula expression is " + formula.getContent()
                    + "\nerror message is " + e.getMessage(), e);
        }
        formula.setResult(result);
        return result;
    }

    /**
     * Forgets the cells and results recorded during the run.
     */
    public static void resetResultFormulaState(Calculator calculator) {
        // After this, records are dropped until the caller sets new lists.
        calculator.removeAttribute(REC_CE_LIST);
        calculator.removeAttribute(RES_FM_LIST);
    }

    private static void add(Calculator calculator, String key, Object value) {
        Object list = calculator.getAttribute(key);
        // A missing attribute, or one that is not a list, drops the value.
        if (list instanceof List) {
            ((List) list).add(value);
        }
    }
}
