package com.fr.report.cell.cellattr.core.attribute;

/**
 * The optional attributes of a calculated cell of a paged report.
 */
public final class PageCellElementAttribute {

    /**
     * Each constant has its own number here, 0 to 2, and NAMEHYPERLINKGROUP, CELLGUIATTR and PAGE
     * have different numbers in the template and fill-in lists.
     */
    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute(0, "NAMEHYPERLINKGROUP");
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute(1, "CELLGUIATTR");
    public static final CellElementAttribute PAGE = new CellElementAttribute(2, "PAGE");

    /**
     * Holds only constants and is never instantiated.
     */
    private PageCellElementAttribute() {
    }
}
