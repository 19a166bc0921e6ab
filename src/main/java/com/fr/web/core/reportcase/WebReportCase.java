package com.fr.web.core.reportcase;

import com.fr.report.report.ECReport;
import com.fr.stable.html.Tag;

/**
 * A report as a web page shows it, cell by cell.
 */
public interface WebReportCase {

    /**
     * The report whose cells are shown.
     */
    ECReport getReport();

    /**
     * Marks the td as the cell selected when the page opens, when no cell is marked yet.
     */
    void setFirstSelectedFlag(Tag tag);
}
