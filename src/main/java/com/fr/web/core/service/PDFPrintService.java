package com.fr.web.core.service;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of printing through PDF (op=fr_pdf_print). It is not part of this server, so every request is answered
 * with status 501.
 */
public class PDFPrintService implements Service {

    /**
     * The op name this service answers to in the request's op parameter.
     */
    public String actionOP() {
        return "fr_pdf_print";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // sendError commits the response, so nothing may be written after this line.
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                "PDFPrintService: printing through PDF (op=" + op + ") is not available on this server");
    }
}
