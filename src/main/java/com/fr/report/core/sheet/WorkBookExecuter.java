/*
 * Runs each sheet of a workbook with an executer chosen per sheet and keeps the results by sheet
 * index for the book the actor makes. The constructor sizes the inherited per-sheet lists, execute
 * drives the run through next and execute, and the two hooks expand a sheet and store its result.
 */
package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.layer.PageLayerSheetExecuter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Map;

/**
 * Executes the sheets of a workbook one after the other, with the actor that asked for it, into
 * the result book that the actor makes; a sheet that a formula names is executed first.
 */
public class WorkBookExecuter extends SheetSequenceExecuter {

    protected WorkBook workBook;
    protected Actor actor;
    private ResultECReport[] results;

    public WorkBookExecuter(WorkBook workBook, Map parameterMap) {
        this.workBook = workBook;
        this.parameterMap = parameterMap;
        // Every per-sheet list gets one slot per sheet up front so later set calls stay in range;
        // each sheet also gets an int array, as long as the sheet count, for the sheets it asks
        // for.
        int count = workBook.getReportCount();
        nameListMap = new ListMap(count);
        executed_mark = new IntList(count);
        executer_list = new ArrayList(count);
        exe_info_list = new ArrayList(count);
        exe_start_time_list = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            nameListMap.put(workBook.getReportName(i), workBook.getTemplateReport(i));
            executed_mark.add(NOT_EXECUTED);
            executer_list.add(null);
            exe_info_list.add(new int[count]);
            exe_start_time_list.add(null);
        }
        results = new ResultECReport[count];
    }

    /**
     * Executes every sheet; the result book holds their results under the sheets' names.
     */
    public ResultWorkBook execute(Actor actor) {
        // Stored before any sheet runs, since both hooks read it.
        this.actor = actor;
        for (int i = 0; i < executer_list.size(); i++) {
            WorkSheet sheet = (WorkSheet) workBook.getTemplateReport(i);
            // The paged layer executer is used only when the layer attribute is set and
            // isLayerReportUsable agrees; otherwise SE, which also gets this executer and the
            // workbook.
            if (sheet.getLayerReportAttr() != null && ReportUtils.isLayerReportUsable(sheet)) {
                executer_list.set(i, new PageLayerSheetExecuter(sheet, parameterMap));
            } else {
                executer_list.set(i, new SE(sheet, parameterMap, this, workBook));
            }
        }
        // next picks the lowest sheet still not executed, so sheets already run because another
        // named them are skipped.
        while (next()) {
            execute(getExecuter());
        }
        ResultWorkBook resultBook = actor.createResultBook(parameterMap);
        for (int i = 0; i < results.length; i++) {
            resultBook.addReport(workBook.getReportName(i), results[i]);
        }
        return resultBook;
    }

    protected long execute4Expand(SheetExecuter se) {
        return se.execute4Expand(actor);
    }

    protected void addExecute4Result(SheetExecuter se, long startTime) {
        // execute resets current_index to the sheet it is finishing before this call, so the
        // result lands in that sheet's slot even after nested runs.
        results[current_index] = se.execute4ECReport(actor, startTime);
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        return (TemplateElementCase) workBook.getTemplateReport(index);
    }

    public ResultElementCase getResultByIndex(int index) {
        return (ResultElementCase) results[index];
    }
}
