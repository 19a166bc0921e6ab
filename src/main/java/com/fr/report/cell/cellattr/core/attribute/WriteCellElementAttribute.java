/*
 * Names the seven optional attributes that a calculated cell of a fill-in report can carry, using
 * the same names at the same numbers, 0 to 6, as the template cell's set.
 */
package com.fr.report.cell.cellattr.core.attribute;

/**
 * The optional attributes of a calculated cell of a fill-in report.
 */
public final class WriteCellElementAttribute {

    public static final CellElementAttribute CELLINSERTPOLICYATTR = new CellElementAttribute(0, "CELLINSERTPOLICYATTR");
    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute(1, "NAMEHYPERLINKGROUP");
    public static final CellElementAttribute WIDGET = new CellElementAttribute(2, "WIDGET");
    public static final CellElementAttribute HIGHLIGHTGROUP = new CellElementAttribute(3, "HIGHLIGHTGROUP");
    public static final CellElementAttribute PRESENT = new CellElementAttribute(4, "PRESENT");
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute(5, "CELLGUIATTR");
    public static final CellElementAttribute PAGE = new CellElementAttribute(6, "PAGE");

    /**
     * Private, so no instance is ever made and only the static constants are used.
     */
    private WriteCellElementAttribute() {
    }
}
