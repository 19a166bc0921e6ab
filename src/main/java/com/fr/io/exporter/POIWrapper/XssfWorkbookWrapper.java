/*
 * Adapts a POI Workbook to POIWorkbookAction. Sheets, new fonts and the workbook itself come back
 * as raw POI objects that the caller casts, while getFontAt wraps its font.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Passes workbook calls to the wrapped XSSF or streamed workbook; fonts and sheets come back as
 * raw objects except getFontAt.
 */
public class XssfWorkbookWrapper implements POIWorkbookAction {

    private Workbook workbook;

    public XssfWorkbookWrapper(Workbook workbook) {
        this.workbook = workbook;
    }

    @Override
    public void setSheetName(int sheetIndex, String sheetname) {
        workbook.setSheetName(sheetIndex, sheetname);
    }

    @Override
    public Object getSheet(String sheetName) {
        return workbook.getSheet(sheetName);
    }

    @Override
    public int getNumberOfSheets() {
        return workbook.getNumberOfSheets();
    }

    @Override
    public Object createFont() {
        return workbook.createFont();
    }

    @Override
    public int addPicture(byte[] imageBytes, int type) {
        // The type is a POI picture type constant; the index returned is the one
        // POIPatriarchAction.createPicture takes to place the picture.
        return workbook.addPicture(imageBytes, type);
    }

    @Override
    public POIFontAction getFontAt(short fontIndex) {
        // Each call builds a new wrapper, so two calls for the same index give different wrapper
        // objects around POI's font.
        return new XssfFontWrapper(workbook.getFontAt(fontIndex));
    }

    @Override
    public Object getWorkbook() {
        return this.workbook;
    }

}
