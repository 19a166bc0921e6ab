package com.fr.web.core.reserve;

import com.fr.base.ExcelUtils;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.SWFExporter;
import com.fr.io.exporter.StreamExcel2007Exporter;
import com.fr.io.exporter.TextExporter;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * The service of exporting (op=fr_export): the report of the session is written as a file of the
 * format the request names: "excel" (Excel 2007 when its library is there, else Excel 97-2003),
 * "excell" (Excel 2007 streamed, for large reports), "csv", "text" or "swf".
 */
public class ExportService implements Service {

    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    public String actionOP() {
        return "fr_export";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(sessionIDInfor instanceof ReportSessionIDInfor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String format = req.getParameter("format");
        AppExporter exporter;
        String contentType;
        String extension;
        if ("excel".equals(format)) {
            exporter = new ExcelExporter();
            boolean is2007 = ExcelUtils.checkPOIJarExist();
            contentType = is2007 ? XLSX : "application/vnd.ms-excel";
            extension = is2007 ? ".xlsx" : ".xls";
        } else if ("excell".equals(format)) {
            exporter = new StreamExcel2007Exporter();
            contentType = XLSX;
            extension = ".xlsx";
        } else if ("csv".equals(format)) {
            exporter = new CSVExporter();
            contentType = "text/csv";
            extension = ".csv";
        } else if ("text".equals(format)) {
            exporter = new TextExporter();
            contentType = "text/plain";
            extension = ".txt";
        } else if ("swf".equals(format)) {
            exporter = new SWFExporter();
            contentType = "application/x-shockwave-flash";
            extension = ".swf";
        } else {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "ExportService: no export to the format \"" + format + "\"");
            return;
        }
        ReportSessionIDInfor session = (ReportSessionIDInfor) sessionIDInfor;
        res.setContentType(contentType);
        res.setHeader("Content-Disposition", "attachment; filename=\""
                + URLEncoder.encode(fileName(session.getBookPath()), "UTF-8") + extension + "\"");
        OutputStream out = res.getOutputStream();
        exporter.export(out, session.getResultBook());
        out.flush();
    }

    // The template's file name without its folders and its extension.
    private static String fileName(String bookPath) {
        if (StringUtils.isBlank(bookPath)) {
            return "export";
        }
        String name = bookPath.substring(Math.max(bookPath.lastIndexOf('/'), bookPath.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
