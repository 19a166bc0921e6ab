/*
 * Runs the element cases of a form in sequence and gathers their results into one workbook. The
 * constructor fills parallel per-index lists (name map, executed marks, executers, info arrays,
 * start times) from the form's element cases, so index i refers to the same case in each list.
 * execute() creates a FormElementCaseExecuter, builds one SE per case, then lets the inherited
 * next()/getExecuter() loop choose the run order, each result being stored by index. That result
 * collector lives only for one execute() call.
 */
package com.fr.report.core.cal.elementcase;

import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.SequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ActorFactory;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首先得到报表块，然后依次执行
 */
public class FormECSequenceExecuter extends SequenceExecuter {
    private FormProvider form;
    private FormElementCaseExecuter current_ee;

    /**
     * With a null form none of the lists are built here, and execute() then returns null without
     * touching them. Each case starts with an int[count] info array and null placeholders for its
     * executer and start time.
     */
    public FormECSequenceExecuter(FormProvider form, Map<String, Object> parameterMap) {
        if (form != null) {
            ElementCaseEditor[] allEc = form.getElementCases();
            int count = allEc.length;
            nameListMap = new ListMap(count);
            executed_mark = new IntList(count);
            executer_list = new ArrayList<>(count);
            exe_info_list = new ArrayList<>(count);
            exe_start_time_list = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                nameListMap.put(allEc[i].getWidgetName(), allEc[i].getElementCase());
                executed_mark.add(0);
                executer_list.add(null);
                exe_info_list.add(new int[count]);
                exe_start_time_list.add(null);
            }
        }
        this.form = form;
        this.parameterMap = parameterMap;
    }

    /**
     * 执行表单中的所有报表块，生成结果。
     *
     * @return 处理后的结果，表单为空时返回null
     */
    public ResultWorkBook execute() {
        if (form == null) {
            return null;
        }
        current_ee = new FormElementCaseExecuter(form, parameterMap, executer_list.size());
        _execute();
        // The finally clears current_ee even when result() throws, so getResultByIndex and
        // addExecute4Result only work while execute() is running.
        try {
            return current_ee.result();
        } finally{
            current_ee = null;
        }
    }

    protected void _execute() {
        int len = nameListMap.size();

        for (int i = 0; i < len; i++) {
            FormElementCase elementcase = (FormElementCase) nameListMap.getByIndex(i);
            current_index = i;
            // The form is cast to TableDataSource, so the FormProvider passed in must also
            // implement that interface.
            SheetExecuter exe = new SE(elementcase, parameterMap, this, (TableDataSource)form);
            executer_list.set(current_index, exe);
        }

        while (next()) {
            SheetExecuter exe = getExecuter();
            execute(exe);
        }
    }

    protected long execute4Expand(SheetExecuter se) {
        return se.execute4Expand(ActorFactory.getActor("elementcase"));
    }

    protected void addExecute4Result(SheetExecuter se, long startTime) {
        current_ee.addResult(current_index, se.execute4FormElementCase(ActorFactory.getActor("elementcase"), startTime));
    }

    /**
     * Uses the start time recorded for index; unboxing throws a NullPointerException if no start
     * time has been stored at that index yet.
     */
    protected void addExcute4Result(int index) {
        current_ee.addResult(index, ((SheetExecuter)executer_list.get(index)).execute4FormElementCase(ActorFactory.getActor("elementcase"), (Long)exe_start_time_list.get(index)));
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        return (TemplateElementCase)nameListMap.getByIndex(index);
    }

    /**
     * @param index 报表块的索引
     * @return 执行结果
     */
    public ResultElementCase getResultByIndex(int index) {
        return (ResultElementCase) current_ee.reslist.get(index);
    }

    protected String getLiteralName(List list, int index) {
        BlockIntervalLiteral literal = (BlockIntervalLiteral)list.get(index);
        return literal.getBlockName();
    }
}
