/*
 * Defines a Gantt chart's data as seven report values, each a formula or constant, and turns them
 * into a GanttData when given a Calculator. The seven sit in one array in TAGS order, which ties
 * together the accessors, createChartData, readXML and writeXML. Writing puts each value under its
 * tag, and reading puts a matching child tag back at the same index.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseGanttReportDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.GanttData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * The data of a Gantt chart taken from the report: the steps, their planned and real starts and
 * ends, their progress and the items, each a formula or a constant.
 */
public class GanttReportDefinition extends ReportDataDefinition implements BaseGanttReportDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "GanttReportDefinition";
    /**
     * The order here fixes each value's index in values: 0 step, 1 to 5 planned start, planned
     * end, real start, real end and progress, 6 item. The accessors and createChartData use these
     * indices directly, so reordering the tags would swap values between them.
     */
    private static final String[] TAGS = {"Step", "PlanStart", "PlanEnd", "RealStart", "RealEnd", "Progress", "Item"};

    /**
     * The step, planned start and end, real start and end, progress and item, in that order.
     */
    private Object[] values = new Object[TAGS.length];

    public Object getStep() {
        return values[0];
    }

    public void setStep(Object step) {
        values[0] = step;
    }

    public Object getPlanStart() {
        return values[1];
    }

    public void setPlanStart(Object planStart) {
        values[1] = planStart;
    }

    public Object getPlanEnd() {
        return values[2];
    }

    public void setPlanEnd(Object planEnd) {
        values[2] = planEnd;
    }

    public Object getRealStart() {
        return values[3];
    }

    public void setRealStart(Object realStart) {
        values[3] = realStart;
    }

    public Object getRealEnd() {
        return values[4];
    }

    public void setRealEnd(Object realEnd) {
        values[4] = realEnd;
    }

    public Object getProgress() {
        return values[5];
    }

    public void setProgress(Object progress) {
        values[5] = progress;
    }

    public Object getItem() {
        return values[6];
    }

    public void setItem(Object item) {
        values[6] = item;
    }

    /**
     * Calculates each value with the calculator. The step and item values are passed through the
     * inherited dealFArrayInList into flat lists, and each of the five time and progress values
     * goes through dealValue2DList into a list of rows.
     */
    public ChartData createChartData(Calculator cal) {
        ArrayList steps = new ArrayList();
        dealFArrayInList(steps, calculateChartDataDefinition(values[0], cal));
        // times[0] to times[4] hold planned start, planned end, real start, real end and progress,
        // taken from values[1] to values[5], hence the i - 1.
        Object[][][] times = new Object[5][][];
        for (int i = 1; i <= 5; i++) {
            ArrayList list = new ArrayList();
            dealValue2DList(calculateChartDataDefinition(values[i], cal), list);
            times[i - 1] = new Object[list.size()][];
            for (int j = 0; j < list.size(); j++) {
                Object row = list.get(j);
                // A row that is itself a list becomes its array, and any other value is wrapped as
                // a one-element row. For example, a list [1, 2] gives the row {1, 2}, while a
                // constant 5 gives {5}.
                times[i - 1][j] = row instanceof ArrayList ? ((ArrayList) row).toArray() : new Object[]{row};
            }
        }
        ArrayList items = new ArrayList();
        dealFArrayInList(items, calculateChartDataDefinition(values[6], cal));
        // The result object is created through StableFactory under the name "GanttData" and cast
        // to GanttData.
        GanttData ganttData = (GanttData) StableFactory.createNewObject("GanttData");
        ganttData.initsData(steps.toArray(), times[0], times[1], times[2], times[3], times[4], items.toArray());
        return ganttData;
    }

    /**
     * Stores each child whose tag is in TAGS at that tag's index. An unknown tag changes nothing,
     * and a tag that never appears leaves its value as it was.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            for (int i = 0; i < TAGS.length; i++) {
                if (TAGS[i].equals(reader.getTagName())) {
                    values[i] = ChartBaseUtils.readObjectTag(reader);
                }
            }
        }
    }

    /**
     * All seven tags are written in TAGS order after the superclass's content, null values
     * included, so that readXML finds every index by tag.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        for (int i = 0; i < TAGS.length; i++) {
            ChartBaseUtils.writeObjectTag(writer, TAGS[i], values[i]);
        }
        writer.end();
    }

    /**
     * Adds the seven values, compared as arrays through ComparatorUtils, to what the superclass
     * compares.
     */
    public boolean equals(Object ob) {
        return ob instanceof GanttReportDefinition && super.equals(ob)
                && ComparatorUtils.equals(((GanttReportDefinition) ob).values, values);
    }

    /**
     * Copies the array, so setting a value on the clone leaves the original alone, but the value
     * objects themselves are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        GanttReportDefinition cloned = (GanttReportDefinition) super.clone();
        cloned.values = (Object[]) values.clone();
        return cloned;
    }
}
