/*
 * Drives the HSSF and XSSF wrapper classes over Apache POI objects. Each workbook is written out
 * and read back with WorkbookFactory, so the assertions check what the wrappers actually stored in
 * the file, not just in memory. Another test checks that a font wrapper of one format is refused
 * by the other format's style and rich-text wrappers. A final test checks how PaperSettingWrapper
 * chooses between a page's own paper setting and the report's.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class POIWrapperTest {

    /**
     * A 1x1 PNG.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Test
    public void anExcelWorkbookIsBuiltThroughTheWrappers() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        // The wrappers act on the same HSSFWorkbook, so their changes show up in wb when it is
        // written.
        POIWorkbookAction book = new HssfWorkbookWrapper(wb);
        book.setSheetName(0, "Sales");

        POIFontAction font = new HssfFontWrapper();
        // The wrapper is bound to a font created through the workbook wrapper. Name and bold
        // weight are then set on that font.
        font.setFont(book.createFont());
        font.setFontName("Arial");
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        HSSFCellStyle cellStyle = wb.createCellStyle();
        POICellStyleAction style = new HssfCellStyleWrapper(cellStyle);
        // The style wrapper takes the font wrapper, and the read-back cell's font index must point
        // at this Arial bold font.
        style.setFont(font);
        style.setBorderTop(CellStyle.BORDER_THIN);
        style.setWrapText(true);

        HssfCellWrapper text = new HssfCellWrapper(sheet.createRow(0).createCell(0));
        text.setCellValue("Total");
        // getCell exposes the underlying POI cell, so the plain HSSF style can be applied
        // directly.
        text.getCell().setCellStyle(cellStyle);
        new HssfCellWrapper(sheet.getRow(0).createCell(1)).setCellValue(2.5);
        // The formula is stored as its text and must read back as "B1*2".
        new HssfCellWrapper(sheet.getRow(0).createCell(2)).setCellFormula("B1*2");

        POIRichStringAction<HSSFRichTextString> rich = new HssfRichStringWrapper(new HSSFRichTextString("ab cd"));
        // The font covers characters 0 to 2 ("ab") only, so the string has two formatting runs.
        rich.applyFont(0, 2, font);
        sheet.getRow(0).createCell(3).setCellValue(rich.getRichString());

        new HssfHeaderWrapper(sheet.getHeader()).setCenter("Report");
        new HssfPrintSetupWrapper1(sheet.getPrintSetup()).setLandscape(true);
        new HssfSheetWrapper(sheet).setRowBreak(5);
        // The anchor spans column 0 to 1 and row 2 to 3.
        POIClientAnchorAction anchor = new HssfClientAnchorWrapper(new HSSFClientAnchor(0, 0, 0, 0, (short) 0, 2, (short) 1, 3));
        // addPicture returns the index that the patriarch wrapper uses to place the picture at the
        // anchor.
        new HssfPatriarchWrapper(sheet.createDrawingPatriarch()).createPicture(anchor, book.addPicture(PNG, Workbook.PICTURE_TYPE_PNG));

        // Reading the written bytes back proves that every wrapper call was saved in the file.
        Workbook read = reread(wb);
        assertEquals(1, read.getNumberOfSheets());
        Sheet s = read.getSheet("Sales");
        assertEquals("Total", s.getRow(0).getCell(0).getStringCellValue());
        Font readFont = read.getFontAt(s.getRow(0).getCell(0).getCellStyle().getFontIndex());
        assertEquals("Arial", readFont.getFontName());
        assertEquals(HSSFFont.BOLDWEIGHT_BOLD, readFont.getBoldweight());
        assertTrue(s.getRow(0).getCell(0).getCellStyle().getWrapText());
        assertEquals(2.5, s.getRow(0).getCell(1).getNumericCellValue(), 0);
        assertEquals("B1*2", s.getRow(0).getCell(2).getCellFormula());
        assertEquals(2, s.getRow(0).getCell(3).getRichStringCellValue().numFormattingRuns());
        assertEquals("Report", s.getHeader().getCenter());
        assertTrue(s.getPrintSetup().getLandscape());
        assertTrue(s.isRowBroken(5));
        assertTrue(Arrays.equals(PNG, read.getAllPictures().get(0).getData()));
    }

    @Test
    public void anExcel2007WorkbookIsBuiltThroughTheWrappers() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet sheet = wb.createSheet();
        POIWorkbookAction book = new XssfWorkbookWrapper(wb);
        book.setSheetName(0, "Sales");

        POIFontAction font = new XssfFontWrapper();
        font.setFont(book.createFont());
        font.setItalic(true);
        CellStyle cellStyle = wb.createCellStyle();
        new XssfCellStyleWrapper(cellStyle).setFont(font);

        XssfCellWrapper cell = new XssfCellWrapper(sheet.createRow(0).createCell(0));
        cell.setCellFormula("1+2");
        cell.getCell().setCellStyle(cellStyle);
        POIRichStringAction rich = new XssfRichStringWrapper(new XSSFRichTextString("ab cd"));
        // The font covers characters 3 to 5, "cd", of "ab cd".
        rich.applyFont(3, 5, font);
        // The raw wrapper type returns Object, hence the cast back to the XSSF rich string.
        sheet.getRow(0).createCell(1).setCellValue((XSSFRichTextString) rich.getRichString());

        new XssfFooterWrapper(sheet.getFooter()).setRight("page");
        new XssfSheetWrapper(sheet).setColumnBreak((short) 2);
        new XssfPatriarchWrapper(sheet.createDrawingPatriarch()).createPicture(
                new XssfClientAnchorWrapper(wb.getCreationHelper().createClientAnchor()), book.addPicture(PNG, Workbook.PICTURE_TYPE_PNG));

        Workbook read = reread(wb);
        Sheet s = read.getSheet("Sales");
        Cell c = s.getRow(0).getCell(0);
        assertEquals("1+2", c.getCellFormula());
        assertTrue(read.getFontAt(c.getCellStyle().getFontIndex()).getItalic());
        assertEquals("ab cd", s.getRow(0).getCell(1).getStringCellValue());
        assertEquals("page", s.getFooter().getRight());
        assertTrue(s.isColumnBroken(2));
        // The XSSF picture is stored once, in the workbook's picture list.
        assertEquals(1, read.getAllPictures().size());
    }

    @Test
    public void fontsOfTheOtherFormatAreRefused() {
        // The XSSF font goes into the HSSF style, and then an HSSF font into the XSSF rich string.
        // Each direction must throw ClassCastException.
        POIFontAction xssfFont = new XssfFontWrapper(new XSSFWorkbook().createFont());
        try {
            new HssfCellStyleWrapper(new HSSFWorkbook().createCellStyle()).setFont(xssfFont);
            fail();
        } catch (ClassCastException expected) {
        }
        try {
            new XssfRichStringWrapper(new XSSFRichTextString("ab")).applyFont(0, 1, new HssfFontWrapper(new HSSFWorkbook().createFont()));
            fail();
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void aPageOwnPaperSettingWinsOverTheReportOne() {
        // The page setting has orientation 1 and no margin; the report's setting has a margin and
        // orientation 0.
        PaperSettingProvider page = paper(new PaperSize(UNIT.ZERO, UNIT.ZERO), null, 1);
        final PaperSettingProvider global = paper(new PaperSize(UNIT.ZERO, UNIT.ZERO), new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO), 0);
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(global);

        // The list is indexed by page number, and index 1 holds the page setting. So size and
        // orientation come from it, while the margin falls back to the report's because the page's
        // margin is null.
        PaperSettingWrapper ps = new PaperSettingWrapper(Arrays.asList(null, page), 1, settings);
        assertSame(page.getPaperSize(), ps.getPaperSize());
        assertSame(global.getMargin(), ps.getMargin());
        assertEquals(1, ps.getOrientation());

        // Index 0 holds null, so the report's paper size and orientation are used.
        ps = new PaperSettingWrapper(Arrays.asList(null, page), 0, settings);
        assertSame(global.getPaperSize(), ps.getPaperSize());
        assertEquals(0, ps.getOrientation());
        // Index 3 lies past the one-element list, and this also falls back to the report's setting
        // instead of failing.
        ps = new PaperSettingWrapper(Arrays.asList(page), 3, settings);
        assertSame(global.getPaperSize(), ps.getPaperSize());
    }

    private static PaperSettingProvider paper(PaperSize size, Margin margin, int orientation) {
        PaperSetting paper = new PaperSetting();
        paper.setPaperSize(size);
        paper.setMargin(margin);
        paper.setOrientation(orientation);
        return paper;
    }

    /**
     * Writes the workbook to memory and builds a fresh one from the bytes, detecting the format
     * itself.
     */
    private static Workbook reread(Workbook wb) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
    }
}
