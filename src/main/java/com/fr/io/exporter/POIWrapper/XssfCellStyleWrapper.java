/*
 * Adapts a cell style to POICellStyleAction for .xlsx output, mirroring HssfCellStyleWrapper so
 * the exporter can drive either format through one interface. Every setter forwards its argument
 * unchanged to the wrapped style.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;

public class XssfCellStyleWrapper implements POICellStyleAction {

    private CellStyle xssfCellStyle;

    public XssfCellStyleWrapper(CellStyle xssfCellStyle) {
        this.xssfCellStyle = xssfCellStyle;
    }

    @Override
    public void setDataFormat(short fmt) {
        xssfCellStyle.setDataFormat(fmt);
    }

    @Override
    public void setFont(POIFontAction font) {
        // The style is held as the generic CellStyle, but the font action must still wrap an
        // XSSFFont or this cast throws a ClassCastException.
        xssfCellStyle.setFont((XSSFFont) font.getFont());
    }

    @Override
    public void setBorderTop(short border) {
        xssfCellStyle.setBorderTop(border);
    }

    @Override
    public void setBorderLeft(short border) {
        xssfCellStyle.setBorderLeft(border);
    }

    @Override
    public void setBorderBottom(short border) {
        xssfCellStyle.setBorderBottom(border);
    }

    @Override
    public void setBorderRight(short border) {
        xssfCellStyle.setBorderRight(border);
    }

    @Override
    public void setWrapText(boolean wrapped) {
        xssfCellStyle.setWrapText(wrapped);
    }

    @Override
    public void setRotation(short rotation) {
        xssfCellStyle.setRotation(rotation);
    }

    @Override
    public void setAlignment(short align) {
        xssfCellStyle.setAlignment(align);
    }

    @Override
    public void setVerticalAlignment(short align) {
        xssfCellStyle.setVerticalAlignment(align);
    }
}
