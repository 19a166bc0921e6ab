package com.fr.web.core.service;

import com.fr.general.RegistEditionException;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.write.WriteHTMLExporterProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The fill-in report of the session exported for filling in offline (op=fr_write_offline): a zip
 * of its pages with what they need to run in a browser, by the exporter the write module registers
 * under "WriterHTMLExporter". Offline filling in needs a licence; without one the export is refused
 * with status 403.
 */
public class WriteOfflineService implements Service {

    public String actionOP() {
        return "fr_write_offline";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The cast throws ClassCastException for a session that is not a report session; only a
        // missing session gets the 400 below.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "WriteOfflineService: no session " + sessionID);
            return;
        }
        // A new exporter for every request; when the write module registered none under this name,
        // the result fails the instanceof and the answer is 501.
        Object exporter = StableFactory.createNewObject("WriterHTMLExporter");
        if (!(exporter instanceof WriteHTMLExporterProvider)) {
            res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "WriteOfflineService: no offline fill-in exporter is registered");
            return;
        }
        try {
            // Headers go first, since they cannot change once export has started writing the zip
            // to the stream.
            res.setContentType("application/x-zip-compressed");
            res.setHeader("Content-Disposition", "attachment; filename=\"write_offline.zip\"");
            ((WriteHTMLExporterProvider) exporter).export(res.getOutputStream(), new ReportRepositoryDeal(req, sessionIDInfor, 96));
        } catch (RegistEditionException e) {
            // reset drops the zip headers and any buffered bytes so the 403 can replace them; it
            // throws IllegalStateException once the response is committed.
            res.reset();
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "WriteOfflineService: " + e.getMessage());
        }
    }
}
