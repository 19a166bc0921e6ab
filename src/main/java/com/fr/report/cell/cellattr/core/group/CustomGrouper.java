/*
 * Builds groups from a list of condition groups in two ways: group evaluates each condition over a
 * set of rows at once, while cal_when_traverse_result is called for each row as it is traversed
 * and files that row under every matching display name in a GroupList. Groups appear in the order
 * of the condition groups, and a condition group with a null condition takes every row. The
 * condition groups are read from and written back to XML as ConditionGroup children, in the same
 * order.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.data.impl.GroupList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the rows by conditions: each condition group takes the rows whose values meet its
 * condition, in the order of the condition groups, and shows its display name. A row may fall in
 * several groups or in none; groups that get no row are left out.
 */
public class CustomGrouper extends RecordGrouper {

    private ConditionGroup[] conditionGroups;

    public ConditionGroup[] getConditionGroups() {
        return conditionGroups;
    }

    public void setConditionGroups(ConditionGroup[] conditionGroups) {
        this.conditionGroups = conditionGroups;
    }

    public Group[] group(DataModel model, int columnIndex, int[] rows, Calculator calculator) {
        List groups = new ArrayList();
        int len = conditionGroups == null ? 0 : conditionGroups.length;
        for (int i = 0; i < len; i++) {
            // A null condition matches all rows; otherwise evalTableData returns the rows whose
            // value in the column meets the condition.
            int[] matched = conditionGroups[i].getCondition() == null ? rows
                    : conditionGroups[i].getCondition().evalTableData(model, rows, columnIndex, calculator);
            // A condition that matches no row, returning null or an empty array, adds no group.
            if (matched != null && matched.length > 0) {
                groups.add(new Group(conditionGroups[i].getDisplay(), matched));
            }
        }
        return (Group[]) groups.toArray(new Group[groups.size()]);
    }

    /**
     * Adds the row to the group of every condition group whose condition its value meets.
     */
    public void cal_when_traverse_result(GroupList groupList, Object value, int rowCount) {
        int len = conditionGroups == null ? 0 : conditionGroups.length;
        // One calculator is made per call and is shared by all the conditions evaluated for this
        // row.
        Calculator calculator = Calculator.createCalculator();
        for (int i = 0; i < len; i++) {
            if (conditionGroups[i].getCondition() != null && !conditionGroups[i].getCondition().eval(value, calculator)) {
                continue;
            }
            List list = groupList.getG();
            com.fr.data.impl.Group target = null;
            // Looks for a group already made under this display name, so that rows meeting the
            // same condition across calls land in one group.
            for (int j = 0; j < list.size() && target == null; j++) {
                com.fr.data.impl.Group group = (com.fr.data.impl.Group) list.get(j);
                if (ComparatorUtils.equals(group.getValue(), conditionGroups[i].getDisplay())) {
                    target = group;
                }
            }
            if (target == null) {
                target = new com.fr.data.impl.Group(conditionGroups[i].getDisplay());
                list.add(target);
            }
            // rowCount counts the rows seen so far, starting from 1, so the row's index is one
            // less: the third row traversed is stored as 2.
            target.getArray().add(rowCount - 1);
        }
    }

    public void cal_after_traverse_result(GroupList groupList) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ConditionGroup.XML_TAG.equals(reader.getTagName())) {
            ConditionGroup conditionGroup = (ConditionGroup) reader.readXMLObject(new ConditionGroup());
            // Each ConditionGroup child grows the array by one and goes at its end, so the order
            // in the XML is kept.
            int len = conditionGroups == null ? 0 : conditionGroups.length;
            ConditionGroup[] all = new ConditionGroup[len + 1];
            if (len > 0) {
                System.arraycopy(conditionGroups, 0, all, 0, len);
            }
            all[len] = conditionGroup;
            conditionGroups = all;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        int len = conditionGroups == null ? 0 : conditionGroups.length;
        for (int i = 0; i < len; i++) {
            conditionGroups[i].writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CustomGrouper cloned = (CustomGrouper) super.clone();
        if (conditionGroups != null) {
            cloned.conditionGroups = new ConditionGroup[conditionGroups.length];
            for (int i = 0; i < conditionGroups.length; i++) {
                cloned.conditionGroups[i] = (ConditionGroup) conditionGroups[i].clone();
            }
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof CustomGrouper && ComparatorUtils.equals(conditionGroups, ((CustomGrouper) o).conditionGroups);
    }

    public int hashCode() {
        return conditionGroups == null ? 0 : conditionGroups.length;
    }
}
