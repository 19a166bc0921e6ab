/*
 * Runs the element case blocks of a poly sheet through the inherited sequence loop, one SE per
 * block, keeping each block's result at that block's index. The constructor collects the blocks
 * and sizes the per-block state lists. execute then makes the SEs and runs the loop, so results
 * can only be read after it.
 */
package com.fr.report.core.cal.block;

import com.fr.cache.list.IntList;
import com.fr.report.block.Block;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Map;

/**
 * Executes the element case blocks of a poly sheet one after the other, with the actor that
 * asked for it; a block that a formula names is executed first.
 */
public class PolyWorkSheetExecuter extends BlockSequenceExecuter {

    protected PolyWorkSheet report;
    protected Actor actor;
    private ResultBlock[] results;

    public PolyWorkSheetExecuter(PolyWorkSheet report, Map parameterMap) {
        this.report = report;
        this.parameterMap = parameterMap;
        nameListMap = new ListMap();
        // Only PolyECBlock blocks are kept; any other block of the sheet gets no executer, and its
        // index is not used below.
        for (int i = 0; i < report.getBlockCount(); i++) {
            Block block = report.getBlock(i);
            if (block instanceof PolyECBlock) {
                nameListMap.put(block.getBlockName(), block);
            }
        }
        // Each per-block list gets one entry for each kept block, in nameListMap order, so an
        // index names the same block in all of them and in results.
        int count = nameListMap.size();
        executed_mark = new IntList(count);
        executer_list = new ArrayList(count);
        exe_info_list = new ArrayList(count);
        exe_start_time_list = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            executed_mark.add(NOT_EXECUTED);
            executer_list.add(null);
            // Each block's info is an int array with one slot per block.
            exe_info_list.add(new int[count]);
            exe_start_time_list.add(null);
        }
        results = new ResultBlock[count];
    }

    /**
     * The results of the element case blocks, in their order.
     */
    public ResultBlock[] execute(Actor actor) {
        // The actor is stored before the loop because execute4Expand and addExecute4Result read it
        // for every block.
        this.actor = actor;
        for (int i = 0; i < executer_list.size(); i++) {
            // Each SE is given this executer, so that it can reach the other blocks through it.
            executer_list.set(i, new SE(report, (PolyECBlock) nameListMap.getByIndex(i), parameterMap, this));
        }
        while (next()) {
            execute(getExecuter());
        }
        return results;
    }

    protected long execute4Expand(SheetExecuter se) {
        return se.execute4Expand(actor);
    }

    protected void addExecute4Result(SheetExecuter se, long startTime) {
        // current_index is the block the loop is running now, so its result goes to the same index
        // as its template.
        results[current_index] = se.execute4Poly(actor, startTime);
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        return (TemplateElementCase) nameListMap.getByIndex(index);
    }

    public ResultElementCase getResultByIndex(int index) {
        // Null for a block whose result has not been added yet.
        return (ResultElementCase) results[index];
    }
}
