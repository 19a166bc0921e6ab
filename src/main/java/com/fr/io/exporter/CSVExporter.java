/*
 * Writes report cells as comma-separated lines, one line per report row, encoded with the server
 * charset from ConfigManager. exportReport fills skipped columns with empty fields, pads each row
 * out to the column count, and quotes awkward values. The workbook path exports each result
 * report's full row range to the same stream, one after another. The page-set path exports each
 * clipped page in turn and stops at the first page that cannot be clipped.
 */
package com.fr.io.exporter;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Iterator;
import java.util.List;

/**
 * 将结果报表导出为CSV?式
 *
 */
public class CSVExporter extends AbstractAppExporter {


    /**
     * 写入指定范围的数据
     *
     * @param out      out
     * @param reportCase     数据来源
     * @param startRow 初始行
     * @param endRow   终?行
     * @throws Exception .
     */
    public void exportReport(OutputStream out, ElementGetter reportCase, int startRow, int endRow) throws Exception {

        // The writer is only flushed and never closed, so out stays open for the next report or
        // page written to it.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, ConfigManager.getInstance().getServerCharset()));

        int columnCount = reportCase.getColumnCount();
        StringBuffer csvRowBuf;
        // endRow is exclusive.
        for (int row = startRow; row < endRow; row++) {
            csvRowBuf = new StringBuffer();
            //获取每一?CellElement
            Iterator it = reportCase.getRow(row);
            // mark_col is the next column that has not yet been written.
            int mark_col = 0;
            while (it.hasNext()) {
                CellElement cell = (CellElement) it.next();
                int cell_col = cell.getColumn();
                // Worked example: with mark_col 0 and a cell at column 3, this loop writes ",,"
                // and the cell adds one more comma, giving ",,,value", which is four fields.
                for (; mark_col < cell_col; mark_col++) {
                    if (mark_col != 0) {
                        csvRowBuf.append(',');
                    }
                    csvRowBuf.append("");
                }

                Object value = cell.getValue();
                CellGUIAttr gui = cell.getCellGUIAttr();
                // Cells whose GUI attribute disables printing content export an empty field.
                if (gui != null && !gui.isPrintContent()) {
                    value = "";//界面不可?的格式.
                }
                if (value == null) {
                    value = "";
                }
                Style style = cell.getStyle();
                Format format = style.getFormat();


                // A comma goes before the cell's own field unless it is the first.
                if (cell_col != 0) {
                    csvRowBuf.append(',');
                }

                String str = Style.valueToText(value, format);
                // Values containing an ASCII or full-width comma, a quote or a line break are
                // wrapped in quotes. Quotes inside the value are doubled.
                if (str.indexOf(",") != -1 || str.indexOf("\uff0c")!= -1 || str.indexOf('"') != -1
                        || str.indexOf('\n') != -1 || str.indexOf('\r') != -1) {
                    str = "\"" + str.replace("\"", "\"\"") + "\"";
                }
                csvRowBuf.append(str);
                // The next cell must lie in a later column, because padding only ever moves
                // forward from here.
                mark_col = cell_col + 1;
            }
            // Worked example: with columnCount 5 and a last cell at column 2, two commas are
            // appended, so the row has five fields.
            for (; mark_col < columnCount; mark_col++) {
                if (mark_col != 0) {
                    csvRowBuf.append(',');
                }
                csvRowBuf.append("");
            }

            writer.println(csvRowBuf.toString());
        }
        writer.flush();
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        List paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(book);
        int len = book.getReportCount();
        for (int i = 0; i < len; i++) {
            // paperSettingList is read by the same index as the reports, so it must hold one entry
            // per report.
            export(out, book.getResultReport(i), (PaperSettingProvider) paperSettingList.get(i));
        }
    }

    private void export(OutputStream out, ResultReport report, PaperSettingProvider paperSetting)
            throws Exception {
        if (report != null) {
            FRContext.getLogger().info("UnLayerReport start export");
            // The result report is cast to ECReport and every row from 0 to its row count is
            // exported.
            exportReport(out, (ECReport) report, 0, ((ECReport) report).getRowCount());
        }
    }

    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider reportPage = pageSet.getPage(i);
            ClippedPageProvider page = ExporterUtils.support(reportPage);
            if (page == null) {
                break;//遇到无法裁剪的页即停止
            }
            exportReport(out, (ElementGetter) page, 0, ((ElementGetter) page).getRowCount());
        }
    }
}
