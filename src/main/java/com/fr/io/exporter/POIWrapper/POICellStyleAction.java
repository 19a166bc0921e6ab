package com.fr.io.exporter.POIWrapper;

/**
 * A cell style of an Excel workbook, whichever POI model holds it.
 */
public interface POICellStyleAction {

    /**
     * fmt is the index of a workbook data format, not the format text.
     */
    void setDataFormat(short fmt);

    void setFont(POIFontAction font);

    void setBorderTop(short border);

    void setBorderLeft(short border);

    void setBorderBottom(short border);

    void setBorderRight(short border);

    void setWrapText(boolean wrapped);

    void setRotation(short rotation);

    void setAlignment(short align);

    void setVerticalAlignment(short align);
}
