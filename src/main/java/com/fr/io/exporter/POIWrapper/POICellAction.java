package com.fr.io.exporter.POIWrapper;

/**
 * A cell of an Excel sheet, whichever POI model holds it.
 */
public interface POICellAction {

    void setCellValue(String cellValue);

    void setCellValue(double cellValue);

    /**
     * The type is one of POI's cell type constants, passed as an int.
     */
    void setCellType(int cellType);

    void setCellFormula(String contentFormula);

    String getCellFormula();

    /**
     * The wrapped POI cell.
     */
    Object getCell();
}
