package com.fr.main.workbook;

import com.fr.io.attr.ReportExportAttr;
import com.fr.main.FineBook;
import com.fr.page.PageSetProvider;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLable;

import java.util.List;
import java.util.Map;

/**
 * The result of calculating a workbook: its calculated reports, each under the name of its
 * sheet.
 */
public interface ResultWorkBook extends FineBook, XMLable {

    /**
     * The calculated report at the index.
     */
    ResultReport getResultReport(int index);

    /**
     * Takes the report at the index out of the book; the later ones move down by one.
     */
    void removeReport(int index);

    /**
     * The name of the report at the index.
     */
    String getReportName(int index);

    /**
     * The parameters the book was calculated with.
     */
    Map getExecuteParameters();

    /**
     * Adds the calculated report under the name, after the others.
     */
    void addReport(String name, ECReport report);

    /**
     * The reports cut into pages, each on the paper at its index in the list (or its own when
     * the list has none there), one page set after the other.
     */
    PageSetProvider generateReportPageSet(List paperSettingList);

    /**
     * How the book is exported, null for the defaults.
     */
    ReportExportAttr getReportExportAttr();
}
