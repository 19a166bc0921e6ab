package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of submitting an Excel file into a fill-in report (op=fr_excel_submit). It is not
 * available on this server, so every request is answered with status 501.
 */
public class ExcelSubmitService implements Service {

    public String actionOP() {
        return "fr_excel_submit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Nothing of the request is read; every call, with any parameters or session, gets this
        // 501.
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "ExcelSubmitService: submitting an Excel file into a fill-in report (op=" + op + ") is not available on this server");
    }
}
