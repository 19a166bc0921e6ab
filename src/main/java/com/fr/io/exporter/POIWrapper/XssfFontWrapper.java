/*
 * Adapts a font to POIFontAction for .xlsx output, mirroring HssfFontWrapper. getFont exposes the
 * raw font, which XssfCellStyleWrapper and XssfRichStringWrapper cast to XSSFFont.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * XSSFFont封装类
 *
 */
public class XssfFontWrapper implements POIFontAction {
    
    private Font font;
    
    /**
     * Leaves font null, so setFont must be called before any other setter, since each of them
     * dereferences it.
     */
    public XssfFontWrapper() {}

    public XssfFontWrapper(Font font) {
        this.font = font;
    }

    @Override
    public void setFontHeight(short height) {
        font.setFontHeight(height);
    }

    @Override
    public void setFontName(String name) {
        font.setFontName(name);
    }

    @Override
    public void setBoldweight(short weight) {
        font.setBoldweight(weight);
    }

    @Override
    public void setItalic(boolean isIta) {
        font.setItalic(isIta);
    }

    @Override
    public void setFont(Object font) {
        // The constructor takes any Font, but this setter accepts only an XSSFFont; other objects
        // fail the cast.
        this.font = (XSSFFont)font;
    }
    
    @Override
    public Object getFont() {
        return this.font;
    }

    @Override
    public void setStrikeout(boolean isStrikeOut) {
        font.setStrikeout(isStrikeOut);
    }

    @Override
    public void setUnderline(byte type) {
        font.setUnderline(type);
    }

    @Override
    public void setTypeOffset(short tag) {
        font.setTypeOffset(tag);
    }

    @Override
    public void setCharSet(byte charset) {
        font.setCharSet(charset);
    }
    
    @Override
    public void setFontHeightInPoints(short height) {
        font.setFontHeightInPoints(height);
    }

}
