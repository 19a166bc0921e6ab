package com.fr.web.reportlet;

import com.fr.report.module.EngineModuleFactory;
import com.fr.web.core.Reportlet;
import com.fr.web.request.AbstractReportletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Several templates asked for together, as a JSON array of objects, each with the template's path
 * under "reportlet" and its parameters under their names.
 */
public class MultiTemplateReportlet {

    private static final String REPORTLET = "reportlet";

    /**
     * Reads the reportlets: for each one whose template has a reportlet, its path, its workbook
     * and its parameters are added, at the same index, to the three lists.
     *
     * @throws Exception if the text is no such array, or a workbook cannot be made
     */
    public static void createReportsFromReportlets(String reportlets, List reportPathList, List templateList,
                                                   List paraMapList, AbstractReportletRequest req) throws Exception {
        JSONArray ja = new JSONArray(reportlets);
        for (int i = 0; i < ja.length(); i++) {
            // getJSONObject throws a JSONException when an element is not an object.
            JSONObject jo = ja.getJSONObject(i);
            // An entry without "reportlet", or one that no generator makes a reportlet of, is
            // skipped. List index i is so the i-th kept entry, not the i-th array element.
            String path = jo.optString(REPORTLET, null);
            Reportlet reportlet = path == null ? null : EngineModuleFactory.generateReportlet(path);
            if (reportlet == null) {
                continue;
            }
            Map paraMap = new HashMap();
            for (Iterator it = jo.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                if (!REPORTLET.equals(key)) {
                    // Parameter values are kept as the JSON gives them (string, number, boolean or
                    // nested object); they are not turned into text.
                    paraMap.put(key, jo.get(key));
                }
            }
            reportPathList.add(path);
            templateList.add(reportlet.createReport(req));
            paraMapList.add(paraMap);
        }
    }
}
