/*
 * Adapts an HSSF cell style to POICellStyleAction so export code can style .xls cells with the
 * same calls it uses for other formats. Every setter forwards its argument unchanged to the
 * wrapped style, so border, alignment, rotation and data format codes must already be POI's short
 * values.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;

public class HssfCellStyleWrapper implements POICellStyleAction {
    
    private HSSFCellStyle hssfCellStyle;

    public HssfCellStyleWrapper(HSSFCellStyle hssfCellStyle) {
        this.hssfCellStyle = hssfCellStyle;
    }
    
    @Override
    public void setDataFormat(short fmt) {
        hssfCellStyle.setDataFormat(fmt);
    }

    @Override
    public void setFont(POIFontAction font) {
        // The font action must wrap an HSSFFont, such as one created by the same HSSF workbook;
        // any other font object fails this cast with a ClassCastException.
        hssfCellStyle.setFont((HSSFFont)font.getFont());
    }
    
    @Override
    public void setBorderTop(short border) {
        hssfCellStyle.setBorderTop(border);
    }
    
    @Override
    public void setBorderLeft(short border) {
        hssfCellStyle.setBorderLeft(border);
    }
    
    @Override
    public void setBorderBottom(short border) {
        hssfCellStyle.setBorderBottom(border);
    }
    
    @Override
    public void setBorderRight(short border) {
        hssfCellStyle.setBorderRight(border);
    }
    
    @Override
    public void setWrapText(boolean wrapped) {
        hssfCellStyle.setWrapText(wrapped);
    }
    
    @Override
    public void setRotation(short rotation) {
        hssfCellStyle.setRotation(rotation);
    }
    
    @Override
    public void setAlignment(short align) {
        hssfCellStyle.setAlignment(align);
    }
    
    @Override
    public void setVerticalAlignment(short align) {
        hssfCellStyle.setVerticalAlignment(align);
    }
}
