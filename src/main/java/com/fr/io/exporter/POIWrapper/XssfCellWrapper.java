/*
 * Adapts a cell to POICellAction for .xlsx output by forwarding value, type and formula calls
 * unchanged. The two setCellValue overloads store text or a number. getCell returns the raw Cell
 * for code that needs it.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Cell;

public class XssfCellWrapper implements POICellAction {

    private Cell xssfCell;

    public Cell getCell() {
        return this.xssfCell;
    }

    public XssfCellWrapper(Cell xssfCell) {
        this.xssfCell = xssfCell;
    }

    @Override
    public void setCellValue(String cellValue) {
        xssfCell.setCellValue(cellValue);
    }

    @Override
    public void setCellType(int cellType) {
        xssfCell.setCellType(cellType);
    }

    @Override
    public void setCellFormula(String contentFormula) {
        xssfCell.setCellFormula(contentFormula);
    }

    @Override
    public String getCellFormula() {
        return xssfCell.getCellFormula();
    }

    @Override
    public void setCellValue(double cellValue) {
        xssfCell.setCellValue(cellValue);
    }

}
