/*
 * Wraps an XSSF rich text string so export code can read its plain text and style ranges of
 * characters with fonts through POIRichStringAction.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * XSSFRichTextString封装类
 *
 */
public class XssfRichStringWrapper implements POIRichStringAction {
    
    private XSSFRichTextString xssfRichStr;
    
    public XssfRichStringWrapper(XSSFRichTextString hssfRichStr) {
        this.xssfRichStr = hssfRichStr;
    }
    
    @Override
    public XSSFRichTextString getRichString() {
        return this.xssfRichStr;
    }
    
    @Override
    public String getPureContent() {
        return this.xssfRichStr.getString();
    }
    
    @Override
    public void applyFont(int startIndex, int endIndex, POIFontAction font) {
        // startIndex is inclusive and endIndex exclusive, so 0 and 3 style the first three
        // characters. The font must wrap an XSSFFont or the cast fails.
        this.xssfRichStr.applyFont(startIndex, endIndex, (XSSFFont) font.getFont());
    }

}
