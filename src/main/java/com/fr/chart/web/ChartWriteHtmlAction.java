/*
 * Serves the "writer_out_html" command. It looks up the chart source stored under the session and
 * the request's chartID, copies a fixed set of attributes from it into JSON and writes that JSON
 * to the response. An expired session gets the error handler instead.
 */
package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.base.chart.ChartWebSource;
import org.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图表元素向页面写Html
 */
public class ChartWriteHtmlAction implements ActionCMD {

    public String getCMD() {
        return "writer_out_html";
    }

/**
	* Actions the command.
	* @param req    the HttpServletRequest object.
	* @param res    the HttpServletResponse object.
	* @param sessionID   the string refers to the session ID.
	*/
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String chartGlyphIDInShowHtmlID = WebUtils.getHTTPRequestParameter(req, "chartID");
        Object obj = ChartWebSource.getChartSource(sessionID, chartGlyphIDInShowHtmlID);
        JSONObject js = readAttrFromMap(obj, chartGlyphIDInShowHtmlID);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(js);
        writer.flush();
        writer.close();
    }

    /**
     * Casts the stored object to Map, and a null source yields an empty {} object. With org.json,
     * a key missing from the map gives a null value, and putting null drops that key from the
     * JSON. Any exception is logged by its message only, and the partly filled object is still
     * returned.
     */
    private JSONObject readAttrFromMap(Object obj, String chartGlyphIDInShowHtmlID) {
        Map chartMap = (Map)obj;
        JSONObject js = new JSONObject();
        if(chartMap !=null){
            try {
                js.put("chartAttr",chartMap.get("chartAttr"));
                js.put("dependence",chartMap.get("dependence"));
                js.put("autoRefreshTime",chartMap.get("autoRefreshTime"));
                js.put("actionModel",chartMap.get("actionModel"));
                // The chartID is echoed from the request, not read from the stored map.
                js.put("chartID",chartGlyphIDInShowHtmlID);
                js.put("canvasInfo",chartMap.get("canvasInfo"));
                js.put("canvasCount",chartMap.get("canvasCount"));
                js.put("sheetIndex",chartMap.get("sheetIndex"));
                js.put("ecName",chartMap.get("ecName"));
			} catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
			}
        }
        return js;
    }
}
