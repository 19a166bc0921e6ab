package com.fr.web.core.reportcase;

import com.fr.report.ReportHelper;
import com.fr.report.report.ECReport;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * The common part of the web report cases: the report shown, its size, and the first cell
 * selected.
 */
public abstract class AbstractWebReportCase implements WebReportCase {

    /**
     * A fixed resolution rather than the repository's, so these sizes do not change with the
     * repository.
     */
    private static final int RESOLUTION = 96;

    protected ECReport report;
    protected Repository repo;
    private boolean firstSelected;

    protected AbstractWebReportCase(ECReport report, Repository repo) {
        this.report = report;
        this.repo = repo;
    }

    public ECReport getReport() {
        return report;
    }

    public int getColumnCount() {
        return report.getColumnCount();
    }

    public int getRowCount() {
        return report.getRowCount();
    }

    /**
     * The width of all the columns, in pixels.
     */
    public int getColWidth() {
        // The range starts at column zero and is converted once, so rounding applies to the total,
        // not to each column.
        return ReportHelper.getColumnWidthList(report).getRangeValueFromZero(getColumnCount()).toPixI(RESOLUTION);
    }

    /**
     * The height of all the rows, in pixels.
     */
    public int getRowHeight() {
        return ReportHelper.getRowHeightList(report).getRangeValueFromZero(getRowCount()).toPixI(RESOLUTION);
    }

    /**
     * The first td given gets the attribute firstSelected; the later ones nothing.
     */
    public void setFirstSelectedFlag(Tag tag) {
        // Once set, the flag is never cleared, so one case marks a single td; later calls leave
        // their tags untouched.
        if (!firstSelected) {
            tag.attr("firstSelected", "true");
            firstSelected = true;
        }
    }
}
