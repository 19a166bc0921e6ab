package com.fr.base;

/**
 * A formula of a result report. Its transfer content is its text rewritten for the cell it ended
 * in after the report expanded, the text that recalculations evaluate.
 */
public class ResultFormula extends Formula {

    private String transferContent;
    /**
     * Transient, so it is not serialized; a formula read back always reads as not executed.
     */
    private transient boolean executed;

    /**
     * A result formula with the text, result and flags of the formula.
     */
    public ResultFormula(Formula formula) {
        // The transfer content starts null and is set only through setTransferContent.
        super(formula.getContent());
        setResult(formula.getResult());
        setReserveInResult(formula.isReserveInResult());
        setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
    }

    /**
     * Whether the formula has been calculated again since the result book was made.
     */
    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted() {
        // Nothing here clears the flag once it is set.
        this.executed = true;
    }

    public String getTransferContent() {
        return transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }
}
