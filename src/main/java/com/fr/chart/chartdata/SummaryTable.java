/*
 * Sums values into a grid with one cell for each series and category. With a function, each cell
 * gets its own instance of the function's class the first time a value reaches it, and the cell
 * then holds that instance's latest result. Without a function, each value that converts to a
 * number is added as a double. Cells that get no value stay null. results() returns the live grid,
 * not a copy.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.util.function.DataFunction;

/**
 * The values of the rows gathered by series and category and summed up in each: by a new
 * function of the class given for each, or added without one; null where no row fell.
 */
class SummaryTable {

    private Object[][] results;
    private DataFunction[][] functions;
    private DataFunction function;

    SummaryTable(int seriesCount, int categoryCount, DataFunction function) {
        this.results = new Object[seriesCount][categoryCount];
        this.functions = new DataFunction[seriesCount][categoryCount];
        this.function = function;
    }

    void add(int seriesIndex, int categoryIndex, Object value) {
        // An index outside the grid, such as -1 from a failed lookup, drops the value without any
        // error.
        if (seriesIndex < 0 || seriesIndex >= results.length || categoryIndex < 0 || categoryIndex >= results[seriesIndex].length) {
            return;
        }
        if (function != null) {
            DataFunction cell = functions[seriesIndex][categoryIndex];
            if (cell == null) {
                // The instance is created once per cell and reused, so each later value in the
                // cell adds to the same accumulator.
                cell = newFunction();
                functions[seriesIndex][categoryIndex] = cell;
            }
            cell.addData(value);
            results[seriesIndex][categoryIndex] = cell.getResult();
            return;
        }
        Number number = Utils.objectToNumber(value, true);
        if (number != null) {
            Object old = results[seriesIndex][categoryIndex];
            // A cell that is still empty starts from 0. For example, a cell holding 2.0 that
            // receives "3" becomes 5.0. A value that is not a number leaves the cell as it was.
            double sum = (old instanceof Number ? ((Number) old).doubleValue() : 0) + number.doubleValue();
            results[seriesIndex][categoryIndex] = new Double(sum);
        }
    }

    private DataFunction newFunction() {
        try {
            // This needs an accessible no-argument constructor. If creating the instance fails,
            // the error is logged and the shared function is used for this cell.
            DataFunction cell = (DataFunction) function.getClass().newInstance();
            cell.reset();
            return cell;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return function;
        }
    }

    Object[][] results() {
        return results;
    }
}
