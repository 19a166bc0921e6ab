package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;

import java.util.List;
import java.util.Map;

/**
 * Executes the element cases of a book (its sheets or blocks) one after the other. When a
 * formula of one refers to another by name, the other is executed first, so its result is there
 * to be read; one that is still being expanded is read from its executer.
 */
public abstract class SequenceExecuter {

    /**
     * Mark of an element case not executed yet.
     */
    protected static final int NOT_EXECUTED = 0;
    /**
     * Mark of an element case being expanded.
     */
    protected static final int EXECUTING = 1;
    /**
     * Mark of an element case whose result is made.
     */
    protected static final int EXECUTED = 2;

    /**
     * The element cases by name, in the book's order.
     */
    protected ListMap nameListMap;
    /**
     * The mark of each element case, by index.
     */
    protected IntList executed_mark;
    /**
     * The executer of each element case, by index.
     */
    protected List executer_list;
    /**
     * For each element case, an array by index telling which other element cases it asked for.
     */
    protected List exe_info_list;
    /**
     * The time the expansion of each element case started, by index.
     */
    protected List exe_start_time_list;
    /**
     * The index of the element case being executed.
     */
    protected int current_index;
    protected Map parameterMap;

    /**
     * Moves to the first element case not executed yet.
     *
     * @return false when every element case is executed
     */
    protected boolean next() {
        // Scans from index 0 each time, so sheets already run for a reference are skipped and the
        // rest follow book order.
        for (int i = 0; i < executed_mark.size(); i++) {
            if (executed_mark.get(i) == NOT_EXECUTED) {
                current_index = i;
                return true;
            }
        }
        return false;
    }

    /**
     * The executer of the current element case.
     */
    protected SheetExecuter getExecuter() {
        return getExecuter(current_index);
    }

    public SheetExecuter getExecuter(int index) {
        return (SheetExecuter) executer_list.get(index);
    }

    /**
     * Expands the current element case with its executer and makes its result.
     */
    protected void execute(SheetExecuter se) {
        // Expanding can run other element cases through checkTargetExecuteSequence, which change
        // current_index; it is set back before the result is made, so the result is kept at this
        // case's index.
        int index = current_index;
        // Marked before expanding, so a case that refers back to this one does not start it again.
        executed_mark.set(index, EXECUTING);
        long startTime = execute4Expand(se);
        exe_start_time_list.set(index, new Long(startTime));
        current_index = index;
        addExecute4Result(se, startTime);
        executed_mark.set(index, EXECUTED);
    }

    /**
     * Executes first every element case named by the literals that the executer's formulas refer
     * to and that is not executed yet.
     */
    public void checkTargetExecuteSequence(List literal_list, SheetExecuter se) {
        // -1 when se is not one of these executers; then nothing is recorded in exe_info_list.
        int se_index = getCurrentExeIndex(se);
        for (int i = 0, len = literal_list.size(); i < len; i++) {
            int target = getTargetIndexByTargetName(getLiteralName(literal_list, i));
            // A name no element case of the book has is skipped.
            if (target < 0) {
                continue;
            }
            if (se_index >= 0) {
                ((int[]) exe_info_list.get(se_index))[target] = 1;
            }
            // Only a case not yet executed is run; one being expanded or done is left, so
            // references that go round in a circle stop here.
            if (executed_mark.get(target) == NOT_EXECUTED) {
                // execute leaves current_index at the target; it is put back so the caller's case
                // stays current.
                int saved_index = current_index;
                current_index = target;
                execute(getExecuter(target));
                current_index = saved_index;
            }
        }
    }

    /**
     * The index of the element case of the name, -1 when the book has none of that name.
     */
    public int getTargetIndexByTargetName(String name) {
        return nameListMap.indexOf(name);
    }

    /**
     * The index of the element case the executer executes, -1 when it is not one of them.
     */
    public int getCurrentExeIndex(SheetExecuter se) {
        return executer_list.indexOf(se);
    }

    /**
     * Whether the element case of the index is being expanded.
     */
    public boolean isExecuting(int index) {
        return executed_mark.get(index) == EXECUTING;
    }

    /**
     * The index of the element case being executed.
     */
    public int getCurrentSheetIndex() {
        return current_index;
    }

    /**
     * Expands the element case with its executer.
     *
     * @return the time the expansion started
     */
    protected abstract long execute4Expand(SheetExecuter se);

    /**
     * Makes and keeps the result of the expanded element case.
     */
    protected abstract void addExecute4Result(SheetExecuter se, long startTime);

    public abstract TemplateElementCase getTemplateByIndex(int index);

    /**
     * The result of the element case of the index, null when it is not made yet.
     */
    public abstract ResultElementCase getResultByIndex(int index);

    /**
     * The name of the element case that the literal at the index refers to.
     */
    protected abstract String getLiteralName(List list, int index);
}
