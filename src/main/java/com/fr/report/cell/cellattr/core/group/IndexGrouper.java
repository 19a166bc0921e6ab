/*
 * Picks out the single row at a fixed position, either from a row array in group or while rows are
 * traversed one by one; the position is the only state and is stored as the index attribute.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.data.impl.GroupList;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Takes the one row at an index, from 0, of the rows: a single group of that row's value, or no
 * group when there are not that many rows.
 */
public class IndexGrouper extends RecordGrouper {

    private int index = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Group[] group(DataModel model, int columnIndex, int[] rows, Calculator calculator) {
        // A negative index, or one past the last row, gives no group rather than failing; with 3
        // rows, index 3 gives none.
        if (index < 0 || index >= rows.length) {
            return new Group[0];
        }
        return new Group[]{new Group(valueAt(model, rows[index], columnIndex), new int[]{rows[index]})};
    }

    public void cal_when_traverse_result(GroupList groupList, Object value, int rowCount) {
        // rowCount counts from 1, so with index 2 only the third row traversed makes a group.
        if (rowCount - 1 == index) {
            com.fr.data.impl.Group group = new com.fr.data.impl.Group(value);
            group.getArray().add(rowCount - 1);
            groupList.getG().add(group);
        }
    }

    public void cal_after_traverse_result(GroupList groupList) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            index = reader.getAttrAsInt("index", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("index", index);
    }

    public boolean equals(Object o) {
        return o instanceof IndexGrouper && ((IndexGrouper) o).index == index;
    }

    public int hashCode() {
        return index;
    }
}
