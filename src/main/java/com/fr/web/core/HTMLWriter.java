package com.fr.web.core;

import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Rectangle;

/**
 * Writes the cells of a report case as HTML tables.
 */
public abstract class HTMLWriter {

    /**
     * The table of the cells that start in the rectangle (columns and rows of the report case).
     */
    public abstract Tag clipReport2Html(WebReportCase reportCase, Rectangle rect, int reportIndex,
                                        CellHtmlWriter cellWriter, Repository repo);

    /**
     * Writes the report case into the parent in four parts, split at the frozen column and row:
     * the corner, the frozen rows, the frozen columns and the rest.
     */
    public abstract void writeFrozenContent(Tag parent, WebReportCase reportCase, ColumnRow frozen, int reportIndex,
                                            CellHtmlWriter cellWriter, Repository repo);
}
