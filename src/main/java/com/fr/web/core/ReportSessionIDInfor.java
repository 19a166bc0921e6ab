package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.privilege.Authentication;
import com.fr.stable.Actor;

import java.util.Map;
import java.util.Random;

/**
 * The session of a report: the template workbook it was opened on, its path, the actor that
 * executes it, and the result of that execution, made when it is first asked for.
 */
public class ReportSessionIDInfor extends SessionIDInfor implements ReportSession {

    private static final Random RANDOM = new Random();

    private String remoteAddress;
    private TemplateWorkBook contextBook;
    private ResultWorkBook resultBook;
    private String bookPath;
    private Actor actor;
    private Authentication authentication;

    public ReportSessionIDInfor(String remoteAddress, Map parameterMap, TemplateWorkBook contextBook, ResultWorkBook resultBook,
                                String bookPath, Actor actor, Authentication authentication) {
        super(String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE)), parameterMap);
        this.remoteAddress = remoteAddress;
        this.contextBook = contextBook;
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
        if (resultBook == null) {
            resultBook = contextBook.execute(getParameterMap4Execute(), actor);
        }
        return resultBook;
    }

    public int getReportCount() {
        return getResultBook().getReportCount();
    }
}
