package com.fr.web.core;

import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Weblet;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands each request of the report servlet to the registered service that its op parameter
 * names.
 */
public class ReportDispatcher {

    /**
     * Concurrent, so registration and dispatch can run at the same time.
     */
    private static Map<String, Service> services = new ConcurrentHashMap<String, Service>();

    private ReportDispatcher() {
    }

    /**
     * Registers the services under their ops; a service replaces one registered before under the
     * same op.
     */
    public static void registerGroupService(Service[] group) {
        for (int i = 0; i < group.length; i++) {
            // Keyed by actionOP; ConcurrentHashMap takes no null key, so a service with a null op
            // throws here.
            services.put(group[i].actionOP(), group[i]);
        }
    }

    /**
     * Hands the request to the service of its op, else to the weblet it asks for (a report by
     * reportlet=, its op then naming the kind of view). Any other request without op is answered
     * with a page saying that the server runs; an op that no service has is answered with status
     * 400.
     */
    public static void dispatch(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // A blank op never looks a service up.
        Service service = StringUtils.isBlank(op) ? null : services.get(op);
        if (service != null) {
            service.process(req, res, op, WebUtils.getHTTPRequestParameter(req, "sessionID"));
            return;
        }
        // Weblets are tried only when no service matched, so a registered op wins over a weblet
        // for the same request.
        Weblet weblet = WebletFactory.createWeblet(req);
        if (weblet != null) {
            weblet.dealWeblet(req, res);
            return;
        }
        // Reached only when neither a service nor a weblet took the request.
        if (StringUtils.isBlank(op)) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(Inter.getLocText("FR-Server_Running"));
            writer.flush();
            writer.close();
            return;
        }
        // A non-blank op that no service has and that led to no weblet.
        res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown op: " + op);
    }
}
