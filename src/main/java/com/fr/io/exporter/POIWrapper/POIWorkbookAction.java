package com.fr.io.exporter.POIWrapper;

/**
 * An Excel workbook, whichever POI model holds it.
 */
public interface POIWorkbookAction {

    /**
     * sheetIndex is zero-based and must be below getNumberOfSheets.
     */
    void setSheetName(int sheetIndex, String sheetname);

    /**
     * The POI sheet of the name, null when there is none.
     */
    Object getSheet(String sheetName);

    int getNumberOfSheets();

    /**
     * A new POI font of the workbook.
     */
    Object createFont();

    /**
     * Adds the picture bytes of the POI picture type, giving back its index.
     */
    int addPicture(byte[] imageBytes, int type);

    /**
     * The index is the workbook's own font index.
     */
    POIFontAction getFontAt(short fontIndex);

    /**
     * The wrapped POI workbook.
     */
    Object getWorkbook();
}
