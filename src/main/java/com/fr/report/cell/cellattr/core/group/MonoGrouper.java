/*
 * Makes one group per row, holding that row's value, both in group and in
 * cal_when_traverse_result; it has no settings, so nothing is read from or written to XML and all
 * instances are equal.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.data.impl.GroupList;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Lists the rows: every row is a group of its own, in the order of the rows.
 */
public class MonoGrouper extends RecordGrouper {

    public Group[] group(DataModel model, int columnIndex, int[] rows, Calculator calculator) {
        Group[] groups = new Group[rows.length];
        for (int i = 0; i < rows.length; i++) {
            groups[i] = new Group(valueAt(model, rows[i], columnIndex), new int[]{rows[i]});
        }
        return groups;
    }

    public void cal_when_traverse_result(GroupList groupList, Object value, int rowCount) {
        // Each call adds a new group without searching for an equal value, and stores the row as
        // rowCount minus 1.
        com.fr.data.impl.Group group = new com.fr.data.impl.Group(value);
        group.getArray().add(rowCount - 1);
        groupList.getG().add(group);
    }

    public void cal_after_traverse_result(GroupList groupList) {
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public boolean equals(Object o) {
        return o instanceof MonoGrouper;
    }

    public int hashCode() {
        // Every instance hashes alike, which matches equals, since equals holds for any two
        // instances.
        return MonoGrouper.class.hashCode();
    }
}
