/*
 * Pages are built in generateReportPageSet. It takes the printable width and height from the paper
 * and finds the cells' page breaks. It then cuts row bands with cutRows and column bands with
 * fill, and crosses them, column bands outer and row bands inner, into ReportPages numbered from
 * 1. Each page holds one ClippedECPage made of the head rows, its row band and the foot rows, with
 * the header and footer the report gives for that page's type. findBreaks adds to the break sets
 * without clearing them, so a second call adds to the same sets.
 */
package com.fr.page.generator;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Cuts a calculated report into the pages of its paper: rows fill the height inside the margins
 * and the header and footer, columns the width inside the margins; a row or column larger than
 * the page takes a page of its own, and a cell's page break starts a new page. The repeated header rows head every page after the first,
 * the repeated footer rows end every page before the last. Pages run down first, then across.
 */
public class PaginateReportPageGenerator {

    private ResultReport report;
    private ResultElementCase elementCase;
    private PaperSettingProvider paperSetting;
    /**
     * These hold the indices where a new band must start; findBreaks fills them and fill stops at
     * them.
     */
    private Set<Integer> rowBreaks = new HashSet<Integer>();
    private Set<Integer> columnBreaks = new HashSet<Integer>();

    public PaginateReportPageGenerator(ResultECReport report, PaperSettingProvider paperSetting) {
        this(report, report, paperSetting);
    }

    /**
     * Cuts the element case of the report, one of the cases a report of several is made of.
     */
    public PaginateReportPageGenerator(ResultReport report, ResultElementCase elementCase,
                                       PaperSettingProvider paperSetting) {
        this.report = report;
        this.elementCase = elementCase;
        this.paperSetting = paperSetting;
    }

    public PageSetProvider generateReportPageSet() {
        ReportSettingsProvider settings = report.getReportSettings() == null ? ReportSettings.DEFAULTSETTINGS : report.getReportSettings();
        // A paper passed to the constructor overrides the paper in the report's settings.
        PaperSettingProvider paper = paperSetting != null ? paperSetting : settings.getPaperSetting();
        PaperSize size = paper.getPaperSize();
        Margin margin = paper.getMargin();
        // Orientation 1 swaps width and height. Example: A4 at 210 x 297 mm in landscape gives
        // paper 297 mm wide and 210 mm high.
        boolean landscape = paper.getOrientation() == 1;
        long paperWidth = (landscape ? size.getHeight() : size.getWidth()).toFU();
        long paperHeight = (landscape ? size.getWidth() : size.getHeight()).toFU();
        long width = paperWidth - margin.getLeft().toFU() - margin.getRight().toFU();
        // The header and footer heights reduce only the room for rows, not for columns; a null
        // height counts as 0 through fu.
        long height = paperHeight - margin.getTop().toFU() - margin.getBottom().toFU()
                - fu(settings.getHeaderHeight()) - fu(settings.getFooterHeight());

        findBreaks();
        FT head = null;
        FT foot = null;
        ReportPageAttrProvider pageAttr = elementCase.getReportPageAttr();
        if (pageAttr != null) {
            // range turns each inclusive from-to pair into a half-open FT, or null when unset.
            head = range(pageAttr.getRepeatHeaderRowFrom(), pageAttr.getRepeatHeaderRowTo());
            foot = range(pageAttr.getRepeatFooterRowFrom(), pageAttr.getRepeatFooterRowTo());
        }
        List<FT> rowBands = cutRows(height, head, foot);
        List<FT> columnBands = new ArrayList<FT>();
        // Columns are cut only by the width and the column breaks, and no repeated columns reduce
        // the room. The loop always advances, because fill returns at least from + 1.
        for (int from = 0; from < elementCase.getColumnCount(); ) {
            int to = fill(from, elementCase.getColumnCount(), width, false);
            columnBands.add(new FT(from, to));
            from = to;
        }

        int total = rowBands.size() * columnBands.size();
        // These flags record which of the five header and footer types the report has;
        // ReportPage.pageType takes them with the page number and total to choose the header or
        // footer for each page.
        boolean[] hasHeader = new boolean[5];
        boolean[] hasFooter = new boolean[5];
        for (int type = 0; type < 5; type++) {
            hasHeader[type] = report.getHeader(type) != null;
            hasFooter[type] = report.getFooter(type) != null;
        }
        List<ReportPage> pages = new ArrayList<ReportPage>();
        for (int x = 0; x < columnBands.size(); x++) {
            for (int y = 0; y < rowBands.size(); y++) {
                List<FT> rows = new ArrayList<FT>();
                // Head rows go on every row band but the first, and foot rows on every row band
                // but the last, matching the room cutRows left for them.
                if (head != null && y > 0) {
                    rows.add(head);
                }
                rows.add(rowBands.get(y));
                if (foot != null && y < rowBands.size() - 1) {
                    rows.add(foot);
                }
                ClippedECPage clipped = new ClippedECPage(report, elementCase, total, paper,
                        rows.toArray(new FT[rows.size()]), new FT[]{columnBands.get(x)}, columnBands.size(), rowBands.size());
                // Numbers run down a column band first. With 3 row bands, page 4 is the first row
                // band of the second column band.
                int number = pages.size() + 1;
                clipped.setCurrentPageNumber(number);
                pages.add(new ReportPage(new ClippedPageProvider[]{clipped}, paper, settings,
                        report.getHeader(ReportPage.pageType(number, total, hasHeader)),
                        report.getFooter(ReportPage.pageType(number, total, hasFooter)),
                        pageAttr, number, total));
            }
        }
        return new ArrayPageSet(pages);
    }

    private List<FT> cutRows(long height, FT head, FT foot) {
        List<FT> bands = new ArrayList<FT>();
        long headHeight = head == null ? 0 : sum(head);
        long footHeight = foot == null ? 0 : sum(foot);
        int rowCount = elementCase.getRowCount();
        for (int from = 0; from < rowCount; ) {
            // Only bands after the first lose the head's height, since the first page shows no
            // repeated head.
            long room = height - (bands.isEmpty() ? 0 : headHeight);
            int to = fill(from, rowCount, room, true);
            // When rows remain, this band is not the last, so it is cut again with room left for
            // the foot, keeping at least one row. The last band keeps the full room because no
            // foot follows it.
            if (to < rowCount && foot != null) {
                to = Math.max(from + 1, fill(from, rowCount, room - footHeight, true));
            }
            bands.add(new FT(from, to));
            from = to;
        }
        // An element case with no rows still gets one empty row band, so there is always at least
        // one row band.
        if (bands.isEmpty()) {
            bands.add(new FT(0, 0));
        }
        return bands;
    }

    /**
     * The index after the last row (or column) from the given one that still fits; at least one.
     */
    private int fill(int from, int count, long room, boolean rows) {
        long used = 0;
        int to = from;
        while (to < count) {
            long next = fu(rows ? elementCase.getRowHeight(to) : elementCase.getColumnWidth(to));
            // The first row or column is always taken, even when it is larger than the room, and a
            // break at from itself is ignored. Each later one stops the band at the room or at a
            // break index. Example: heights 40, 40, 40 with room 100 give from 0 to 2, since 80 +
            // 40 > 100.
            if (to > from && (used + next > room || (rows ? rowBreaks : columnBreaks).contains(Integer.valueOf(to)))) {
                break;
            }
            used += next;
            to++;
        }
        return to;
    }

    private long sum(FT rows) {
        long sum = 0;
        // The band is half-open, so row to is not counted.
        for (int i = rows.from; i < rows.to; i++) {
            sum += fu(elementCase.getRowHeight(i));
        }
        return sum;
    }

    private static FT range(int from, int to) {
        // The inclusive to becomes exclusive: rows 0 to 1 give FT(0, 2). A negative from, or a to
        // below from, gives null for none.
        return from >= 0 && to >= from ? new FT(from, to + 1) : null;
    }

    /**
     * The rows and columns a cell's page break starts a page at.
     */
    private void findBreaks() {
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            CellPageAttr attr = cell.getCellPageAttr();
            if (attr == null) {
                continue;
            }
            if (attr.isPageBeforeRow()) {
                rowBreaks.add(Integer.valueOf(cell.getRow()));
            }
            if (attr.isPageAfterRow()) {
                // A break after a row starts the page past the cell's whole span: a cell at row 5
                // spanning 2 rows breaks at row 7.
                rowBreaks.add(Integer.valueOf(cell.getRow() + cell.getRowSpan()));
            }
            if (attr.isPageBeforeColumn()) {
                columnBreaks.add(Integer.valueOf(cell.getColumn()));
            }
            if (attr.isPageAfterColumn()) {
                columnBreaks.add(Integer.valueOf(cell.getColumn() + cell.getColumnSpan()));
            }
        }
    }

    private static long fu(UNIT unit) {
        // A null unit counts as zero.
        return unit == null ? 0 : unit.toFU();
    }
}
