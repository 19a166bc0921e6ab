/*
 * Adapts an HSSFFont to POIFontAction so text styling code can set name, size, weight, italics,
 * strikeout, underline, offset and charset without knowing the file format. getFont exposes the
 * raw font, which HssfCellStyleWrapper and HssfRichStringWrapper cast back to HSSFFont when they
 * apply it.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFFont;

/**
 * HSSFFont封装类
 *
 */
public class HssfFontWrapper implements POIFontAction {
    
    private HSSFFont font;
    
    /**
     * Leaves font null, so setFont must be called before any other setter, since each of them
     * dereferences it.
     */
    public HssfFontWrapper() {}

    public HssfFontWrapper(HSSFFont font) {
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
        // Accepts only an HSSFFont; any other object fails the cast.
        this.font = (HSSFFont)font;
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
