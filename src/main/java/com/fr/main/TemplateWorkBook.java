package com.fr.main;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.xml.XMLable;

import java.util.Map;

/**
 * A workbook as designed: its template reports, which a calculation turns into a result book.
 */
public interface TemplateWorkBook extends FineBook, XMLable {

    /**
     * The template report at the index.
     */
    TemplateReport getTemplateReport(int index);

    /**
     * Calculates the book with the parameters, as the actor (page, write, view...) does.
     */
    ResultWorkBook execute(Map parameterMap, Actor actor);
}
