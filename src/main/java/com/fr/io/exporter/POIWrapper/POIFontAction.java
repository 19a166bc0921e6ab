package com.fr.io.exporter.POIWrapper;

/**
 * A font of an Excel workbook, whichever POI model holds it.
 */
public interface POIFontAction {

    /**
     * Height is in twentieths of a point; setFontHeightInPoints takes whole points.
     */
    void setFontHeight(short height);

    void setFontHeightInPoints(short height);

    void setFontName(String name);

    void setBoldweight(short weight);

    void setItalic(boolean isIta);

    void setStrikeout(boolean isStrikeOut);

    void setUnderline(byte type);

    /**
     * tag is a POI type offset constant: none, superscript or subscript.
     */
    void setTypeOffset(short tag);

    void setCharSet(byte charset);

    /**
     * Makes the given POI font the wrapped one.
     */
    void setFont(Object font);

    /**
     * The wrapped POI font.
     */
    Object getFont();
}
