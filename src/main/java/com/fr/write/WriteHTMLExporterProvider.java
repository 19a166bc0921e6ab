package com.fr.write;

import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * What exports a fill-in report for filling in offline: a zip of its pages and what they need.
 */
public interface WriteHTMLExporterProvider {

    /**
     * Exports the report of the repository's session, or each of the reportlets the request
     * names.
     */
    void export(OutputStream out, ReportRepositoryDeal repo) throws Exception;

    /**
     * Exports the report of the session that sessionIDInfor holds, for this request.
     */
    void export(OutputStream out, HttpServletRequest req, SessionIDInfor sessionIDInfor) throws Exception;

    /**
     * Exports the template at the path, executed for filling in.
     */
    void export(OutputStream out, HttpServletRequest req, String reportPath) throws Exception;

    /**
     * Exports the template at the path for the task of a report process and its user.
     */
    void export(OutputStream out, HttpServletRequest req, String reportPath, long taskId, long userid) throws Exception;
}
