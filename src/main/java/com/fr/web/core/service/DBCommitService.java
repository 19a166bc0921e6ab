/*
 * Finds the named built-in SQL submitter in the session's template and builds a calculator holding
 * every request parameter. It then commits that submitter's DBManipulation through DBCommitWrapper
 * and answers with a small JSON success object. A request without a report session or a matching
 * submitter gets status 400, and a WriteException from the commit gets status 500.
 */
package com.fr.web.core.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.Submiter;
import com.fr.script.Calculator;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.DBCommitWrapper;
import com.fr.write.DBManipulation;
import com.fr.write.WriteException;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Submits to a database (op=fr_dbcommit): the request parameter "dbmanipulation" names a built-in
 * SQL submitter of the session's template, whose DBManipulation's values are computed with the
 * request's parameters and committed in one transaction.
 */
public class DBCommitService implements Service {

    public String actionOP() {
        return "fr_dbcommit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String submiterName = WebUtils.getHTTPRequestParameter(req, "dbmanipulation");
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        // The search runs on the context book only for a report session; a null or other session
        // leaves dbManipulation null and so takes the 400 path.
        DBManipulation dbManipulation = sessionIDInfor instanceof ReportSessionIDInfor
                ? findDBManipulation(((ReportSessionIDInfor) sessionIDInfor).getContextBook(), submiterName) : null;
        if (dbManipulation == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "DBCommitService: the session's template has no submitter named by the parameter dbmanipulation");
            return;
        }

        // Every request parameter is copied, op and dbmanipulation included, one value per name as
        // WebUtils returns it.
        Map parameters = new HashMap();
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            parameters.put(name, WebUtils.getHTTPRequestParameter(req, name));
        }
        // This new calculator holds only the request parameters; the session's own parameters,
        // which createSessionCalculator would push, are not in it.
        Calculator ca = Calculator.createCalculator();
        ca.pushNameSpace(ParameterMapNameSpace.create(parameters));
        try {
            DBCommitWrapper.commit2db(ca, dbManipulation);
        } catch (WriteException e) {
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "DBCommitService: " + e.getMessage());
            return;
        }
        // The success body is written only after commit2db has returned.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("{\"success\":true}");
        writer.flush();
        writer.close();
    }

    /**
     * Scans sheets by index and each sheet's submitters by index, returning the first built-in SQL
     * submitter of the name, so a duplicate on a later sheet is never reached. E.g. sheet 0
     * without write attributes, then sheet 1 with a custom "s1" before a built-in "s1": the
     * built-in one's DBManipulation is returned.
     */
    private static DBManipulation findDBManipulation(TemplateWorkBook book, String name) {
        for (int i = 0; i < book.getReportCount(); i++) {
            TemplateReport report = book.getTemplateReport(i);
            if (report instanceof WorkSheet && ((WorkSheet) report).getReportWriteAttr() instanceof ReportWriteAttr) {
                ReportWriteAttr writeAttr = (ReportWriteAttr) ((WorkSheet) report).getReportWriteAttr();
                for (int j = 0; j < writeAttr.getSubmiterCount(); j++) {
                    Submiter submiter = writeAttr.getSubmiter(j);
                    if (submiter instanceof BuiltInSQLSubmiter && ComparatorUtils.equals(name, submiter.getName())) {
                        return ((BuiltInSQLSubmiter) submiter).getDBManipulation();
                    }
                }
            }
        }
        return null;
    }
}
