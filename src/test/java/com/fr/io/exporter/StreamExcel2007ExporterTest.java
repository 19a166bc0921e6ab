/*
 * Exports the sales sheet, grown by 10008 numeric rows, through StreamExcel2007Exporter and opens
 * the result with XSSFWorkbook. The sales cells must still match, and the last row must keep its
 * value. This shows that rows moved out of the exporter's in-memory window still reach the file.
 */
package com.fr.io.exporter;

import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static com.fr.io.exporter.ExcelExporterTest.assertSales;
import static com.fr.io.exporter.ExcelExporterTest.book;
import static com.fr.io.exporter.ExcelExporterTest.salesSheet;
import static org.junit.Assert.assertEquals;

public class StreamExcel2007ExporterTest {

    @Test
    public void streamedExcel2007KeepsRowsPastItsWindow() throws Exception {
        WorkSheet sheet = salesSheet();
        // Fills rows 2 to 10009 of column 0, each with its own row number as the value.
        for (int row = 2; row < 10010; row++) {
            sheet.addCellElement(new DefaultTemplateCellElement(0, row, row));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new StreamExcel2007Exporter().export(out, book(sheet));
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        assertSales(wb);
        // Row 10009 is the last one written and must hold 10009.
        assertEquals(10009, wb.getSheet("S1").getRow(10009).getCell(0).getNumericCellValue(), 0);
    }
}
