/*
 * Reduces all rows to one group whose value is computed by a DataFunction. In group, the values
 * are collected first and then summed up at once. While traversing, cal_when_traverse_result
 * gathers the values into a list held as the group's value, and cal_after_traverse_result must
 * then run to replace that list with the result. The function is the only state: the XML keeps its
 * class name, and equality and hash go by that class.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.data.impl.GroupList;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Sums the rows up: all of them make one group, whose value is the summary function (such as
 * the average) of their values.
 */
public class SummaryGrouper extends RecordGrouper {

    private DataFunction function;

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    public Group[] group(DataModel model, int columnIndex, int[] rows, Calculator calculator) {
        List values = new ArrayList();
        for (int i = 0; i < rows.length; i++) {
            values.add(valueAt(model, rows[i], columnIndex));
        }
        // Keeps every row it was given, in their order; the rows array itself is passed on.
        return new Group[]{new Group(summary(values), rows)};
    }

    /**
     * The function keeps running state between reset and getResult, so calls are synchronized on
     * this grouper to keep two summaries from mixing their data.
     */
    private synchronized Object summary(List values) {
        function.reset();
        for (int i = 0; i < values.size(); i++) {
            function.addData(values.get(i));
        }
        return function.getResult();
    }

    /**
     * Collects the values in the list's one group; {@link #cal_after_traverse_result} sums them
     * up.
     */
    public void cal_when_traverse_result(GroupList groupList, Object value, int rowCount) {
        List list = groupList.getG();
        // The first row makes the one group, with an empty list as its value to collect into.
        if (list.isEmpty()) {
            list.add(new com.fr.data.impl.Group(new ArrayList()));
        }
        com.fr.data.impl.Group group = (com.fr.data.impl.Group) list.get(0);
        ((List) group.getValue()).add(value);
        group.getArray().add(rowCount - 1);
    }

    public void cal_after_traverse_result(GroupList groupList) {
        List list = groupList.getG();
        if (!list.isEmpty()) {
            com.fr.data.impl.Group group = (com.fr.data.impl.Group) list.get(0);
            // Swaps the collected list for the summary; when no rows were traversed, no group
            // exists and nothing is done.
            group.setValue(summary((List) group.getValue()));
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String className = reader.getAttrAsString("function", null);
            if (className != null) {
                try {
                    // The class is made through its no-argument constructor; if that fails, the
                    // error is logged and the function stays as it was.
                    function = (DataFunction) GeneralUtils.classForName(className).newInstance();
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (function != null) {
            writer.attr("function", function.getClass().getName());
        }
    }

    /**
     * The copy sums up with a function of its own, of the same class.
     */
    public Object clone() throws CloneNotSupportedException {
        SummaryGrouper cloned = (SummaryGrouper) super.clone();
        if (function != null) {
            try {
                // Makes a new instance of the same class rather than sharing the function, so the
                // clone and the original don't share running state; the new instance's settings
                // come only from that constructor.
                cloned.function = (DataFunction) function.getClass().newInstance();
            } catch (Exception e) {
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof SummaryGrouper && ComparatorUtils.equals(functionClass(), ((SummaryGrouper) o).functionClass());
    }

    public int hashCode() {
        return function == null ? 0 : function.getClass().hashCode();
    }

    private Class functionClass() {
        return function == null ? null : function.getClass();
    }
}
