/*
 * Builds a report page as a tree of HTML tags at 96 dpi. The page's page-level settings, the
 * frozen cell and whether to show the header and footer are set on the outlet before out is
 * called. out then adds the header image, passes this outlet to the output of each clipped page,
 * and adds the footer image last. clippedPageOutput turns one clipped page into a fixed-layout
 * table. It also gives the frozen rows and columns their CSS classes.
 */
package com.fr.web.output.html;

import com.fr.base.DynamicNumberList;
import com.fr.base.FRContext;
import com.fr.page.ClippedPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.output.Outlet;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * Writes a report page as HTML: each clipped page as a table whose columns and rows take their
 * widths and heights, each cell a td spanning its merged columns and rows; the rows above and the
 * columns left of the frozen cell are marked, and the header and footer, when shown, are images.
 */
public class HTMLOutlet implements Outlet<Tag> {

    private ReportPageProvider page;
    private CellHtmlWriter cellWriter;
    private Repository repo;
    /**
     * Null means nothing is marked. Rows with an index below its row get frozen-row, and cells
     * whose column is below its column get frozen-column. For example, a frozen cell at column 2,
     * row 1 marks row 0 and columns 0 and 1.
     */
    private ColumnRow frozenColumnRow;
    /**
     * False until set, so by default neither header nor footer is written.
     */
    private boolean showHeaderAndFooter;

    public HTMLOutlet(ReportPageProvider page, CellHtmlWriter cellWriter, Repository repo) {
        this.page = page;
        this.cellWriter = cellWriter;
        this.repo = repo;
    }

    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
        this.frozenColumnRow = frozenColumnRow;
    }

    public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    /**
     * Writes the page into the parent.
     */
    public void out(Tag parent) {
        if (showHeaderAndFooter) {
            parent.sub(hfTag(page.getHeader(), "pageHeader", page.getReportSettings().getHeaderHeight().toPixI(96)));
        }
        ClippedPageProvider[] clippedPages = page.getPages();
        for (int i = 0; i < clippedPages.length; i++) {
            // Clipped pages of any other kind are skipped and add nothing to the parent.
            if (!(clippedPages[i] instanceof ClippedPage)) {
                continue;
            }
            // A failure in one clipped page is logged and the loop goes on, so the remaining
            // clipped pages are still written.
            try {
                ((ClippedPage) clippedPages[i]).output(this, parent, repo, null);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        if (showHeaderAndFooter) {
            parent.sub(hfTag(page.getFooter(), "pageFooter", page.getReportSettings().getFooterHeight().toPixI(96)));
        }
    }

    public Tag clippedPageOutput(ClippedPage clipped, Tag parent, String ids) throws Exception {
        DynamicNumberList columnWidths = clipped.getColumnWidthDynamicPixList();
        DynamicNumberList rowHeights = clipped.getRowHeightDynamicPixList();
        // This may be null or shorter than the column count; only the columns it covers are
        // widened.
        int[] minColWidths = clipped.getMinColWidths();
        int columnCount = clipped.getColumnCount();
        Tag table = new Tag("table").cls("x-table").attr("cellspacing", "0").attr("cellpadding", "0");
        table.css("table-layout", "fixed").css("border-collapse", "collapse");
        // The table's width comes from the column widths alone, taken over columns 0 to
        // columnCount.
        table.css("width", columnWidths.getRangeValue(0, columnCount) + "px");
        if (ids != null) {
            table.ids(ids);
        }
        Tag colgroup = new Tag("colgroup");
        for (int c = 0; c < columnCount; c++) {
            int width = columnWidths.get(c);
            // A column narrower than its minimum takes the minimum: a width of 40 with a minimum
            // of 55 gives a col of 55px.
            if (minColWidths != null && c < minColWidths.length) {
                width = Math.max(width, minColWidths[c]);
            }
            colgroup.sub(new Tag("col").css("width", width + "px"));
        }
        table.sub(colgroup);
        Tag tbody = new Tag("tbody");
        for (int r = 0; r < clipped.getRowCount(); r++) {
            Tag tr = new Tag("tr").css("height", rowHeights.get(r) + "px");
            if (frozenColumnRow != null && r < frozenColumnRow.getRow()) {
                tr.cls("frozen-row");
            }
            Iterator it = clipped.getRow(r);
            while (it.hasNext()) {
                CellElement cell = (CellElement) it.next();
                // A td is written only for cells that start in row r, so a cell spanning several
                // rows appears once.
                if (cell.getRow() != r) {
                    continue;
                }
                // A merged cell's box covers all its spanned columns and rows: a cell at column 1
                // with span 2 takes the widths of columns 1 and 2.
                int width = columnWidths.getRangeValue(cell.getColumn(), cell.getColumn() + cell.getColumnSpan());
                int height = rowHeights.getRangeValue(cell.getRow(), cell.getRow() + cell.getRowSpan());
                Tag td = cellWriter.createTDTag(new HtmlWriteCellBox(cell, width, height));
                if (frozenColumnRow != null && cell.getColumn() < frozenColumnRow.getColumn()) {
                    td.cls("frozen-column");
                }
                tr.sub(td);
            }
            tbody.sub(tr);
        }
        table.sub(tbody);
        parent.sub(table);
        return table;
    }

    private Tag hfTag(ReportHFProvider hf, String cls, int height) {
        // Null, so nothing is drawn, when there is no header or footer or its height is zero or
        // less.
        if (hf == null || height <= 0) {
            return null;
        }
        // The image is as wide as the paper less both margins, all in 96-dpi pixels; 794 − 76 − 76
        // gives 642.
        int width = page.getPaperWidth().toPixI(96) - page.getMarginLeft().toPixI(96) - page.getMarginRight().toPixI(96);
        if (width <= 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        hf.paint(g2d, new Rectangle2D.Double(0, 0, width, height), width, page.getCurrentPageNumber(),
                page.getTotalPages(), page.getFirstPage(), false, 96);
        g2d.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        // The PNG is inlined as a base64 data URL, so the page needs no separate request for it.
        String src = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(out.toByteArray());
        return new Tag("div").cls(cls).sub(new Tag("img").attr("src", src));
    }
}
