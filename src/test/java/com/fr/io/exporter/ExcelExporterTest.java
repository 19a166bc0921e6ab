/*
 * Builds a small template sheet with a merged bold title, a formatted number and a formatted date,
 * calculates it into a result book, exports it to Excel bytes and reads them back with Apache POI
 * to check what survived. salesSheet and book supply the input, and assertSales holds the
 * expectations that several tests share for the first sheet. The tests vary the target format
 * (HSSF for 2003, XSSF for 2007), export attributes, the chosen sheets, hidden rows, formulas, an
 * empty sheet and a null book.
 */
package com.fr.io.exporter;

import com.fr.base.Formula;
import com.fr.base.ModuleContext;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.unit.FU;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ExcelExporterTest {

    static {
        // Runs once when the class loads, so the engine module is started before any test builds,
        // calculates or exports a book.
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    /**
     * A fixed instant, so the date read back can be compared with a known value rather than with
     * the current time.
     */
    private static final Date DAY = new Date(1400000000000L);

    public static WorkSheet salesSheet() {
        WorkSheet sheet = new WorkSheet();
        // Column 0, row 0, spanning two columns and one row, which assertSales expects back as the
        // merged region A1:B1.
        DefaultTemplateCellElement title = new DefaultTemplateCellElement(0, 0, 2, 1, "Sales");
        // Bold Arial at size 14; assertSales checks only that the exported font is heavier than
        // normal.
        title.setStyle(Style.DEFAULT_STYLE.deriveFRFont(FRFont.getInstance("Arial", Font.BOLD, 14)));
        sheet.addCellElement(title);
        // Column 0, row 1, which is cell A2; the formulas in the formula test refer to it.
        DefaultTemplateCellElement amount = new DefaultTemplateCellElement(0, 1, 12.5);
        amount.setStyle(Style.DEFAULT_STYLE.deriveFormat(new DecimalFormat("#,##0.00")));
        sheet.addCellElement(amount);
        // Column 1, row 1, which is cell B2, written as a date so Excel sees a date format.
        DefaultTemplateCellElement day = new DefaultTemplateCellElement(1, 1, DAY);
        day.setStyle(Style.DEFAULT_STYLE.deriveFormat(new SimpleDateFormat("yyyy-MM-dd")));
        sheet.addCellElement(day);
        return sheet;
    }

    /**
     * The book of the sheets, S1, S2 and so on, calculated by the page actor.
     */
    static ResultWorkBook book(WorkSheet... sheets) {
        WorkBook book = new WorkBook();
        for (int i = 0; i < sheets.length; i++) {
            // Sheets are named S1, S2 and so on in argument order; the selection and empty-sheet
            // tests read these names back.
            book.addReport("S" + (i + 1), sheets[i]);
        }
        // Calculated with no parameters, so every value is just the literal placed in the
        // template.
        return book.execute(new HashMap(), new PageActor());
    }

    public static void assertSales(Workbook wb) {
        Sheet sheet = wb.getSheetAt(0);
        // The title span must be the first merged region of the sheet.
        CellRangeAddress merged = sheet.getMergedRegion(0);
        assertEquals("A1:B1", merged.formatAsString());
        Cell title = sheet.getRow(0).getCell(0);
        assertEquals("Sales", title.getStringCellValue());
        // 400 is POI's normal weight, so anything above it means the bold style was kept.
        assertTrue(wb.getFontAt(title.getCellStyle().getFontIndex()).getBoldweight() > 400);
        Cell amount = sheet.getRow(1).getCell(0);
        assertEquals(12.5, amount.getNumericCellValue(), 0);
        assertEquals("#,##0.00", amount.getCellStyle().getDataFormatString());
        Cell day = sheet.getRow(1).getCell(1);
        assertTrue(DateUtil.isCellDateFormatted(day));
        // Allows up to a second of difference, since Excel keeps a date as a serial day number
        // rather than exact milliseconds.
        assertEquals(DAY.getTime(), day.getDateCellValue().getTime(), 1000);
    }

    @Test
    public void excel2003ReadsBackWithMergeStyleNumberAndDate() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter().exportFor2003(out, book(salesSheet()), false);
        assertSales(new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void excelExportsAs2007WhenItsLibraryIsThere() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The plain export is read back with XSSF, so here it writes the 2007 format.
        new ExcelExporter().export(out, book(salesSheet()));
        assertSales(new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void exportAttributesWithoutExcelAttributesExportWithTheDefaults() throws Exception {
        // The cast lets the test attach export attributes; an empty ReportExportAttr has no Excel
        // settings.
        PageRWorkBook book = (PageRWorkBook) book(salesSheet());
        book.setReportExportAttr(new ReportExportAttr());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter().exportFor2003(out, book, false);
        assertSales(new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void onlyTheChosenSheetsAreExported() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sheet indexes are zero based, so 2 picks the third sheet, S3, and drops the other two.
        new ExcelExporter().export(out, book(salesSheet(), salesSheet(), salesSheet()), false, new int[]{2});
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, wb.getNumberOfSheets());
        assertEquals("S3", wb.getSheetName(0));
    }

    @Test
    public void hiddenRowsAreLeftOutAndTheCellsBelowMoveUp() throws Exception {
        WorkSheet sheet = salesSheet();
        // A zero height hides row 0, so the exported sheet starts with the amount row.
        sheet.setRowHeight(0, FU.getInstance(0));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter().exportFor2003(out, book(sheet), false);
        Sheet read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
        // The amount, which was in row 1 of the template, is now in row 0.
        assertEquals(12.5, read.getRow(0).getCell(0).getNumericCellValue(), 0);
    }

    @Test
    public void keptFormulasAreWrittenAsExcelFormulasAndOthersAsTheirResults() throws Exception {
        WorkSheet sheet = salesSheet();
        Formula kept = new Formula("=SUM(A2:A2)");
        // A formula kept in the result is written as an Excel formula, read back without its
        // leading "=".
        kept.setReserveInResult(true);
        sheet.addCellElement(new DefaultTemplateCellElement(0, 2, kept));
        // Not kept, so only its value is written: A2 is 12.5, and 12.5 * 2 gives 25.
        sheet.addCellElement(new DefaultTemplateCellElement(1, 2, new Formula("=A2*2")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter().exportFor2003(out, book(sheet), false);
        Sheet read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
        assertEquals("SUM(A2:A2)", read.getRow(2).getCell(0).getCellFormula());
        assertEquals(25, read.getRow(2).getCell(1).getNumericCellValue(), 0);
    }

    @Test
    public void anEmptySheetGivesNoExcelSheetAndNoBookIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first sheet has no cells, so the exported book holds only S2.
        new ExcelExporter().exportFor2003(out, book(new WorkSheet(), salesSheet()), false);
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, wb.getNumberOfSheets());
        assertEquals("S2", wb.getSheetName(0));
        try {
            // Excel2007Exporter rejects a null book with an exception before anything is written.
            new Excel2007Exporter().export(out, (ResultWorkBook) null);
            fail();
        } catch (Exception e) {
            assertEquals("Report can not be null!", e.getMessage());
        }
    }
}
