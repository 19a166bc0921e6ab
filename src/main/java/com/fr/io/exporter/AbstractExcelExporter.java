package com.fr.io.exporter;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.cache.list.IntList;
import com.fr.general.FRFont;
import com.fr.general.GeneralContext;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.exporter.POIWrapper.POICellAction;
import com.fr.io.exporter.POIWrapper.POICellStyleAction;
import com.fr.io.exporter.POIWrapper.POIClientAnchorAction;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIHeaderFooterAction;
import com.fr.io.exporter.POIWrapper.POIPatriarchAction;
import com.fr.io.exporter.POIWrapper.POIPrintSetupAction;
import com.fr.io.exporter.POIWrapper.POIRichStringAction;
import com.fr.io.exporter.POIWrapper.POISheetAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.RichChar;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * What the Excel exporters of every POI model share: the book walked report by report, styles,
 * fonts, values, formulas, pictures, page settings and sheet names, through the POI wrappers.
 */
public abstract class AbstractExcelExporter extends AbstractAppExporter {

    /**
     * The formula a cell gets when its formula could not be written for the sheet.
     */
    protected static final String FORMULA_ERROR = "#REF!";

    /**
     * The longest sheet name Excel takes; the "(n)" suffix for a taken name must fit inside it
     * too.
     */
    private static final int SHEET_NAME_MAX_LENGTH = 31;
    /**
     * The characters Excel refuses in a sheet name; each one becomes "_".
     */
    private static final String SHEET_NAME_INVALID_CHARS = "[]:*?/\\";
    // Excel's paper sizes, by their width and height in millimetres.
    private static final int[][] PAPER_SIZES = {
            {PrintSetup.A4_PAPERSIZE, 210, 297},
            {PrintSetup.A3_PAPERSIZE, 297, 420},
            {PrintSetup.A5_PAPERSIZE, 148, 210},
            {PrintSetup.B5_PAPERSIZE, 182, 257},
            {PrintSetup.LETTER_PAPERSIZE, 216, 279},
            {PrintSetup.LEGAL_PAPERSIZE, 216, 356}
    };

    /**
     * The paper setting of each report, by index; null to take each report's own.
     */
    protected List paperSettingList;
    /**
     * The postil of each cell (by ColumnRow) of each report, by index; null for none.
     */
    protected Map[] columnRowPostileMaps;
    /**
     * The POI cell styles made for the report styles in the workbook being written.
     */
    protected Hashtable hssfCellStyleHash = new Hashtable();
    /**
     * The POI fonts made for the fonts in the workbook being written.
     */
    protected Hashtable hssfFontHash = new Hashtable();

    /**
     * Writes the calculated report as one or more sheets of the workbook.
     */
    protected abstract void innerExportReports(ResultECReport innerReport, ResultWorkBook book, POIWorkbookAction workbook,
                                               List cellList, List<String> cellFormulaList, List<Report> reportList, int index);

    /**
     * The largest horizontal offset of an anchor inside a column of the width in pixels.
     */
    protected abstract int getFloatLeftMax(double columnWidth);

    /**
     * The largest vertical offset of an anchor inside a row of the height in pixels.
     */
    protected abstract int getFloatTopMax(double rowHeight);

    /**
     * The value of a formula cell: the formula itself when it is kept as an Excel formula (then
     * queued for the cell), else its result.
     */
    protected abstract Object evalFormulaValue(Object value, boolean exHiddenRow, boolean exHiddenColumn, List cellList,
                                               POICellAction cell, Calculator cal, List cellFormulaList);

    /**
     * The rotation that executeCellStyle gives the POI cell style for the style.
     */
    protected abstract short getRotation(Style style);

    /**
     * May give null, and executeCellStyle then sets no font on the cell style.
     */
    protected abstract POIFontAction createFont(POIWorkbookAction wb, Font font);

    /**
     * The index of the data format of the pattern in the workbook.
     */
    protected abstract short getFormat(POIWorkbookAction wb, String pattern);

    /**
     * The POI rich string of the content; toRichString then applies fonts to it by character
     * range.
     */
    protected abstract POIRichStringAction initRichString(String content);

    /**
     * Writes every calculated report of the book, in order.
     */
    protected void exportBook(ResultWorkBook book, POIWorkbookAction wb, List cellList, List<String> cellFormulaList,
                              List<Report> reportList, boolean reUse) {
        // Only element-case results are written and added to reportList, so reportList positions
        // need not match i, the book index passed on.
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = book.getResultReport(i);
            if (report instanceof ResultECReport) {
                innerExportReports((ResultECReport) report, book, wb, cellList, cellFormulaList, reportList, i);
                // Added only after its sheets are written, so innerExportReports sees just the
                // reports before it in reportList.
                reportList.add(report);
            }
        }
    }

    /**
     * Makes the workbook's first font, the one of cells without their own, the server's default.
     */
    protected void setDefaultFont(POIWorkbookAction wb) {
        FRFont font = GeneralContext.getDefaultValues().getFRFont();
        // Font 0 is changed in place rather than replaced, so every cell left on the workbook's
        // default font follows it.
        POIFontAction defaultFont = wb.getFontAt((short) 0);
        defaultFont.setFontName(font.getName());
        defaultFont.setFontHeightInPoints((short) font.getSize());
    }

    /**
     * Sets the queued formula on its cell; a formula POI can't read stays as its text.
     */
    protected void dealWithFormula(POICellAction cell, String content) {
        try {
            // A formula POI rejects is logged, and the cell keeps the text with a leading "=" so
            // it still shows.
            cell.setCellFormula(content);
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage());
            // The cell is made a text cell before the value is set, so the "=" text is stored as a
            // string.
            cell.setCellType(Cell.CELL_TYPE_STRING);
            cell.setCellValue("=" + content);
        }
    }

    /**
     * The password the exported file is to be opened with, null for none.
     */
    protected String getPassword(ResultWorkBook book) {
        ReportExportAttr attr = book.getReportExportAttr();
        // No export attributes, or none for Excel, means no password.
        if (attr == null || attr.getExcelExportAttr() == null) {
            return null;
        }
        return attr.getExcelExportAttr().getExportPassword();
    }

    /**
     * Names the workbook's last sheet: characters Excel refuses become "_", the name is cut to
     * 31 characters, and a name already taken gets "(2)", "(3)" and so on.
     */
    protected void setSheetName(POIWorkbookAction wb, String sheetName) {
        // The sheet named is always the last one, so call this right after the sheet is created.
        int index = wb.getNumberOfSheets() - 1;
        StringBuffer sb = new StringBuffer();
        String text = sheetName == null ? "" : sheetName;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(SHEET_NAME_INVALID_CHARS.indexOf(c) >= 0 ? '_' : c);
        }
        // A name that is blank once cleaned takes its position, so the third sheet becomes
        // "Sheet3".
        String name = StringUtils.isBlank(sb.toString()) ? "Sheet" + (index + 1) : sb.toString();
        name = cut(name, SHEET_NAME_MAX_LENGTH);
        String unique = name;
        // Each try cuts the base so that name and suffix fit in 31 characters: a taken
        // 31-character name becomes its first 28 characters plus "(2)".
        for (int i = 2; wb.getSheet(unique) != null; i++) {
            String suffix = "(" + i + ")";
            unique = cut(name, SHEET_NAME_MAX_LENGTH - suffix.length()) + suffix;
        }
        wb.setSheetName(index, unique);
    }

    private static String cut(String text, int length) {
        return text.length() > length ? text.substring(0, length) : text;
    }

    /**
     * Puts the page breaks the cell asks for before or after its columns and rows; none before
     * the first two columns or rows.
     */
    protected void setColumnRowBreak(CellElement cellElement, POISheetAction sheet, int columnSpan, int rowSpan,
                                     int lastColumn, int lastRow) {
        CellPageAttr cellPageAttr = cellElement.getCellPageAttr();
        if (cellPageAttr == null) {
            return;
        }
        // The first column and row come from the last ones and the spans: a cell ending at column
        // 5 that spans 2 starts at 4.
        int column = lastColumn - columnSpan + 1;
        int row = lastRow - rowSpan + 1;
        // A break before a column is set after the column before it, so column 4 breaks at 3;
        // columns 0 and 1 get none.
        if (cellPageAttr.isPageBeforeColumn() && column > 1) {
            sheet.setColumnBreak((short) (column - 1));
        }
        if (cellPageAttr.isPageAfterColumn()) {
            sheet.setColumnBreak((short) lastColumn);
        }
        if (cellPageAttr.isPageBeforeRow() && row > 1) {
            sheet.setRowBreak(row - 1);
        }
        if (cellPageAttr.isPageAfterRow()) {
            sheet.setRowBreak(lastRow);
        }
    }

    /**
     * Gives the calculator the report that the cells' formulas are written for.
     */
    protected void setAttr4ECReportSIL(Calculator cal, IntList hiddenRowList, IntList hiddenColList, ElementCase report) {
        // Registered by class, so formulas find the report; a Report is registered under Report as
        // well.
        cal.setAttribute(ElementCase.class, report);
        if (report instanceof Report) {
            cal.setAttribute(Report.class, report);
        }
    }

    /**
     * The index and span of a row (or column) once the hidden ones are taken out: the index less
     * the hidden ones before it, the span less the hidden ones in it.
     */
    protected int[] dealWithHiddenCR(int index, int span, IntList hiddenList) {
        int newIndex = index;
        int newSpan = span;
        // Hidden entries before the index shift it, those inside the span shrink it, later ones do
        // nothing: index 5, span 3 and hidden {2, 6, 9} give index 4, span 2. The list's order
        // doesn't matter, but an entry listed twice counts twice.
        for (int i = 0; i < hiddenList.size(); i++) {
            int hidden = hiddenList.get(i);
            if (hidden < index) {
                newIndex--;
            } else if (hidden < index + span) {
                newSpan--;
            }
        }
        return new int[]{newIndex, newSpan};
    }

    /**
     * Centres the sheet on the page as the report settings say and sets its margins, in inches.
     */
    protected void dealWithAlignAndMargin(POISheetAction sheet, ReportSettingsProvider reportSettings, Margin margin) {
        sheet.setHorizontallyCenter(reportSettings.isHorizontalCenterOnPage());
        sheet.setVerticallyCenter(reportSettings.isVerticalCenterOnPage());
        if (margin != null) {
            sheet.setMargin(Sheet.TopMargin, margin.getTop().toINCHValue4Scale3());
            sheet.setMargin(Sheet.LeftMargin, margin.getLeft().toINCHValue4Scale3());
            sheet.setMargin(Sheet.BottomMargin, margin.getBottom().toINCHValue4Scale3());
            sheet.setMargin(Sheet.RightMargin, margin.getRight().toINCHValue4Scale3());
        }
    }

    /**
     * Sets Excel's paper of the size (either way round, to a millimetre; others keep Excel's
     * default), the orientation (1 landscape) and the header and footer heights.
     */
    protected void dealWithPrintSetUp(POIPrintSetupAction printSetup, PaperSize paperSize, int orientation,
                                      ReportSettingsProvider reportSettings) {
        if (paperSize != null) {
            // Sizes are rounded to whole millimetres and matched within 1 mm either way round, so
            // both 210.4 × 297.6 and 297 × 210 are A4.
            long w = Math.round(paperSize.getWidth().toMMValue4Scale2());
            long h = Math.round(paperSize.getHeight().toMMValue4Scale2());
            for (int i = 0; i < PAPER_SIZES.length; i++) {
                int[] size = PAPER_SIZES[i];
                if ((Math.abs(w - size[1]) <= 1 && Math.abs(h - size[2]) <= 1)
                        || (Math.abs(w - size[2]) <= 1 && Math.abs(h - size[1]) <= 1)) {
                    // The first match wins; with no match the paper size is never set.
                    printSetup.setPaperSize((short) size[0]);
                    break;
                }
            }
        }
        // Any orientation other than 1 is written as portrait.
        printSetup.setLandscape(orientation == 1);
        printSetup.setHeaderMargin(reportSettings.getHeaderHeight().toINCHValue4Scale3());
        printSetup.setFooterMargin(reportSettings.getFooterHeight().toINCHValue4Scale3());
    }

    protected void applyReportHFHeader(ReportHFProvider header, POIHeaderFooterAction poiHeader) {
        applyReportHF(header, poiHeader);
    }

    protected void applyReportHFFooter(ReportHFProvider footer, POIHeaderFooterAction poiFooter) {
        applyReportHF(footer, poiFooter);
    }

    private void applyReportHF(ReportHFProvider hf, POIHeaderFooterAction poiHF) {
        // With no header or footer the POI one is left untouched.
        if (hf == null) {
            return;
        }
        poiHF.setLeft(toExcelHF(hf.getLeftList()));
        poiHF.setCenter(toExcelHF(hf.getCenterList()));
        poiHF.setRight(toExcelHF(hf.getRightList()));
    }

    // The elements in Excel's header codes: &P the page number, &N the pages, &D the date, &T the
    // time; "&" of a text doubled.
    private String toExcelHF(List elements) {
        StringBuffer sb = new StringBuffer();
        // A null list gives an empty section.
        if (elements == null) {
            return sb.toString();
        }
        for (int i = 0; i < elements.size(); i++) {
            Object element = elements.get(i);
            if (element instanceof PageNumberHFElement) {
                sb.append("&P");
            } else if (element instanceof NumberOfPageHFElement) {
                sb.append("&N");
            } else if (element instanceof TimeHFElement) {
                sb.append("&T");
            } else if (element instanceof DateHFElement) {
                sb.append("&D");
            } else if (element instanceof NewLineHFElement) {
                sb.append('\n');
            } else if (element instanceof TextHFElement) {
                String text = ((TextHFElement) element).getText();
                // A single "&" would start a code in Excel, so "A&B" is written "A&&B". Elements
                // of any other kind add nothing.
                sb.append(text == null ? "" : text.replace("&", "&&"));
            }
        }
        return sb.toString();
    }

    /**
     * The cells that the float element's corners fall in, and the corners' offsets in them in
     * the units of {@link #getFloatLeftMax} and {@link #getFloatTopMax}.
     */
    protected POIPictureLocation locateFloatElementInExcel(FloatElement floatElement, DynamicUnitList rowHeightList,
                                                           DynamicUnitList columnWidthList, ElementCase report, Object value) {
        long left = floatElement.getLeftDistance().toFU();
        long top = floatElement.getTopDistance().toFU();
        // Both corners come from the left and top distances plus the width and height, all in FU,
        // the unit the lists give.
        int[] first = locate(columnWidthList, left, true);
        int[] second = locate(columnWidthList, left + floatElement.getWidth().toFU(), true);
        int[] firstRow = locate(rowHeightList, top, false);
        int[] secondRow = locate(rowHeightList, top + floatElement.getHeight().toFU(), false);
        return new POIPictureLocation(first[1], firstRow[1], second[1], secondRow[1],
                (short) first[0], firstRow[0], (short) second[0], secondRow[0]);
    }

    // The index the distance falls in and the offset into it, scaled to the anchor's units.
    private int[] locate(DynamicUnitList list, long distance, boolean isColumn) {
        long start = 0;
        int i = 0;
        // The walk starts at index 0; each step adds the length it passes to start.
        long len = list.get(0).toFU();
        // Past the lengths set, the default length repeats; a zero default ends the walk there.
        while (distance >= start + len && !(len <= 0 && i >= list.size())) {
            start += len;
            i++;
            len = list.get(i).toFU();
        }
        // A zero length, whether set or the default past the list, puts the corner at that index
        // with no offset, and guards the division below.
        if (len <= 0) {
            return new int[]{i, 0};
        }
        // The subclass reckons its maximum offset from the length in pixels at 96 dpi.
        double pix = list.get(i).toPixD(96);
        int max = isColumn ? getFloatLeftMax(pix) : getFloatTopMax(pix);
        // The offset is scaled to the anchor's maximum: 300 FU into a 1200 FU column with a
        // maximum of 1023 gives 255, truncated.
        return new int[]{i, (int) ((distance - start) * (double) max / len)};
    }

    /**
     * Places the image, on the style's background and inside its borders, at the anchor.
     */
    protected void dealWithBufferImage(Object value, POIClientAnchorAction anchor, POIPatriarchAction patriarch,
                                       Style style, int width, int height, BufferedImage buffImg, POIWorkbookAction wb) {
        if (buffImg == null) {
            return;
        }
        // At least 1 by 1, since BufferedImage refuses a zero size; the background goes first,
        // then the image, then the borders over it.
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        Style.paintBackground(g2d, style, width, height);
        // The image is drawn at its own size from the top-left corner, so any part past width or
        // height is cut off.
        g2d.drawImage(buffImg, 0, 0, null);
        Style.paintBorder(g2d, style, width, height);
        g2d.dispose();
        try {
            anchor.setAnchorType(2);
            patriarch.createPicture(anchor, loadPicture(image, wb));
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Adds the image to the workbook as a PNG picture, giving back its index.
     */
    protected int loadPicture(BufferedImage image, POIWorkbookAction wb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return wb.addPicture(out.toByteArray(), Workbook.PICTURE_TYPE_PNG);
    }

    /**
     * The value a cell is written with: a formula's (see {@link #evalFormulaValue}), rich text
     * as text with its fonts, text shown as HTML as its painting; zero is left out when the cell
     * does not print it.
     */
    protected Object evalCellValue(CellElement cellElement, boolean exHiddenRow, boolean exHiddenColumn, List cellList,
                                   POICellAction cell, Calculator cal, Style style, List cellFormulaList,
                                   CellGUIAttr cellGUIAttr, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList,
                                   int column, int row, int columnSpan, int rowSpan, POIWorkbookAction wb) {
        Object value = cellElement.getValue();
        // The current cell is set before the formula is evaluated, so the formula is reckoned for
        // this cell.
        cal.setCurrentColumnRow(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
        if (value instanceof Formula) {
            value = evalFormulaValue(value, exHiddenRow, exHiddenColumn, cellList, cell, cal, cellFormulaList);
        }
        // Checked after the formula, so a formula that gives rich text or HTML text is handled the
        // same way.
        if (value instanceof RichText) {
            return toRichString((RichText) value, wb);
        }
        if (cellGUIAttr.isShowAsHTML() && value instanceof String) {
            return new HTMLPainter((String) value);
        }
        // Only a Number equal to zero is dropped; zero as text is still written.
        if (!cellGUIAttr.isPrintZeroValue() && value instanceof Number && ((Number) value).doubleValue() == 0) {
            return null;
        }
        return value;
    }

    private Object toRichString(RichText richText, POIWorkbookAction wb) {
        POIRichStringAction richString = initRichString(richText.getContent());
        // Each run's font covers [start, end) of the content; runs without a font still move
        // start, and empty runs are skipped.
        int start = 0;
        Iterator<RichChar> it = richText.charIterator();
        while (it.hasNext()) {
            RichChar richChar = it.next();
            int end = start + richChar.getTextLength();
            if (richChar.getFont() != null && end > start) {
                richString.applyFont(start, end, createFont(wb, richChar.getFont()));
            }
            start = end;
        }
        return richString.getRichString();
    }

    /**
     * Text under a number format that reads as a number becomes the number, and a number under
     * the text format becomes its text, so that the cell takes the format's kind.
     */
    protected Object checkNumberFormat(Format format, Object value) {
        if (format instanceof NumberFormat && value instanceof String) {
            // Text that doesn't read as a number is written as text even under the number format.
            Number number = Utils.objectToNumber(value, true);
            return number == null ? value : number;
        }
        if (format instanceof TextFormat && value instanceof Number) {
            return Utils.objectToString(value);
        }
        return value;
    }

    /**
     * The text a kept formula is written with: the rewritten text of a result formula that
     * follows its cells' expansion, else its own.
     */
    protected String dealWithSumFormula(String content, Object value, Formula formula, boolean needReExFormula) {
        // A blank rewritten text falls back to the formula's own text.
        if (formula instanceof ResultFormula && StringUtils.isNotBlank(((ResultFormula) formula).getTransferContent())) {
            return ((ResultFormula) formula).getTransferContent();
        }
        return content;
    }

    /**
     * The text with its line breaks as Excel takes them, "\n".
     */
    protected String replaceNewLineChar(String text) {
        // Pairs first, so "\r\n" gives one line break, not two; any lone "\r" then becomes "\n".
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Gives the POI cell style the style's format, font, borders, wrapping, rotation and
     * alignments.
     */
    protected void executeCellStyle(POIWorkbookAction wb, POICellStyleAction cellStyle, Style style) {
        // Formats other than text, decimal and simple date give no pattern, and the data format is
        // left as it is.
        String pattern = toExcelPattern(style.getFormat());
        if (pattern != null) {
            cellStyle.setDataFormat(getFormat(wb, pattern));
        }
        POIFontAction font = createFont(wb, style.getFRFont());
        if (font != null) {
            cellStyle.setFont(font);
        }
        // The border line styles are numbered as Excel numbers its borders.
        cellStyle.setBorderTop((short) style.getBorderTop());
        cellStyle.setBorderLeft((short) style.getBorderLeft());
        cellStyle.setBorderBottom((short) style.getBorderBottom());
        cellStyle.setBorderRight((short) style.getBorderRight());
        // Only the wrap-text style wraps; every other text style is written unwrapped.
        cellStyle.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);
        cellStyle.setRotation(getRotation(style));
        int align = style.getHorizontalAlignment();
        // TRAILING counts as right; LEFT, LEADING and any other value align left.
        if (align == SwingConstants.CENTER) {
            cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        } else if (align == SwingConstants.RIGHT || align == SwingConstants.TRAILING) {
            cellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
        } else {
            cellStyle.setAlignment(CellStyle.ALIGN_LEFT);
        }
        int vAlign = style.getVerticalAlignment();
        // Anything but top or bottom is centred vertically.
        if (vAlign == SwingConstants.TOP) {
            cellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        } else if (vAlign == SwingConstants.BOTTOM) {
            cellStyle.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
        } else {
            cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        }
    }

    private String toExcelPattern(Format format) {
        if (format instanceof TextFormat) {
            // "@" is Excel's text format.
            return "@";
        } else if (format instanceof DecimalFormat) {
            return ((DecimalFormat) format).toPattern();
        } else if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        }
        return null;
    }

    /**
     * The style with its font at a whole number of points, the sizes Excel keeps.
     */
    protected Style adjustProperFontSize(Style style) {
        FRFont font = style.getFRFont();
        // No font, or a font already at whole points, gives back the same style; 10.5 points
        // becomes 11.
        if (font == null || font.getSize2D() == Math.round(font.getSize2D())) {
            return style;
        }
        return style.deriveFRFont(FRFont.getInstance(font.getName(), font.getStyle(), Math.round(font.getSize2D()),
                font.getForeground(), font.getUnderline(), font.isStrikethrough(), font.isShadow(),
                font.isSuperscript(), font.isSubscript()));
    }

    /**
     * The workbook's font of the name, size, weight and slant, made in the empty wrapper the
     * first time and kept for the workbook.
     */
    protected POIFontAction createSimpleFont(POIWorkbookAction wb, FontAdapter fontAdapter, POIFontAction emptyWrapper,
                                             String cellFontName) {
        // Cached by the adapter, so equal adapters must mean the same font; the first wrapper made
        // for it is returned from then on.
        POIFontAction cached = (POIFontAction) hssfFontHash.get(fontAdapter);
        if (cached != null) {
            return cached;
        }
        emptyWrapper.setFont(wb.createFont());
        emptyWrapper.setFontName(cellFontName);
        // POI's font height is in twentieths of a point: 10.5 points gives 210.
        emptyWrapper.setFontHeight((short) Math.round(fontAdapter.getSize() * 20));
        emptyWrapper.setBoldweight(fontAdapter.isBold() ? org.apache.poi.ss.usermodel.Font.BOLDWEIGHT_BOLD
                : org.apache.poi.ss.usermodel.Font.BOLDWEIGHT_NORMAL);
        emptyWrapper.setItalic(fontAdapter.isItalic());
        hssfFontHash.put(fontAdapter, emptyWrapper);
        return emptyWrapper;
    }

    /**
     * Gives the POI font the strike-through, underline (6, the double line, double; any other
     * line single) and super- or subscript of the font.
     */
    protected void createComplexFont4FR(FRFont frFont, POIFontAction font) {
        font.setStrikeout(frFont.isStrikethrough());
        int underline = frFont.getUnderline();
        // Underline 0 means none.
        if (underline == 0) {
            font.setUnderline(org.apache.poi.ss.usermodel.Font.U_NONE);
        } else if (underline == 6) {
            font.setUnderline(org.apache.poi.ss.usermodel.Font.U_DOUBLE);
        } else {
            font.setUnderline(org.apache.poi.ss.usermodel.Font.U_SINGLE);
        }
        // Superscript wins when both are set.
        if (frFont.isSuperscript()) {
            font.setTypeOffset(org.apache.poi.ss.usermodel.Font.SS_SUPER);
        } else if (frFont.isSubscript()) {
            font.setTypeOffset(org.apache.poi.ss.usermodel.Font.SS_SUB);
        } else {
            font.setTypeOffset(org.apache.poi.ss.usermodel.Font.SS_NONE);
        }
    }
}
