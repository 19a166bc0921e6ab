/*
 * Entry point for op "chartrelate". The static block checks the license for interactive charts
 * once, at class load, and fixes the two chart actions. Each process call refuses with
 * RegistEditionException when that check failed; otherwise the dispatcher picks the action whose
 * getCMD matches the request's cmd.
 */
package com.fr.chart.web;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图表数据层叠
 * 所有与图表层叠相关的行为统一到这, 通过行为op=chartrelate 加 cmd=.. 确定。
 */
public class ChartRelateService implements Service {
    private static boolean supportChartInteractive = true;
    private static ActionCMD[] actions;

    static {
        // Computed once; a license change after the class loads is not seen by later calls.
        supportChartInteractive = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.INTERACTIVE_CHART.support();
        actions = new ActionCMD[]{
            new ChartPopIframeAction(), new ChartMapLayerAction()
        };
    }

    public String actionOP() {
        return "chartrelate";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID)
            throws Exception {
        if (!supportChartInteractive) {
            throw new RegistEditionException(VT4FR.INTERACTIVE_CHART);
        }
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }

}
