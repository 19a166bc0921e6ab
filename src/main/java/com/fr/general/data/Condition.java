package com.fr.general.data;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;
import org.json.JSONObject;

import java.util.List;

/**
 * A filter: it tells whether a value matches, and which rows of a data model match.
 */
public interface Condition extends XMLable, DependenceProvider {

    /**
     * Whether the value matches this condition.
     */
    boolean eval(Object obj, CalculatorProvider calculator);

    /**
     * Records the cells that this condition's formulas relate to the current cell.
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr);

    /**
     * The rows of the model that match, taken from the given rows (null: all rows).
     *
     * @param currentColumnIndex the column whose value is the current value of a row
     */
    int[] evalTableData(DataModel resultSet, int[] sourceIndices, int currentColumnIndex,
                        CalculatorProvider calculator);

    /**
     * Moves the cell references of this condition's formulas to follow a column or row change.
     */
    void modColumnRow(ModColumnRowProvider mod);

    /**
     * Replaces this condition's formulas by the values they give.
     */
    void formula2Value(Calculator c);

    /**
     * Adds this condition's formulas to the list of what is to be calculated, in order.
     */
    void buidExecuteSequenceList(List list, Calculator c);

    /**
     * The JSON form of the condition, beside the XML form it has as an XMLable.
     */
    JSONObject createJSON() throws Exception;

    /**
     * Reads the JSON form that createJSON gives.
     */
    void parseJSON(JSONObject jo) throws Exception;
}
