package com.fr.performance;

import java.util.HashMap;
import java.util.Map;

/**
 * Totals, in nanoseconds, of the time spent running queries, fetching their rows and building
 * values from them.
 */
public class PerformanceRecorder {

    /**
     * Nothing here resets these totals; they grow for as long as the recorder lives.
     */
    private long sqlExecuteTime;
    private long transferTime;
    private long buildDataTime;
    private Map cellFilterTime = new HashMap();

    /**
     * Adds the time spent filtering the rows of the cell (such as "A1").
     */
    public synchronized void addCellFilterTime(String cell, long time) {
        Long total = (Long) cellFilterTime.get(cell);
        // A cell's first time starts its total, and later times add to it.
        cellFilterTime.put(cell, new Long(total == null ? time : total.longValue() + time));
    }

    private Map cellCalculateTime = new HashMap();
    private Map cellCalculateCount = new HashMap();
    private Map cellDynamicParameterTime = new HashMap();
    private Map cellHighlightTime = new HashMap();
    private Map cellHyperlinkTime = new HashMap();
    private Map cellPresentTime = new HashMap();
    private Map dataModels = new HashMap();

    /**
     * Counts a calculation of the cell (such as "A1") as begun.
     */
    public synchronized void beginRecordCellCalculateTime(String cell) {
        // This only counts. The time comes with the end call, and begin and end are not paired, so
        // a calculation that never ends still counts.
        Integer count = (Integer) cellCalculateCount.get(cell);
        cellCalculateCount.put(cell, new Integer(count == null ? 1 : count.intValue() + 1));
    }

    /**
     * Adds the time a calculation of the cell took.
     */
    public synchronized void endRecordCellCalculateTime(String cell, long time) {
        addCellTime(cellCalculateTime, cell, time);
    }

    /**
     * Adds the time spent making the cell's data set with its parameters.
     */
    public synchronized void addCellDynamicParameter(String cell, long time) {
        addCellTime(cellDynamicParameterTime, cell, time);
    }

    public synchronized void addCellHighlightTime(String cell, long time) {
        addCellTime(cellHighlightTime, cell, time);
    }

    public synchronized void addCellHyperlinkTime(String cell, long time) {
        addCellTime(cellHyperlinkTime, cell, time);
    }

    public synchronized void addCellPresentTime(String cell, long time) {
        addCellTime(cellPresentTime, cell, time);
    }

    /**
     * Counts a data model made under the name; the model itself is not kept.
     */
    public synchronized void recordDataModel(String name, Object dataModel) {
        // Only the count is kept, so the recorder holds no reference to the model.
        Integer count = (Integer) dataModels.get(name);
        dataModels.put(name, new Integer(count == null ? 1 : count.intValue() + 1));
    }

    /**
     * This method has no lock of its own. It is only called from synchronized methods, which hold
     * the lock over both the get and the put.
     */
    private static void addCellTime(Map map, String cell, long time) {
        Long total = (Long) map.get(cell);
        map.put(cell, new Long(total == null ? time : total.longValue() + time));
    }

    public synchronized void recordSqlExecuteTime(long time) {
        sqlExecuteTime += time;
    }

    public synchronized void addTransferTime(long time) {
        transferTime += time;
    }

    /**
     * This method has no lock of its own, but the method it calls takes the lock.
     */
    public void recordTransferTime(long time) {
        addTransferTime(time);
    }

    public synchronized void addBuildDataTime(long time) {
        buildDataTime += time;
    }

    public void recordBuildDataTime(long time) {
        addBuildDataTime(time);
    }
}
