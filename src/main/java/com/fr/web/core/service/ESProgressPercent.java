package com.fr.web.core.service;

/**
 * How far a submission has got: the sheet being submitted of how many. It travels with the
 * submission under {@link #ES_PROCESS_TAG}.
 */
public class ESProgressPercent {

    public static final String ES_PROCESS_TAG = "__es_process__";

    private int totalSheet;
    private int currentSheet;

    public void setTotalSheet(int totalSheet) {
        this.totalSheet = totalSheet;
    }

    public void setCurrentSheet(int currentSheet) {
        this.currentSheet = currentSheet;
    }
}
