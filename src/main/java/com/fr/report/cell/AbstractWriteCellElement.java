package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.stable.Constants;

/**
 * The common part of the cells of a calculated fill-in report: besides the value users fill in,
 * the value it had before, whether a fill-in inserted or deleted it, and its present with the
 * value it shows.
 */
public abstract class AbstractWriteCellElement extends AbstractCellElement implements WriteCellElement, DynamicAttrElem, PresentValueElem, WidgetAttrElem {

    /**
     * INIT_NULL rather than null marks an original value that was never set, keeping it apart from
     * a real null.
     */
    private Object oriValue = Constants.INIT_NULL;
    private boolean newInsert;
    private boolean del;
    private boolean colDel;
    private Present present;
    private Object presentValue;

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    public void resetOriValue() {
        // Replaces INIT_NULL or an older original alike.
        this.oriValue = getValue();
    }

    public boolean isNewInsert() {
        return newInsert;
    }

    public void setNewInsert(boolean newInsert) {
        this.newInsert = newInsert;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public boolean isColDel() {
        return colDel;
    }

    public void setColDel(boolean colDel) {
        this.colDel = colDel;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    /**
     * What the present made of the value, else the value.
     */
    public Object getShowValue() {
        // Both are needed: a presentValue left behind after the present is set to null is not
        // shown.
        return present != null && presentValue != null ? presentValue : getValue();
    }

    public Widget getWidget() {
        return (Widget) getOptionalAttributes().get(WriteCellElementAttribute.WIDGET);
    }

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) getOptionalAttributes().get(WriteCellElementAttribute.CELLGUIATTR);
    }

    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) getOptionalAttributes().get(WriteCellElementAttribute.PAGE);
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) getOptionalAttributes().get(WriteCellElementAttribute.NAMEHYPERLINKGROUP);
    }

    /**
     * A box cell expands as the template cell it was calculated from.
     */
    public CellExpandAttr getCellExpandAttr() {
        // Only box cells know the template cell they came from; other cells, and a box cell
        // without a source, give null.
        if (this instanceof BoxCE) {
            BE be = ((BoxCE) this).getBeFrom();
            TemplateCellElement from = be == null ? null : be.get_ce_from();
            return from == null ? null : from.getCellExpandAttr();
        }
        return null;
    }
}
