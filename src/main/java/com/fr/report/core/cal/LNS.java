package com.fr.report.core.cal;

import com.fr.general.ComparatorUtils;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.ColumnRowRangeInPage;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.core.sheet.SequenceExecuter;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * The name space with which a sheet executer resolves the references of the formulas it
 * calculates: cell references give the boxes the cells expanded into, seen from the cell being
 * calculated; references into another sheet or block give the cells of that one; data set
 * functions, such as ds1.select(name), work on the executer's table data. A formula that needs
 * the pages of the report (a reference taken on the page, the page number) can't be calculated
 * yet: it throws a {@link PageCalRelationRuntimeException}, so the executer keeps it to be
 * calculated on each page.
 */
public class LNS extends AbstractNameSpace {

    /**
     * Matched by ComparatorUtils.equals, so only these exact names take the page path.
     */
    private static final String PAGE_NUMBER = "$$page_number";
    private static final String TOTAL_PAGE_NUMBER = "$$totalPage_number";

    private SE se;

    public LNS(SE se) {
        this.se = se;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (var instanceof ColumnRowRange) {
            return se.resolveColumnRowRange((ColumnRowRange) var);
        } else if (var instanceof SheetIntervalLiteral) {
            SheetIntervalLiteral literal = (SheetIntervalLiteral) var;
            return se.resolveIntervalLiteral(se.getSsExecuter(), literal.getSheetAtom(), literal.getSheetName());
        } else if (var instanceof BlockIntervalLiteral) {
            BlockIntervalLiteral literal = (BlockIntervalLiteral) var;
            // Block references go to the block sequence executer when there is one, otherwise to
            // the element case executer.
            SequenceExecuter executer = se.getBsExecuter() != null ? (SequenceExecuter) se.getBsExecuter() : se.getEcExecuter();
            return se.resolveIntervalLiteral(executer, literal.getBlockAtom(), literal.getBlockName());
        } else if (var instanceof DatasetFunctionCall) {
            // An inner-class instance bound to this executer, made anew for each call.
            return se.new SEDataSetFunction().resolveDatasetFunction((DatasetFunctionCall) var);
        } else if (var instanceof ColumnRowRangeInPage
                || ComparatorUtils.equals(PAGE_NUMBER, var) || ComparatorUtils.equals(TOTAL_PAGE_NUMBER, var)) {
            // Thrown, not returned, so the whole calculation stops and the executer keeps the
            // formula for the pages; page ranges and both page number names take this path.
            throw new PageCalRelationRuntimeException(var + " is calculated on the pages of the report");
        }
        // Anything else is left to the other name spaces.
        return null;
    }

    /**
     * The boxes the cell expanded into, seen from the cell being calculated.
     */
    public Object getRelateCellElements(ColumnRow columnRow, CalculatorProvider calculator) {
        return se.resolveColumnRowByDefaultLocation(columnRow);
    }
}
