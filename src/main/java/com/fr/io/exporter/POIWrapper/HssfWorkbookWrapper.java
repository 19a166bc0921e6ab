/*
 * Adapts an HSSF workbook to POIWorkbookAction. It exposes sheet naming and lookup, font creation
 * and lookup, and picture registration, and returns raw POI objects as Object so callers can stay
 * independent of the format.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class HssfWorkbookWrapper implements POIWorkbookAction {

    private HSSFWorkbook hssfWorkbook;

    public HssfWorkbookWrapper(HSSFWorkbook hssfWorkbook) {
        this.hssfWorkbook = hssfWorkbook;
    }

    @Override
    public void setSheetName(int sheetIndex, String sheetname) {
        hssfWorkbook.setSheetName(sheetIndex, sheetname);
    }

    @Override
    public Object getSheet(String sheetName) {
        return hssfWorkbook.getSheet(sheetName);
    }

    @Override
    public int getNumberOfSheets() {
        return hssfWorkbook.getNumberOfSheets();
    }

    @Override
    public Object createFont() {
        return hssfWorkbook.createFont();
    }

    @Override
    public int addPicture(byte[] imageBytes, int type) {

        // The returned index is what HssfPatriarchWrapper.createPicture expects for this picture.
        return hssfWorkbook.addPicture(imageBytes, type);
    }

    @Override
    public POIFontAction getFontAt(short fontIndex) {
        // createFont returns the raw HSSFFont, but this method wraps the font so it can go
        // straight to the style and rich-string wrappers.
        HSSFFont font = hssfWorkbook.getFontAt(fontIndex);
        return new HssfFontWrapper(font);
    }

    @Override
    public Object getWorkbook() {
        return this.hssfWorkbook;
    }

}
