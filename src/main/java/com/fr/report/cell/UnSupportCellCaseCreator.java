package com.fr.report.cell;

/**
 * The creator of result sheets, whose cells come only from the calculation: asking it for a new
 * cell is refused.
 */
public class UnSupportCellCaseCreator implements CellElementCaseCreator {

    /**
     * The one shared instance; the creator holds no state.
     */
    private static final UnSupportCellCaseCreator INSTANCE = new UnSupportCellCaseCreator();

    private UnSupportCellCaseCreator() {
    }

    public static UnSupportCellCaseCreator getInstance() {
        return INSTANCE;
    }

    public CellElement createDefaultCellElementCase() {
        // This always throws, since a result sheet never gets a blank default cell.
        throw new UnsupportedOperationException("The cells of a result sheet come from its calculation.");
    }
}
