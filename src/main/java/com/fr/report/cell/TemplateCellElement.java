package com.fr.report.cell;

import com.fr.form.ui.Widget;
import com.fr.base.present.Present;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;

/**
 * A cell of a template: besides its value and style, how it expands and its conditional
 * highlights.
 */
public interface TemplateCellElement extends CellElement {

    /**
     * Gives the direction, the stretching and the parents used when the cell expands.
     */
    CellExpandAttr getCellExpandAttr();

    void setCellExpandAttr(CellExpandAttr cellExpandAttr);

    /**
     * The conditional highlights checked against each calculated value of the cell.
     */
    HighlightGroup getHighlightGroup();

    void setHighlightGroup(HighlightGroup highlightGroup);

    /**
     * How the cell's value is shown, null when as it is.
     */
    Present getPresent();

    /**
     * Calculated cells take this present through DynamicAttrElem.
     */
    void setPresent(Present present);

    /**
     * The roles that can't see the cell and the values it shows to some roles; an empty control
     * when the cell has none.
     */
    CellPrivilegeControl getCellPrivilegeControl();

    /**
     * The widget that fills the cell in on the web; null for none.
     */
    Widget getWidget();

    void setWidget(Widget widget);

    /**
     * What the cell holds in a row appended on a fill-in report; null for nothing.
     */
    CellInsertPolicyAttr getCellInsertPolicyAttr();

    /**
     * Passing null leaves appended rows empty in this cell.
     */
    void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr);
}
