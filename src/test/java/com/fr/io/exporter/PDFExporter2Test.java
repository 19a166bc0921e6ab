/*
 * Exports page sets and a workbook with PDFExporter2, then reads each result back with iText's
 * PdfReader. Each report page goes onto its own PDF page, sized from its paper setting, and
 * landscape swaps width and height. An empty page set still yields one blank page, and a sheet is
 * split into pages by its paper.
 */
package com.fr.io.exporter;

import com.fr.base.PaperSize;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.page.ClippedECPageTest;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.unit.INCH;
import com.lowagie.text.pdf.PdfReader;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;

public class PDFExporter2Test {

    /**
     * Writes the PDF to memory and returns its bytes for PdfReader.
     */
    private static byte[] export(PageSetProvider pageSet) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PDFExporter2().export(out, pageSet);
        return out.toByteArray();
    }

    @Test
    public void eachPageOnAPDFPageOfItsPaperAndNoPagesGiveABlankOne() throws Exception {
        PaperSetting portrait = new PaperSetting();
        portrait.setPaperSize(new PaperSize(new INCH(8), new INCH(10)));
        PaperSetting landscape = new PaperSetting();
        landscape.setPaperSize(new PaperSize(new INCH(8), new INCH(10)));
        landscape.setOrientation(1);
        ReportPageProvider[] pages = {
                new ReportPage(new ClippedPageProvider[0], portrait, new ReportSettings(), null, null, null, 1, 2),
                new ReportPage(new ClippedPageProvider[0], landscape, new ReportSettings(), null, null, null, 2, 2)};

        PdfReader reader = new PdfReader(export(new ArrayPageSet(pages)));
        assertEquals(2, reader.getNumberOfPages());
        // Widths are in points, 72 per inch. The portrait page is 8 × 72 = 576, and the landscape
        // page takes the 10-inch side, 10 × 72 = 720.
        assertEquals(576f, reader.getPageSize(1).getWidth(), 0.5f);
        assertEquals(720f, reader.getPageSize(2).getWidth(), 0.5f);

        // A PDF needs at least one page, so the empty set produces a single blank one.
        assertEquals(1, new PdfReader(export(PageSetProvider.EMPTY_PAGE)).getNumberOfPages());

        // The sheet and paper from ClippedECPageTest paginate into three pages when exported as a
        // workbook.
        PageRWorkSheet sheet = ClippedECPageTest.sheet(10, 1);
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(ClippedECPageTest.paper());
        sheet.setReportSettings(settings);
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("sheet1", sheet);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PDFExporter2().export(out, book);
        assertEquals(3, new PdfReader(out.toByteArray()).getNumberOfPages());
    }
}
