package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.privilege.Authentication;
import com.fr.report.report.Report;
import com.fr.stable.Actor;
import com.fr.stable.StringUtils;
import com.fr.web.attr.ReportWebAttr;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

/**
 * The session of a report: the template workbook it was opened on, its path, the actor that
 * executes it, and the result of that execution, made when it is first asked for.
 */
public class ReportSessionIDInfor extends SessionIDInfor implements ReportSession {

    /**
     * One SecureRandom instance shared by all sessions for their ids.
     */
    private static final Random RANDOM = new SecureRandom();

    private String remoteAddress;
    private TemplateWorkBook contextBook;
    private ResultWorkBook resultBook;
    private String bookPath;
    private Actor actor;
    private Authentication authentication;

    public ReportSessionIDInfor(String remoteAddress, Map parameterMap, TemplateWorkBook contextBook, ResultWorkBook resultBook,
                                String bookPath, Actor actor, Authentication authentication) {
        // Masking with Long.MAX_VALUE clears the sign bit, so an id is a non-negative decimal of
        // up to 19 digits.
        super(String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE), parameterMap);
        this.remoteAddress = remoteAddress;
        this.contextBook = contextBook;
        // May be null; getResultBook then executes the template on first use.
        this.resultBook = resultBook;
        this.bookPath = bookPath;
        this.actor = actor;
        this.authentication = authentication;
    }

    public TemplateWorkBook getContextBook() {
        return contextBook;
    }

    public String getBookPath() {
        return bookPath;
    }

    public Actor getActor() {
        return actor;
    }

    /**
     * The result of the workbook executed by the session's actor with its parameters; executed
     * once, on the first call.
     */
    public synchronized ResultWorkBook getResultBook() {
        // Synchronized, so concurrent requests execute the template only once per session.
        if (resultBook == null) {
            resultBook = contextBook.execute(getParameterMap4Execute(), actor);
        }
        return resultBook;
    }

    public int getReportCount() {
        // Counting the reports executes the template if it has not run yet.
        return getResultBook().getReportCount();
    }

    public String getReportName(int index) {
        return getResultBook().getReportName(index);
    }

    /**
     * The workbook whose reports the page shows: the result.
     */
    public ResultWorkBook getWorkBook2Show() {
        return getResultBook();
    }

    /**
     * The report of the result at the index.
     */
    public Report getReport2Show(int index) {
        return getResultBook().getReport(index);
    }

    /**
     * The workbook that defines the page: the template.
     */
    public TemplateWorkBook getWorkBookDefine() {
        return contextBook;
    }

    /**
     * The title of the page: the template's web title, else its file name without the extension.
     */
    public String getWebTitle() {
        ReportWebAttr webAttr = contextBook.getReportWebAttr();
        if (webAttr != null && StringUtils.isNotBlank(webAttr.getTitle())) {
            return webAttr.getTitle();
        }
        // Backslashes count as separators too; e.g. "reports\\sales.cpt" gives "sales.cpt". A null
        // path gives "".
        String name = bookPath == null ? "" : bookPath.substring(bookPath.replace('\\', '/').lastIndexOf('/') + 1);
        // The extension goes only when the first dot is not at the start: ".cpt" stays as it is,
        // "sales.v2.cpt" gives "sales.v2".
        return name.indexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
