package com.fr.report.core.cal;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.elementcase.TemplateElementCase;

import java.util.List;

/**
 * The box of a template cell while a sheet is calculated: the BEs the cell has been expanded
 * into so far.
 */
public class BEB extends BoxElementBox {

    BE[] be_array;
    TemplateCellElement ce_from;
    private TemplateElementCase elementCase;

    /**
     * Makes the box of a cell; each BE given is adopted by it.
     */
    public BEB(BE[] be_array, TemplateCellElement ce_from) {
        this.ce_from = ce_from;
        // be_array must not be null; each BE given gets beb pointing here.
        set_be_array(be_array);
    }

    public BE[] get_be_array() {
        return be_array;
    }

    /**
     * Takes the BEs as this box's BEs and makes each of them belong to it.
     */
    public void set_be_array(BE[] be_array) {
        this.be_array = be_array;
        for (int i = 0; i < be_array.length; i++) {
            be_array[i].beb = this;
        }
    }

    /**
     * Appends a BE to this box's BEs.
     */
    public void add_more_be(BE be) {
        // BEs are kept in the order they were added, which is the order index_in_beb reports.
        BE[] new_array = new BE[be_array.length + 1];
        System.arraycopy(be_array, 0, new_array, 0, be_array.length);
        new_array[be_array.length] = be;
        be_array = new_array;
        be.beb = this;
    }

    /**
     * Appends the BEs to this box's BEs, in their order.
     */
    public void add_more_be(List<BE> bes) {
        for (int i = 0; i < bes.size(); i++) {
            add_more_be(bes.get(i));
        }
    }

    /**
     * The elements this box holds: its BEs.
     */
    public BoxElement[] getSonBoxElement() {
        // Returns the live array, not a copy, so changes through it change this box.
        return be_array;
    }

    /**
     * With no template cell there is no attribute, and null is returned.
     */
    public CellExpandAttr getCellExpandAttr() {
        return ce_from == null ? null : ce_from.getCellExpandAttr();
    }

    public void setTemplateElementCase(TemplateElementCase elementCase) {
        this.elementCase = elementCase;
    }

    public Object getCellValue() {
        return ce_from == null ? null : ce_from.getValue();
    }

    public int getRowIndex() {
        // ce_from must be set; unlike the value getters, these two do not check for null.
        return ce_from.getRow();
    }

    public int getColumnIndex() {
        return ce_from.getColumn();
    }

    public String toString() {
        return "BEB:" + ce_from;
    }
}
