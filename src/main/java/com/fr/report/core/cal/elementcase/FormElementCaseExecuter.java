package com.fr.report.core.cal.elementcase;

import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultECReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gathers the results of the element cases of a form, calculated with the parameters, by the index of the element case, into a
 * result book whose reports are named after the element cases' widgets.
 */
public class FormElementCaseExecuter {

    private FormProvider form;
    /**
     * The results by index; null where an element case has no result yet.
     */
    List reslist;

    /**
     * parameterMap is not kept; only the form and the count are used.
     */
    public FormElementCaseExecuter(FormProvider form, Map parameterMap, int count) {
        this.form = form;
        // Filled with nulls so that addResult can set any index below count; set on an empty
        // ArrayList throws, whatever its capacity.
        this.reslist = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            reslist.add(null);
        }
    }

    public void addResult(int index, ResultECReport result) {
        reslist.set(index, result);
    }

    /**
     * The book of the results, in the order of the element cases; element cases without a result
     * are left out.
     */
    public ResultWorkBook result() {
        PageRWorkBook book = new PageRWorkBook();
        ElementCaseEditor[] editors = form.getElementCases();
        for (int i = 0; i < reslist.size(); i++) {
            if (reslist.get(i) != null) {
                // The result at index i is named after the widget of the i-th element case of the
                // form.
                book.addReport(editors[i].getWidgetName(), (ResultECReport) reslist.get(i));
            }
        }
        return book;
    }
}
