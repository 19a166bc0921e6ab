package com.fr.report.cell.cellattr.core.attribute;

/**
 * The optional attributes of a calculated cell of a form element case.
 */
public final class FormCellElementAttribute {

    /**
     * Form cells use slots 0 to 3, where CELLGUIATTR and PAGE sit two slots lower than in analysis
     * cells.
     */
    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute(0, "NAMEHYPERLINKGROUP");
    public static final CellElementAttribute WIDGET = new CellElementAttribute(1, "WIDGET");
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute(2, "CELLGUIATTR");
    public static final CellElementAttribute PAGE = new CellElementAttribute(3, "PAGE");

    private FormCellElementAttribute() {
    }
}
