package com.fr.io.exporter.POIWrapper;

/**
 * The page header or footer of an Excel sheet, in three parts.
 */
public interface POIHeaderFooterAction {

    /**
     * Left, center and right are separate parts, and each is set on its own.
     */
    void setLeft(String left);

    void setCenter(String center);

    void setRight(String right);
}
