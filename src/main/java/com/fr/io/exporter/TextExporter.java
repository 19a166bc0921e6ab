/*
 * Writes report cells as tab-separated plain text in the platform default charset, one line per
 * report row. The workbook path unwraps PackedReport layers to reach the inner report. Layer
 * reports are paged and exported page by page, while other reports are written straight from their
 * cell iterator. writeCells places each cell with tabs based on its column. The page-set path
 * follows each page with blank lines and stops at the first page that cannot be clipped.
 */
package com.fr.io.exporter;

import com.fr.base.Style;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.PackedReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.core.cal.layer.LayerReport;
import com.fr.report.report.ResultECReport;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Iterator;
import java.util.List;

/**
 * 将结果报表导出为Text?式
 *
 */
public class TextExporter extends AbstractAppExporter {

	/**
     * 导出报表
     *
     * @param out  流
     * @param book result book
     * @throws Exception .
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // A null workbook, or a null inner report, is an error rather than empty output.
        if (book == null) {
            throw new Exception("Report can not be null!");
        }

        List paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(book);
        ResultECReport innerReport;
        for (int i = 0; i < book.getReportCount(); i++) {
            innerReport = (ResultECReport) book.getResultReport(i);
            // Unwraps any depth of PackedReport nesting to reach the report that holds the cells.
            while (innerReport instanceof PackedReport) {
                innerReport = (ResultECReport) ((PackedReport) innerReport).getPackee();
            }
            export(out, innerReport, (PaperSettingProvider) paperSettingList.get(i));
        }
    }

    private void export(OutputStream out, ResultECReport report, PaperSettingProvider paperSetting)
            throws Exception {
        if (report == null) {
            throw new Exception("Report can not be null!");
        }

        if (report instanceof LayerReport || report instanceof LayerPageReport) {
            // Layer reports are turned into pages first, and the page set is released after
            // export.
            PageSetProvider pageSet = report.generateReportPageSet(paperSetting).traverse4Export();
            export(out, pageSet);
            pageSet.release();
        } else {
            // The writer is flushed, not closed, so later reports can still write to out.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));

            Iterator ceIt = report.cellIterator();
            writeCells(writer, ceIt);
            writer.flush();
        }
    }

    private void writeCells(PrintWriter writer, Iterator ceIt) {
        //获取每一?CellElement
        StringBuffer csvRowBuf = new StringBuffer();
        String text = null;
        // currentBufRow starts at 0, so if the first cell lies in a later row, an empty line is
        // written before it.
        int currentBufRow = 0;
        int currentBufCol = 0;

        while (ceIt.hasNext()) {
            CellElement cellElement = (CellElement) ceIt.next();

            Object value = cellElement.getValue();
            // Null values are written as a single space.
            if (value == null) value = " ";
            Style style = cellElement.getStyle();
            Format format = style.getFormat();
            text = Style.valueToText(value, format);

            int column = cellElement.getColumn();
            int row = cellElement.getRow();
            // Cells are expected in row-major order. A new row flushes the previous line and
            // starts from the new cell's text, after one leading tab per column. A gap of skipped rows
            // produces no blank lines.
            if (row > currentBufRow) {
                if (csvRowBuf != null) {
                    writer.println(csvRowBuf.toString());
                }
                currentBufRow = row;
                currentBufCol = 0;

                csvRowBuf = new StringBuffer();
                for (int c = 0; c < column; c++) {
                    csvRowBuf.append('\t');
                }
                csvRowBuf.append(text);
                currentBufCol = column;
                continue;
            }

            // Tabs are counted from the previous cell's column. For example, going from column 1
            // to column 4 adds three tabs, so cells within a row must arrive in ascending column
            // order.
            for (int c = currentBufCol; c < column; c++) {
                csvRowBuf.append('\t');
            }
            csvRowBuf.append(text);
            currentBufCol = column;
        }

        if (csvRowBuf != null) {
            // The last line is printed without a line terminator.
            writer.print(csvRowBuf.toString());
        }
    }

    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        if (pageSet == null) {
            throw new Exception("Error! pages is null");
        }

        for (int i = 0; i < pageSet.size(); i++) {
            ClippedPageProvider reportPage = ExporterUtils.support(pageSet.getPage(i));

            if (reportPage == null) {
                break;
            }

            // A fresh writer is created for each page over the same stream, and it is flushed
            // after the page.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));

            if (reportPage != null) {
                Iterator ceIt = reportPage.cellIterator();
                writeCells(writer, ceIt);

                // The first println ends the page's unterminated last line, and the next three
                // leave blank lines between pages.
                writer.println();
                writer.println();
                writer.println();
                writer.println();
            }
            writer.flush();
        }
    }
}
