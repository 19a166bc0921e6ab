package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainter;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.OutputStream;

/**
 * Exports report pages to PDF: each page on a PDF page of its paper, painted as it is printed,
 * at 72 dpi, so one pixel is one PDF point.
 */
public class PDFExporter2 extends AbstractAppExporter {

    private static final int RESOLUTION = 72;

    public PDFExporter2() {
    }

    /**
     * Exports the reports of the book, each cut by its own paper.
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // Each report's pages are cut by its own paper setting, and the pages are released once
        // they are written.
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        export(out, pageSet);
        pageSet.release();
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                // A null page ends the document, so no later pages are written.
                break;
            }
            float width = page.getPaperWidth().toPixF(RESOLUTION);
            float height = page.getPaperHeight().toPixF(RESOLUTION);
            // The size is set before open or newPage, because a PDF page takes the size current
            // when it starts.
            document.setPageSize(new Rectangle(width, height));
            // The first page opens the document, and each later one starts a new page.
            if (document.isOpen()) {
                document.newPage();
            } else {
                document.open();
            }
            PdfContentByte cb = writer.getDirectContent();
            Graphics2D g2d = cb.createGraphics(width, height);
            // At 72 dpi the painting is in PDF points, the units createGraphics takes.
            new PagePainter(page, g2d, RESOLUTION, true).convert();
            g2d.dispose();
        }
        // With no pages the document is opened here, so that close can write it.
        if (!document.isOpen()) {
            document.open();
        }
        // A document of no pages still gets one, blank, so that it can be closed.
        writer.setPageEmpty(false);
        document.close();
    }
}
