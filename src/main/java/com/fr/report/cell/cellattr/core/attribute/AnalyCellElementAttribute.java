/*
 * Names the six optional attributes an analysis result cell can carry, each a fixed
 * CellElementAttribute whose index runs from 0 to 5 without gaps.
 */
package com.fr.report.cell.cellattr.core.attribute;

/**
 * The optional attributes of a calculated cell of an analysis (view) report.
 */
public final class AnalyCellElementAttribute {

    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute(0, "NAMEHYPERLINKGROUP");
    public static final CellElementAttribute WIDGET = new CellElementAttribute(1, "WIDGET");
    public static final CellElementAttribute HIGHLIGHTGROUP = new CellElementAttribute(2, "HIGHLIGHTGROUP");
    public static final CellElementAttribute PRESENT = new CellElementAttribute(3, "PRESENT");
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute(4, "CELLGUIATTR");
    public static final CellElementAttribute PAGE = new CellElementAttribute(5, "PAGE");

    /**
     * Private, so the class is never instantiated and only serves its constants.
     */
    private AnalyCellElementAttribute() {
    }
}
