package com.fr.web.core.service;

import com.fr.data.SimpleVerifier;
import com.fr.data.Verifier;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteSubmitException;
import com.fr.write.cal.WB;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of a fill-in report opened in a session (op=fr_write). The values users filled in
 * come in the parameter cellValues, as JSON: for each sheet index, the values by cell name
 * ({"0": {"B2": "pen"}}); each is set as a change of the cell, which calculates again the
 * formulas that read it. Then, by cmd:
 * <ul>
 * <li>verify: the sheets' verifiers check the values; the answer lists those that refused them.</li>
 * <li>submit_w_report: when every verifier agrees, all sheets are submitted in one transaction
 * ({@link ReportUtils#submit}); the answer tells the success, or the verifiers that refused,
 * or the message of the submission that failed.</li>
 * </ul>
 */
public class WriteService implements Service {

    /**
     * The dispatcher chooses between these by the request's cmd.
     */
    private static final ActionCMD[] ACTIONS = new ActionCMD[]{new VerifyAction(), new SubmitAction()};

    public String actionOP() {
        return "fr_write";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }

    /**
     * The fill-in result of the session with the values of the request filled in; null, after
     * answering status 400, when the session is not one of a fill-in report.
     */
    private static WriteWorkBook fillIn(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor) throws Exception {
        // A missing session gives a null book, which the instanceof below turns into a 400.
        ResultWorkBook book = sessionIDInfor == null ? null : sessionIDInfor.getResultBook();
        if (!(book instanceof WriteWorkBook)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "WriteService: the session is not one of a fill-in report");
            return null;
        }
        WriteWorkBook writeBook = (WriteWorkBook) book;
        String cellValues = WebUtils.getHTTPRequestParameter(req, "cellValues");
        // With no cellValues the book is verified or submitted as it already stands.
        if (StringUtils.isNotBlank(cellValues)) {
            // Malformed JSON throws JSONException out of the action, without a 400.
            JSONObject sheets = new JSONObject(cellValues);
            for (Iterator it = sheets.keys(); it.hasNext(); ) {
                String index = (String) it.next();
                // Sheet keys must be decimal indices counting from 0; a non-numeric key throws
                // NumberFormatException.
                WriteECReport report = writeBook.getWriteReport(Integer.parseInt(index));
                JSONObject values = sheets.getJSONObject(index);
                for (Iterator cells = values.keys(); cells.hasNext(); ) {
                    // Cells are set one at a time in the order the JSON object yields its keys,
                    // and each set recalculates the formulas that read it before the next.
                    String cell = (String) cells.next();
                    ((CalculatableResWorkSheet) report).recalculateCertainCell(ColumnRow.valueOf(cell), values.get(cell),
                            sessionIDInfor.getParameterMap4Execute());
                }
            }
        }
        // The values stay in the session's book, so a later verify or submit still sees them.
        return writeBook;
    }

    /**
     * The verifiers of every sheet that refused the values: their sheet, message and cells.
     */
    private static JSONArray verify(WriteWorkBook book) throws Exception {
        JSONArray refused = new JSONArray();
        for (int i = 0; i < book.getReportCount(); i++) {
            WriteECReport report = book.getWriteReport(i);
            if (!(report instanceof WB)) {
                continue;
            }
            // Only sheets that are WB have verifiers; the other sheets are skipped.
            Verifier[] verifiers = ((WB) report).checkVerifiers();
            for (int v = 0; v < verifiers.length; v++) {
                // Simple verifiers of type 0 are left out of the answer.
                if (verifiers[v] instanceof SimpleVerifier && ((SimpleVerifier) verifiers[v]).getType() == 0) {
                    continue;
                }
                JSONObject jo = new JSONObject();
                jo.put("reportIndex", i);
                jo.put("message", verifiers[v].getMessage());
                // Each refusal names its sheet, its message and the cells it covers.
                jo.put("columnRows", new JSONArray(verifiers[v].getColumnRows()));
                refused.put(jo);
            }
        }
        return refused;
    }

    private static void answer(HttpServletResponse res, JSONObject jo) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    private static class VerifyAction implements ActionCMD {

        public String getCMD() {
            return "verify";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            // Verifying fills the values into the session's book but never submits.
            WriteWorkBook book = fillIn(req, res, (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID));
            if (book != null) {
                JSONArray refused = verify(book);
                answer(res, new JSONObject().put("success", refused.length() == 0).put("verify", refused));
            }
        }
    }

    private static class SubmitAction implements ActionCMD {

        public String getCMD() {
            return "submit_w_report";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
            WriteWorkBook book = fillIn(req, res, sessionIDInfor);
            if (book == null) {
                return;
            }
            // Submit verifies again, so a client cannot skip the verify step by calling submit
            // directly.
            JSONArray refused = verify(book);
            JSONObject jo = new JSONObject();
            if (refused.length() > 0) {
                jo.put("success", false).put("verify", refused);
            } else {
                // A copy, so what submit puts into extraInfo does not reach the session's own
                // parameter map.
                Map extraInfo = new HashMap(sessionIDInfor.getParameterMap4Execute());
                try {
                    ReportUtils.submit(book, sessionIDInfor.getContextBook(), extraInfo);
                    jo.put("success", true);
                } catch (WriteSubmitException e) {
                    // builtinFail is passed through so the client can tell the kinds of failure
                    // apart.
                    jo.put("success", false).put("message", e.getMessage()).put("builtinFail", e.isBuiltinFail());
                }
            }
            answer(res, jo);
        }
    }
}
