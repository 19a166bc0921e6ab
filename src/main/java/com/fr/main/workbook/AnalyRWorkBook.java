package com.fr.main.workbook;

import java.util.Map;

/**
 * The result of a workbook executed for data analysis, whose cells keep their relations.
 */
public class AnalyRWorkBook extends PageRWorkBook {

    public AnalyRWorkBook() {
    }

    /**
     * The parameters are kept as given, not copied.
     */
    public AnalyRWorkBook(Map executeParameters) {
        super(executeParameters);
    }
}
