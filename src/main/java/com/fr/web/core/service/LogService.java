package com.fr.web.core.service;

import com.fr.general.FRLogger;
import com.fr.general.LogRecordTime;
import com.fr.stable.fun.Service;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the server's log (op=fr_log): the records that the logger keeps, oldest first, as a JSON
 * array of objects with their time, level and message.
 */
public class LogService implements Service {

    public String actionOP() {
        return "fr_log";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // toArray copies what is there, while other threads go on logging
        Object[] records = FRLogger.getLogger().getRecorders().toArray();
        // SimpleDateFormat is not thread-safe, so each request makes its own rather than sharing
        // one.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray array = new JSONArray();
        // With no records the answer is an empty array "[]".
        for (int i = 0; i < records.length; i++) {
            // Every record the logger keeps must be a LogRecordTime; any other kind throws
            // ClassCastException here.
            LogRecordTime record = (LogRecordTime) records[i];
            JSONObject jo = new JSONObject();
            jo.put("time", format.format(record.getTime()));
            jo.put("level", record.getLogRecord().getLevel().getName());
            jo.put("msg", record.getLogRecord().getMessage());
            array.put(jo);
        }
        // The whole array is built before anything is written, so an exception above leaves the
        // response empty.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(array);
        writer.flush();
        writer.close();
    }
}
