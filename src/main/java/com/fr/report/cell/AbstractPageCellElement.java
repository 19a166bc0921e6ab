/*
 * Supplies the GUI, page and hyperlink attributes of cells in a calculated page report, each read
 * from the cell's optional attributes under its PageCellElementAttribute key and cast to its type.
 */
package com.fr.report.cell;

import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;

/**
 * The common part of the cells of a calculated report that is shown page by page.
 */
public abstract class AbstractPageCellElement extends AbstractCellElement implements ResultCellElement {

    protected AbstractPageCellElement() {
    }

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) getOptionalAttributes().get(PageCellElementAttribute.CELLGUIATTR);
    }

    /**
     * Replaces the constant null of the base class, so paging stored on the cell takes effect.
     */
    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) getOptionalAttributes().get(PageCellElementAttribute.PAGE);
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) getOptionalAttributes().get(PageCellElementAttribute.NAMEHYPERLINKGROUP);
    }
}
