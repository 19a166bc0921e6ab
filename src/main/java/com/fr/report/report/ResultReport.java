package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;

/**
 * A calculated report of a result workbook.
 */
public interface ResultReport extends Report {

    /**
     * The result workbook the report belongs to, null when it belongs to none.
     */
    ResultWorkBook getResultWorkBook();

    /**
     * Passing null detaches the report, and getResultWorkBook then returns null.
     */
    void setResultWorkBook(ResultWorkBook resultWorkBook);

    /**
     * The table data the report was calculated with.
     */
    TableDataSource getTableDataSource();

    /**
     * The report cut into pages of the paper.
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);
}
