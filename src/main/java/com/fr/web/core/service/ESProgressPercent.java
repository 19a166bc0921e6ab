package com.fr.web.core.service;

/**
 * How far a submission has got: the sheet being submitted of how many, the submitter or verifier
 * being run of how many, and the record being written of how many. It travels with the
 * submission under {@link #ES_PROCESS_TAG}.
 */
public class ESProgressPercent {

    /**
     * The submitter and the web side must both use this exact key to find the progress.
     */
    public static final String ES_PROCESS_TAG = "es_process_tag";

    /**
     * There are no checks, so a current value above its total, or a total of zero, is kept as set.
     */
    private int totalSheet;
    private int currentSheet;
    private int totalSubmitter;
    private int currentSubmitter;
    private int totalRow;
    private int currentRow;

    public void setTotalSheet(int totalSheet) {
        this.totalSheet = totalSheet;
    }

    public void setCurrentSheet(int currentSheet) {
        this.currentSheet = currentSheet;
    }

    public void setTotalSubmitter(int totalSubmitter) {
        this.totalSubmitter = totalSubmitter;
    }

    public void setCurrentSubmitter(int currentSubmitter) {
        this.currentSubmitter = currentSubmitter;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public void setCurrentRow(int currentRow) {
        this.currentRow = currentRow;
    }
}
