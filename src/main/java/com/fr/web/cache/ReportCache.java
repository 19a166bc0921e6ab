package com.fr.web.cache;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * The result of a template executed for paged viewing with a set of parameters, kept for the
 * validate time from its execution.
 */
public class ReportCache {

    private Map parameterMap;
    private long validateTime;
    private long executeTime;
    private ResultWorkBook resultWorkBook;

    public ReportCache(Map parameterMap, long validateTime) {
        this.parameterMap = parameterMap;
        this.validateTime = validateTime;
    }

    /**
     * Whether a result is kept and is older than the validate time.
     */
    public boolean isOutOfDate() {
        // Never out of date before a first execution, or when validateTime is 0 or less; e.g.
        // 60000 expires a result 60 s after executeTime.
        return resultWorkBook != null && validateTime > 0
                && System.currentTimeMillis() - executeTime > validateTime;
    }

    /**
     * The kept result, or the template executed now by the page actor.
     */
    public synchronized ResultWorkBook getResultWorkBook(TemplateWorkBook tpl) {
        // Synchronized, so concurrent callers execute the template once per expiry.
        if (resultWorkBook == null || isOutOfDate()) {
            resultWorkBook = tpl.execute(parameterMap, ActorFactory.getActor("page"));
            executeTime = System.currentTimeMillis();
        }
        return resultWorkBook;
    }
}
