package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.dav.LocalEnv;
import com.fr.general.ManagerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ReportDispatcher;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The report servlet. Its start makes the web application's WEB-INF folder the current
 * environment and starts the report engine module; each request goes to the service of its op.
 */
public class ReportServlet extends HttpServlet {

    public void init() throws ServletException {
        super.init();
        // The environment is set before the registrations and the module start below.
        FRContext.setCurrentEnv(new LocalEnv(getServletContext().getRealPath("/WEB-INF")));
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
        ManagerFactory.registerConfigProvider(ConfigManager.getInstance());
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    /**
     * Stops the modules that the start started.
     */
    public void destroy() {
        ModuleContext.stopModules();
        super.destroy();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            ReportDispatcher.dispatch(req, res);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is wrapped, so doGet throws only what it declares.
            throw new ServletException(e);
        }
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // POST is answered exactly as GET.
        doGet(req, res);
    }
}
