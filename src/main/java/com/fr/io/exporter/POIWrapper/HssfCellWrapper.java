/*
 * Adapts an HSSF cell to POICellAction by forwarding value, type and formula calls unchanged to
 * the wrapped cell. The two setCellValue overloads store text or a number. getCell hands back the
 * underlying HSSFCell for code that needs the raw POI object.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFCell;

public class HssfCellWrapper implements POICellAction {

    private HSSFCell hssfCell;
    
    public HssfCellWrapper(HSSFCell hssfCell) {
        this.hssfCell = hssfCell;
    }
    
    public HSSFCell getCell() {
        return this.hssfCell;
    }
    
    @Override
    public void setCellValue(String cellValue) {
        hssfCell.setCellValue(cellValue);
    }

    @Override
    public void setCellType(int cellType) {
        hssfCell.setCellType(cellType);
    }

    @Override
    public void setCellFormula(String contentFormula) {
        hssfCell.setCellFormula(contentFormula);
    }

    @Override
    public String getCellFormula() {
        return hssfCell.getCellFormula();
    }

    @Override
    public void setCellValue(double cellValue) {
        hssfCell.setCellValue(cellValue);
    }

}
