/*
 * Serves the "pop_chart" command. For a live session it fetches the chart hyperlink stored under
 * the request's ChartHyperlink_ID, and only if that is a ChartHyperPoplink it renders the link's
 * chart collection. Rendering uses a calculator built from the report, session and request
 * parameters. The reply is JSON with the dialog title, an empty div as iframe markup, the chart
 * widget config and the dialog size. Link lookup and calculator setup sit in protected methods, so
 * subclasses may replace either, but the steps must keep the order: lookup, repository,
 * calculator, painter.
 */
package com.fr.chart.web;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.data.TableDataSource;
import com.fr.js.ChartHyperlink;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 点图表的层叠效果 到网页上显示对话框。
 */
public class ChartPopIframeAction implements ActionCMD {
    /**
     * Extra height added to the chart height for the dialog, so a 400-high chart reports a
     * "height" of 430.
     */
    private static final int DAILOGHEIGHT = 30;

    public String getCMD() {
        return "pop_chart";
    }

    public void actionCMD(HttpServletRequest req,
                          HttpServletResponse res,
                          String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        // An expired or unknown session is reported through the error handler, and no chart JSON
        // is written.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ChartHyperlink chartHyperlink = getChartHyperlinkFromRepoWithHttpRequest(req, sessionIDInfor);
        // A missing link (null fails instanceof) or any other link type ends the request silently
        // with an empty response.
        if (!(chartHyperlink instanceof ChartHyperPoplink)) {
            return;
        }
        ChartHyperPoplink chartHyperPoplink = (ChartHyperPoplink) chartHyperlink;
        Repository repo = new RepositoryDeal(req, sessionIDInfor, 96);
        int width = chartHyperPoplink.getWidth();
        int height = chartHyperPoplink.getHeight();
        Calculator calculator = createCalculatorFormRepo(req, res, sessionIDInfor, repo);

        BaseChartPainter painter = chartHyperPoplink.getChartCollection().createChartPainterJustTableDataAndDealFormual(
                calculator, width, height);
        // A null painter also ends the request with nothing written.
        if (painter == null) {
            return;
        }
        JSONObject popIframeJS = new JSONObject();
        popIframeJS.put("title", chartHyperPoplink.getChartDigTitle());

        Tag iframeOnShow = new Tag("div");
        popIframeJS.put("iframe", iframeOnShow.toHtml());
        popIframeJS.put("widget", painter.createJSONConfig(repo, width, height));
        popIframeJS.put("width", width);
        popIframeJS.put("height", height + DAILOGHEIGHT);


        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(popIframeJS);
        writer.flush();
        writer.close();
    }

    protected ChartHyperlink getChartHyperlinkFromRepoWithHttpRequest(HttpServletRequest req,
                                                                      SessionIDInfor sessionIDInfor) {
        // Expects the session's chart source under this ID to be a Map holding the link at
        // "ChartHyperlink_Value"; any non-Map object, including null, yields null.
        String chartlinkRepoID = WebUtils.getHTTPRequestParameter(req, "ChartHyperlink_ID");
        Object chartlinkValueMap = ChartWebSource.getChartSource(sessionIDInfor.getSessionID(), chartlinkRepoID);
        if (chartlinkValueMap instanceof Map) {
            Map linkMap = (Map) chartlinkValueMap;

            return (ChartHyperlink) linkMap.get("ChartHyperlink_Value");
        }
        return null;
    }

    protected Calculator createCalculatorFormRepo(HttpServletRequest req, HttpServletResponse res,
                                                 SessionIDInfor sessionIDInfor, Repository repo) {
        // Later putAll calls overwrite equal keys, so the merge order matters: request parameters
        // win over the session's execute parameters, which win over the report parameters.
        Map parameterMap = repo.getReportParameterMap();
        parameterMap.putAll(sessionIDInfor.getParameterMap4Execute());
        parameterMap.putAll(WebUtils.parameters4SessionIDInfor(req));

        Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
        // The parameter namespace lets chart formulas resolve parameter names, and the
        // TableDataSource attribute makes table data resolve against the session's source.
        calculator.pushNameSpace(createNameSpaceFromParaMeterMap(parameterMap));
        calculator.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
        return calculator;
    }



    /**
     * Wraps each map entry as a Parameter whose name is the key turned to a string by
     * Utils.objectToString, keeping the map's iteration order, and builds one namespace from them.
     */
    private NameSpace createNameSpaceFromParaMeterMap(Map parameterMap) {
        Iterator it = parameterMap.entrySet().iterator();
        List list = new ArrayList();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            Parameter p = new Parameter(Utils.objectToString(entry.getKey()), entry.getValue());
            list.add(p);
        }
        return ParameterMapNameSpace.create((ParameterProvider[])((ParameterProvider[])list.toArray(new ParameterProvider[list.size()])));
    }
}
