/*
 * Checks how a result sheet is cut into pages. Each test builds a grid with the shared helpers,
 * calls generateReportPageSet with one fixed paper, and reads pages back as "column,row=value"
 * lists or through the page accessors. The helpers are public and static because
 * PageXmlOperatorTest builds its sheets and compares its pages with them.
 */
package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ClippedECPageTest {

    /**
     * A result sheet of rows × columns cells named by place ("r3c1"), columns 100 px wide, rows
     * 20 px high; the paper's content takes two columns and four rows.
     */
    public static PageRWorkSheet sheet(int rows, int columns, CellElement... extra) {
        DefaultCellCase cellCase = new DefaultCellCase();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                // The constructor takes the column before the row, so "r3c1" sits at column 1, row
                // 3.
                cellCase.add(new DefaultTemplateCellElement(c, r, "r" + r + "c" + c), true);
            }
        }
        // Each extra cell first clears every plain cell under its span, so a merged cell replaces
        // the grid cells it covers instead of overlapping them.
        for (CellElement cell : extra) {
            for (int r = cell.getRow(); r < cell.getRow() + cell.getRowSpan(); r++) {
                for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan(); c++) {
                    // removeCell also takes the column first, matching the constructor order
                    // above.
                    cellCase.removeCell(c, r);
                }
            }
            cellCase.add(cell, true);
        }
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.setCellCase(cellCase);
        for (int c = 0; c < columns; c++) {
            sheet.setColumnWidth(c, px(100));
        }
        for (int r = 0; r < rows; r++) {
            sheet.setRowHeight(r, px(20));
        }
        // A fresh ReportPageAttr is set so the tests can cast it and switch on repeated header or
        // footer rows.
        sheet.setReportPageAttr(new ReportPageAttr());
        return sheet;
    }

    public static PaperSetting paper() {
        PaperSetting paper = new PaperSetting();
        // The content area is 250 - 10 - 10 = 230 px wide and 110 - 20 = 90 px high, so 2 columns
        // (200 ≤ 230) and 4 rows (80 ≤ 90) fit.
        paper.setPaperSize(new PaperSize(px(250), px(110)));
        paper.setMargin(new Margin(px(10), px(10), px(10), px(10)));
        return paper;
    }

    public static UNIT px(int pix) {
        // Converts pixels at 96 dots per inch into the library's unit; sheet and paper both use
        // it, so their sizes compare directly.
        return FU.valueOfPix(pix, 96);
    }

    public static List<String> values(ClippedPageProvider page) {
        List<String> values = new ArrayList<String>();
        for (Iterator it = page.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            // Column and row come from the clipped page's own cells, so they are positions within
            // that page, while the value still names the sheet cell it came from.
            values.add(cell.getColumn() + "," + cell.getRow() + "=" + cell.getValue());
        }
        return values;
    }

    @Test
    public void sheetIsCutByPaperDownThenAcrossWithRepeatedHeaderRow() {
        // Column 2, row 3, one column wide and two rows high, so it straddles the line between the
        // first and second page downwards.
        DefaultTemplateCellElement merged = new DefaultTemplateCellElement(2, 3, 1, 2, "merged");
        PageRWorkSheet sheet = sheet(10, 3, merged);
        ((ReportPageAttr) sheet.getReportPageAttr()).setRepeatHeaderRow(0, 0);

        PageSetProvider pages = sheet.generateReportPageSet(paper());

        // Ten rows need three pages downwards (4, then 3 + header, then 3 + header), and the third
        // column needs a second run across, so 3 × 2 = 6.
        assertEquals(6, pages.size());
        // Index 1 is the second page down: header row 0 first, then sheet rows 4 to 6 renumbered 1
        // to 3.
        ClippedPageProvider second = pages.getPage(1).getPages()[0];
        assertEquals("[0,0=r0c0, 1,0=r0c1, 0,1=r4c0, 1,1=r4c1, 0,2=r5c0, 1,2=r5c1, 0,3=r6c0, 1,3=r6c1]",
                values(second).toString());
        // Index 3 is the first page of the second column run, so pages go down the first two
        // columns before moving across.
        ClippedECPage across = (ClippedECPage) pages.getPage(3).getPages()[0];
        // Only sheet column 2 is left for this run, and its four rows are sheet rows 0 to 3.
        assertEquals(1, across.getColumnCount());
        assertEquals(4, across.getRowCount());
        assertEquals(4, across.getCurrentPageNumber());
        assertEquals(6, across.getTotalPageNumber());
        // The merged cell's second row lies on the next page, so this page holds a copy cut to one
        // row that carries BrokenCellInfo for the part shown.
        PageExportCellElement cut = (PageExportCellElement) across.getCellElement(0, 3);
        assertEquals("merged", cut.getValue());
        assertEquals(1, cut.getRowSpan());
        assertNotNull(cut.getBrokenCellInfo());
    }

    @Test
    public void pageBreaksOfCellsRepeatedFooterAndOversizedRows() {
        DefaultTemplateCellElement breaking = new DefaultTemplateCellElement(0, 1, "break");
        CellPageAttr after = new CellPageAttr();
        after.setPageAfterRow(true);
        breaking.setCellPageAttr(after);
        // Row 1 becomes a single cell that asks for a page break after its row.
        PageRWorkSheet sheet = sheet(6, 1, breaking);
        ((ReportPageAttr) sheet.getReportPageAttr()).setRepeatFooterRow(5, 5);
        // 500 px is far taller than the 90 px content height, so row 3 cannot share a page with
        // any other body row.
        sheet.setRowHeight(3, px(500));

        PageSetProvider pages = sheet.generateReportPageSet(paper());

        // The pages hold rows 0-1 (ended by the break), row 2, the oversized row 3 alone, and row
        // 4, each followed by footer row 5; row 5 never appears as a body row.
        assertEquals(4, pages.size());
        assertEquals("[0,0=r0c0, 0,1=break, 0,2=r5c0]", values(pages.getPage(0).getPages()[0]).toString());
        assertEquals("[0,0=r2c0, 0,1=r5c0]", values(pages.getPage(1).getPages()[0]).toString());
        assertEquals("[0,0=r3c0, 0,1=r5c0]", values(pages.getPage(2).getPages()[0]).toString());
        assertEquals("[0,0=r4c0, 0,1=r5c0]", values(pages.getPage(3).getPages()[0]).toString());
    }
}
