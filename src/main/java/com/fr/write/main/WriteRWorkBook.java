package com.fr.write.main;

import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;

import java.util.Map;

/**
 * The result of a workbook executed for filling in: its reports take the values users fill in.
 */
public class WriteRWorkBook extends PageRWorkBook implements WriteWorkBook {

    public WriteRWorkBook() {
    }

    public WriteRWorkBook(Map executeParameters) {
        super(executeParameters);
    }

    /**
     * Throws ClassCastException when the report at that index is not a WriteECReport; the index
     * rules are those of getReport.
     */
    public WriteECReport getWriteReport(int index) {
        return (WriteECReport) getReport(index);
    }
}
