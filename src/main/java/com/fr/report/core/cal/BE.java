package com.fr.report.core.cal;

import com.fr.general.data.DataModel;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A body element: one expansion of a template cell while a sheet is calculated, adopted by a left
 * and an up parent, with a slot for each of the template cell's child cells.
 */
public class BE implements PE, BoxElement, Cloneable {

    /**
     * Setting left directly skips adoptedBy; setLeftPE keeps a box parent's son list in step.
     */
    public PE left;
    public PE up;
    public BE[] sons;
    /**
     * The boxes this BE was calculated into, null until it is calculated.
     */
    public BoxCE[] ce_array;
    /**
     * The box of the template cell this BE belongs to.
     */
    public BEB beb;
    private String sourceDSName;
    private DataModel sourceResultSet;

    public BE(PE left, PE up) {
        this.left = left;
        this.up = up;
        // A box left parent lists this BE as soon as it is made; an up parent is never told, here
        // or in setUpPE.
        adoptedBy(left);
    }

    public PE getLeftPE() {
        return left;
    }

    public PE getUpPE() {
        return up;
    }

    public void setLeftPE(PE left) {
        this.left = left;
        adoptedBy(left);
    }

    /**
     * A box that is the left parent of this BE keeps it among its left sons, by which the cells
     * of the sons are found from the box.
     */
    private void adoptedBy(PE left) {
        if (left instanceof BoxCE) {
            List sons = ((BoxCE) left).getLeftSonBes();
            // The check keeps a BE from being listed twice when setLeftPE is given the same parent
            // again.
            if (sons == null || !sons.contains(this)) {
                ((BoxCE) left).addLeftSonBe(this);
            }
        }
    }

    public void setUpPE(PE up) {
        this.up = up;
    }

    public BEB getBEB() {
        return beb;
    }

    /**
     * The template cell this BE was made from, null when it belongs to no box.
     */
    public TemplateCellElement get_ce_from() {
        return beb == null ? null : beb.ce_from;
    }

    public ColumnRow getColumnRowFrom() {
        TemplateCellElement ce = get_ce_from();
        return ce == null ? null : ColumnRow.valueOf(ce.getColumn(), ce.getRow());
    }

    public BoxCE[] getResultBoxCE() {
        return ce_array;
    }

    /**
     * The place of this BE among the BEs of its box, -1 when it is not there.
     */
    public int index_in_beb() {
        // beb must be set. The search is by identity.
        BE[] be_array = beb.get_be_array();
        for (int i = 0; i < be_array.length; i++) {
            if (be_array[i] == this) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the boxes as the result of this BE; each box is marked with its place, from 1.
     */
    public void cc_ce_array(BoxCE[] ce_array) {
        this.ce_array = ce_array;
        // Null entries are skipped but still keep their place, so the places match the array
        // positions plus 1.
        for (int i = 0; i < ce_array.length; i++) {
            if (ce_array[i] != null) {
                ce_array[i].mark_result_index(i + 1);
            }
        }
    }

    /**
     * Calculates this BE with the sheet executer, once: its template cell's data column, sub-report
     * or other value is turned into boxes, while this BE is the last PE of pe_cc_list, the one the
     * formulas of the calculation are seen from. A BE already calculated (or pre-calculated) gives
     * its boxes; one met again while it is being calculated, as be_cc_set tells, gives the boxes it
     * has so far.
     */
    public BoxCE[] cc_ce_array(Calculator calculator, Set be_cc_set, LinkedList pe_cc_list, SE se) {
        // A BE that formulas reach again during its own calculation gets what it has so far,
        // instead of recursing without end.
        if (be_cc_set.contains(this)) {
            return ce_array == null ? new BoxCE[0] : ce_array;
        }
        if (ce_array != null) {
            return ce_array;
        }
        // Added before the calculation, so nested calculations see this BE as the current one and
        // as being calculated.
        be_cc_set.add(this);
        pe_cc_list.add(this);
        try {
            Object value = beb.getCellValue();
            BoxCE[] res;
            if (value instanceof DSColumn) {
                res = se.dealWithBEDSColumn(this, (DSColumn) value);
            } else if (value instanceof SubReport) {
                res = se.dealWithSubReport(this, (SubReport) value);
            } else {
                res = se.dealWithBENormal(this, value);
            }
            // A null result is stored as empty, so the BE counts as calculated and is not
            // calculated again.
            cc_ce_array(res == null ? new BoxCE[0] : res);
        } finally {
            // Removed in finally, so a failed calculation leaves neither the set nor the list
            // holding this BE. Its ce_array stays null, so a later call calculates it again.
            pe_cc_list.removeLastOccurrence(this);
            be_cc_set.remove(this);
        }
        return ce_array;
    }

    /**
     * Appends a box to the result of this BE and marks it with its place.
     */
    public void insert_more_ce(BoxCE ce) {
        int len = ce_array == null ? 0 : ce_array.length;
        // The array grows by one on each call, and the place carries on from the current length: a
        // box added to two boxes gets place 3.
        BoxCE[] new_array = new BoxCE[len + 1];
        if (len > 0) {
            System.arraycopy(ce_array, 0, new_array, 0, len);
        }
        new_array[len] = ce;
        ce_array = new_array;
        ce.mark_result_index(len + 1);
    }

    /**
     * Appends the boxes to the result of this BE, in their order, each marked with its place.
     */
    public void insert_more_ce(List<BoxCE> ces) {
        for (int i = 0; i < ces.size(); i++) {
            insert_more_ce(ces.get(i));
        }
    }

    /**
     * Puts this BE in the box; the box does not take it among its BEs.
     */
    public void setBEB(BEB beb) {
        // The box's be_array is left unchanged; BEB.set_be_array or add_more_be puts the BE there.
        this.beb = beb;
    }

    /**
     * Replaces each place of the son by the given BEs, in their order.
     */
    public void replace_son_be(BE son, BE[] new_sons) {
        // A BE with no son slots has nothing to replace.
        if (sons == null) {
            return;
        }
        // Every slot holding son is replaced, and an empty new_sons removes it. For example, sons
        // [a, s, b] with new_sons [x, y] become [a, x, y, b].
        List list = new ArrayList(sons.length + new_sons.length);
        for (int i = 0; i < sons.length; i++) {
            if (sons[i] == son) {
                for (int j = 0; j < new_sons.length; j++) {
                    list.add(new_sons[j]);
                }
            } else {
                list.add(sons[i]);
            }
        }
        sons = (BE[]) list.toArray(new BE[list.size()]);
    }

    /**
     * Copies every descendant of this BE times times, once for each box this BE expanded into.
     * ancient_currents_map gets, for each descendant, the array of its copies (the descendant
     * itself first); ce_belist_map gets, for each template cell, the copies made of its BEs in
     * order. A descendant reached twice is copied once. The copies share the parents of the
     * original; the caller links them to the copies of their parents.
     */
    public void posterity(Map ancient_currents_map, int times, Map ce_belist_map) {
        if (sons == null) {
            return;
        }
        for (int j = 0; j < sons.length; j++) {
            BE son = sons[j];
            // Null slots and sons already copied are skipped, so a son shared by two parents gets
            // one set of copies.
            if (son == null || ancient_currents_map.containsKey(son)) {
                continue;
            }
            BE[] copies = new BE[times];
            for (int i = 0; i < times; i++) {
                // The original stands as copy 0: times 3 gives [son, copy, copy].
                copies[i] = i == 0 ? son : son.copy();
            }
            ancient_currents_map.put(son, copies);
            TemplateCellElement ce = son.get_ce_from();
            // The list keeps growing across calls, so the BEs of one cell from different parents
            // follow one another in the order they are met.
            List be_list = (List) ce_belist_map.get(ce);
            if (be_list == null) {
                be_list = new ArrayList();
                ce_belist_map.put(ce, be_list);
            }
            for (int i = 0; i < times; i++) {
                be_list.add(copies[i]);
            }
            // The recursion goes only into the original. The copies' son slots are empty, and the
            // caller fills them.
            son.posterity(ancient_currents_map, times, ce_belist_map);
        }
    }

    /**
     * A BE of the same box with the same parents, not yet calculated, with empty son places.
     */
    private BE copy() {
        try {
            // The clone is shallow: the copy shares left, up and beb. No constructor runs, so its
            // left parent does not list it and the box does not hold it.
            BE be = (BE) clone();
            // Results and source data are cleared so the copy is calculated on its own.
            be.ce_array = null;
            be.sourceDSName = null;
            be.sourceResultSet = null;
            // New empty slots, so filling the copy's sons leaves the original's unchanged.
            be.sons = sons == null ? null : new BE[sons.length];
            return be;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The name of the data set this BE took its rows from.
     */
    public String getSourceDSName() {
        return sourceDSName;
    }

    public void setSourceDSName(String sourceDSName) {
        this.sourceDSName = sourceDSName;
    }

    /**
     * The data set this BE took its rows from.
     */
    public DataModel getSourceResultSet() {
        return sourceResultSet;
    }

    public void setSourceResultSet(DataModel sourceResultSet) {
        this.sourceResultSet = sourceResultSet;
    }

    public String toString() {
        return "BE:" + get_ce_from();
    }
}
