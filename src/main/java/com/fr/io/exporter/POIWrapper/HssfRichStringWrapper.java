/*
 * Wraps an HSSF rich text string so export code can read its plain text and style ranges of
 * characters with fonts through POIRichStringAction.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;

/**
 * HSSFRichTextString封装类
 *
 */
public class HssfRichStringWrapper implements POIRichStringAction<HSSFRichTextString> {
    
    private HSSFRichTextString hssfRichStr;
    
    public HssfRichStringWrapper(HSSFRichTextString hssfRichStr) {
        this.hssfRichStr = hssfRichStr;
    }
    
    @Override
    public HSSFRichTextString getRichString() {
        return this.hssfRichStr;
    }
    
    @Override
    public String getPureContent() {
        return this.hssfRichStr.getString();
    }
    
    @Override
    public void applyFont(int startIndex, int endIndex, POIFontAction font) {
            // POI treats startIndex as inclusive and endIndex as exclusive, so 0 and 3 style the
            // first three characters. The font must wrap an HSSFFont.
            this.hssfRichStr.applyFont(startIndex, endIndex, (HSSFFont)font.getFont());
    }

}
