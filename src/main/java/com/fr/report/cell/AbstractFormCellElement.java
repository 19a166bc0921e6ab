package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.attribute.FormCellElementAttribute;

/**
 * The common part of the cells of a calculated form element case.
 */
public abstract class AbstractFormCellElement extends AbstractCellElement implements ResultCellElement {

    protected AbstractFormCellElement() {
    }

    public CellGUIAttr getCellGUIAttr() {
        // Read under the form-cell key; null when that attribute was never set.
        return (CellGUIAttr) getOptionalAttributes().get(FormCellElementAttribute.CELLGUIATTR);
    }
}
