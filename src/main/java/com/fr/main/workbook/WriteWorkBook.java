package com.fr.main.workbook;

import com.fr.report.report.WriteECReport;

/**
 * The result of calculating a fill-in workbook, whose reports take the values users fill in.
 */
public interface WriteWorkBook extends ResultWorkBook {

    /**
     * The fill-in report at the index.
     */
    WriteECReport getWriteReport(int index);
}
