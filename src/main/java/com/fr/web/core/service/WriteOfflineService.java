package com.fr.web.core.service;

import com.fr.general.RegistEditionException;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.write.io.exporter.WriteHTMLExporter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The fill-in report of the session exported for filling in offline (op=fr_write_offline): a zip
 * of its pages with what they need to run in a browser. Offline filling in needs a licence; without
 * one the export is refused with status 403.
 */
public class WriteOfflineService implements Service {

    public String actionOP() {
        return "fr_write_offline";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "WriteOfflineService: no session " + sessionID);
            return;
        }
        try {
            res.setContentType("application/x-zip-compressed");
            res.setHeader("Content-Disposition", "attachment; filename=\"write_offline.zip\"");
            new WriteHTMLExporter().export(res.getOutputStream(), new ReportRepositoryDeal(req, sessionIDInfor, 96));
        } catch (RegistEditionException e) {
            res.reset();
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "WriteOfflineService: " + e.getMessage());
        }
    }
}
