package com.fr.report.core.sheet;

import com.fr.parser.SheetIntervalLiteral;

import java.util.List;

/**
 * Executes the sheets of a workbook one after the other; a sheet that a formula names, as in
 * "'Sheet2'!A1", is executed before the sheet of the formula.
 */
public abstract class SheetSequenceExecuter extends SequenceExecuter {

    /**
     * The sheet name of the sheet literal at the index.
     */
    protected String getLiteralName(List list, int index) {
        // Every literal in the list is taken as a SheetIntervalLiteral; any other kind fails the
        // cast.
        return ((SheetIntervalLiteral) list.get(index)).getSheetName();
    }
}
