/*
 * Renders a rectangle of a report case's cells as a fixed-layout HTML table, sizing columns and
 * rows in pixels from the report's width and height lists. writeFrozenContent splits the report at
 * its frozen column and row into four rectangles and calls clipReport2Html for each one that is
 * not empty. The given cell writer turns each cell into its td. One shared instance is handed out;
 * its only fields are static constants.
 */
package com.fr.web.core;

import com.fr.base.DynamicUnitList;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.EditableCellWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Writes a report case as one table a part: its columns and rows with their widths and heights in
 * pixels, each cell a td spanning its columns and rows.
 */
public class HTMLStreamWriter extends HTMLWriter {

    /**
     * Every unit-to-pixel conversion below uses this one resolution, so the table, col and td
     * sizes stay consistent.
     */
    private static final int RESOLUTION = 96;
    private static final HTMLStreamWriter INSTANCE = new HTMLStreamWriter();

    public static HTMLStreamWriter getInstance() {
        return INSTANCE;
    }

    public Tag clipReport2Html(WebReportCase reportCase, Rectangle rect, int reportIndex,
                               CellHtmlWriter cellWriter, Repository repo) {
        ECReport report = reportCase.getReport();
        // An editable writer gets the report case here, before any td is created.
        if (cellWriter instanceof EditableCellWriter) {
            ((EditableCellWriter) cellWriter).setReportCase(reportCase);
        }
        DynamicUnitList widths = ReportHelper.getColumnWidthList(report);
        DynamicUnitList heights = ReportHelper.getRowHeightList(report);
        Tag table = new Tag("table").cls("x-table").attr("cellspacing", "0").attr("cellpadding", "0");
        table.css("table-layout", "fixed").css("border-collapse", "collapse");
        // The table width is taken over the same column bounds that the col loop below walks.
        table.css("width", widths.getRangeValue(rect.x, rect.x + rect.width).toPixI(RESOLUTION) + "px");
        Tag colgroup = new Tag("colgroup");
        for (int c = rect.x; c < rect.x + rect.width; c++) {
            colgroup.sub(new Tag("col").css("width", widths.get(c).toPixI(RESOLUTION) + "px"));
        }
        table.sub(colgroup);
        Tag tbody = new Tag("tbody");
        for (int r = rect.y; r < rect.y + rect.height; r++) {
            Tag tr = new Tag("tr").css("height", heights.get(r).toPixI(RESOLUTION) + "px");
            Iterator it = report.getRow(r);
            while (it.hasNext()) {
                CellElement cell = (CellElement) it.next();
                // A cell is written only in the row where it starts, and only if it starts inside
                // the rectangle's columns.
                if (cell.getRow() != r || cell.getColumn() < rect.x || cell.getColumn() >= rect.x + rect.width) {
                    continue;
                }
                // Spans are cut at the rectangle's right and bottom edges. For example, with
                // rect.x 2 and width 3, a cell at column 3 spanning 4 gets toColumn min(7, 5) = 5.
                int toColumn = Math.min(cell.getColumn() + cell.getColumnSpan(), rect.x + rect.width);
                int toRow = Math.min(cell.getRow() + cell.getRowSpan(), rect.y + rect.height);
                int width = widths.getRangeValue(cell.getColumn(), toColumn).toPixI(RESOLUTION);
                int height = heights.getRangeValue(cell.getRow(), toRow).toPixI(RESOLUTION);
                Tag td = cellWriter.createTDTag(new HtmlWriteCellBox(cell, width, height));
                tr.sub(td);
            }
            tbody.sub(tr);
        }
        table.sub(tbody);
        return table;
    }

    public void writeFrozenContent(Tag parent, WebReportCase reportCase, ColumnRow frozen, int reportIndex,
                                   CellHtmlWriter cellWriter, Repository repo) {
        ECReport report = reportCase.getReport();
        int columnCount = report.getColumnCount();
        int rowCount = report.getRowCount();
        // Clamping keeps every part's size at zero or more. For example, frozen column 10 in a
        // 6-column report gives column 6, so the north and center parts have width 0 and are
        // skipped.
        int column = Math.min(frozen.getColumn(), columnCount);
        int row = Math.min(frozen.getRow(), rowCount);
        Rectangle[] parts = new Rectangle[]{
                new Rectangle(0, 0, column, row),
                new Rectangle(column, 0, columnCount - column, row),
                new Rectangle(0, row, column, rowCount - row),
                new Rectangle(column, row, columnCount - column, rowCount - row)
        };
        // The names follow the order of the parts above.
        String[] names = new String[]{"frozen-corner", "frozen-north", "frozen-west", "frozen-center"};
        for (int i = 0; i < parts.length; i++) {
            // A part with no columns or rows gets no div. With frozen at column 0 and row 0, only
            // frozen-center is written.
            if (parts[i].width <= 0 || parts[i].height <= 0) {
                continue;
            }
            parent.sub(new Tag("div").cls(names[i]).sub(clipReport2Html(reportCase, parts[i], reportIndex, cellWriter, repo)));
        }
    }
}
