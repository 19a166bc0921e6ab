/*
 * Splits a column's rows into groups by value, either all at once in group or row by row in
 * cal_when_traverse_result, with the divide mode choosing how values merge. Any mode other than 1
 * or 2 behaves like mode 0. The mode and the custom flag are the only state, and they alone decide
 * the XML output, equality and hash.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.cache.list.IntList;
import com.fr.data.impl.GroupList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the rows by their values. Divide mode 0 puts the rows of equal values in one group, in
 * the order the values first appear; 1 lists every row as its own group; 2 groups only
 * neighbouring rows of equal values. Custom marks a grouping that the designer set up with inner
 * groups.
 */
public class FunctionGrouper extends RecordGrouper {

    private int divideMode = 0;
    private boolean custom = false;

    public int getDivideMode() {
        return divideMode;
    }

    public void setDivideMode(int divideMode) {
        this.divideMode = divideMode;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public Group[] group(DataModel model, int columnIndex, int[] rows, Calculator calculator) {
        List groups = new ArrayList();
        if (divideMode == 1) {
            for (int i = 0; i < rows.length; i++) {
                groups.add(new Group(valueAt(model, rows[i], columnIndex), new int[]{rows[i]}));
            }
        } else if (divideMode == 2) {
            // For values A, A, B, A in rows 0 to 3, this mode gives A{0,1}, B{2}, A{3}; mode 0
            // would give A{0,1,3}, B{2}.
            Object last = null;
            IntList current = null;
            for (int i = 0; i < rows.length; i++) {
                Object value = valueAt(model, rows[i], columnIndex);
                // The test for a null current starts the first run even when the first value is
                // null and so equals the initial last.
                if (current == null || !ComparatorUtils.equals(last, value)) {
                    if (current != null) {
                        groups.add(new Group(last, current.toArray()));
                    }
                    current = new IntList();
                    last = value;
                }
                current.add(rows[i]);
            }
            // Closes the last run, which the loop never adds; with no rows, current stays null and
            // no group is made.
            if (current != null) {
                groups.add(new Group(last, current.toArray()));
            }
        } else {
            // The LinkedHashMap keeps the groups in the order their values first appear; it
            // matches keys by equals and hashCode, and it accepts a null value as a key.
            Map valueRows = new LinkedHashMap();
            for (int i = 0; i < rows.length; i++) {
                Object value = valueAt(model, rows[i], columnIndex);
                IntList list = (IntList) valueRows.get(value);
                if (list == null) {
                    list = new IntList();
                    valueRows.put(value, list);
                }
                list.add(rows[i]);
            }
            for (Object o : valueRows.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                groups.add(new Group(entry.getKey(), ((IntList) entry.getValue()).toArray()));
            }
        }
        return (Group[]) groups.toArray(new Group[groups.size()]);
    }

    public void cal_when_traverse_result(GroupList groupList, Object value, int rowCount) {
        List list = groupList.getG();
        com.fr.data.impl.Group target = null;
        // Only the last group can be continued, so a value that returns after a different one
        // starts a new group.
        if (divideMode == 2) {
            if (!list.isEmpty()) {
                com.fr.data.impl.Group last = (com.fr.data.impl.Group) list.get(list.size() - 1);
                if (ComparatorUtils.equals(last.getValue(), value)) {
                    target = last;
                }
            }
        } else if (divideMode != 1) {
            // Mode 0 searches all groups for an equal value; mode 1 searches none, so every row
            // gets a new group.
            for (int i = 0; i < list.size() && target == null; i++) {
                com.fr.data.impl.Group group = (com.fr.data.impl.Group) list.get(i);
                if (ComparatorUtils.equals(group.getValue(), value)) {
                    target = group;
                }
            }
        }
        if (target == null) {
            target = new com.fr.data.impl.Group(value);
            list.add(target);
        }
        // rowCount counts rows from 1, so the stored row index is rowCount minus 1.
        target.getArray().add(rowCount - 1);
    }

    public void cal_after_traverse_result(GroupList groupList) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            divideMode = reader.getAttrAsInt("divideMode", 0);
            custom = reader.getAttrAsBoolean("custom", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("divideMode", divideMode);
        // custom is written only when true; readXML defaults it to false, so the value survives a
        // round trip.
        if (custom) {
            writer.attr("custom", true);
        }
    }

    public boolean equals(Object o) {
        return o instanceof FunctionGrouper && ((FunctionGrouper) o).divideMode == divideMode
                && ((FunctionGrouper) o).custom == custom;
    }

    public int hashCode() {
        // Equality compares both fields, and this sum mixes them both into the hash: mode 2 with
        // custom set hashes to 5.
        return divideMode * 2 + (custom ? 1 : 0);
    }
}
