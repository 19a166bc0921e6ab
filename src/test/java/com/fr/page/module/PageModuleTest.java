/*
 * Starts PageModule and checks what it registers: actors by name, objects built by factory name,
 * and a web service that answers an op=page_content request. The request and response are dynamic
 * proxies, and the response records the arguments of sendError so the test can read the status and
 * the message.
 */
package com.fr.page.module;

import com.fr.base.ModuleContext;
import com.fr.io.exporter.PDFExporter2;
import com.fr.page.PageXmlProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.stable.ReportPageAttr;
import com.fr.stable.ActorFactory;
import com.fr.stable.ElementCaseActor;
import com.fr.stable.NOPBPPageActor;
import com.fr.stable.PageActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.web.core.ReportDispatcher;
import org.junit.Test;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PageModuleTest {

    @Test
    public void pageModuleRegistersItsActorsDescriptionsAndServices() throws Exception {
        // Runs before the lookups so that they find what the module registered.
        ModuleContext.startModule("com.fr.page.module.PageModule");

        assertTrue(ActorFactory.getActor("page") instanceof PageActor);
        assertTrue(ActorFactory.getActor("nopage") instanceof NOPBPPageActor);
        assertTrue(ActorFactory.getActor("elementcase") instanceof ElementCaseActor);
        assertTrue(StableFactory.createNewObject("PaperSetting") instanceof PaperSettingProvider);
        assertTrue(StableFactory.createNewObject("PageXmlOperator") instanceof PageXmlProvider);
        assertTrue(StableFactory.createNewObject("PDFExporter") instanceof PDFExporter2);
        assertTrue(StableFactory.createXmlObject("ReportPageAttr") instanceof ReportPageAttr);

        // Registered as a proxy whose every method returns null, so plugin lookups made during
        // dispatch find nothing.
        StableFactory.registerMarkedObject("ExtraClassManager", (ExtraClassManagerProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{ExtraClassManagerProvider.class}, (p, m, args) -> null));
        final Object[] error = new Object[2];
        // Answers only getParameter("op"), with page_content, and every other call with null; the
        // && checks the method name before reading args[0], so calls without arguments are never
        // indexed.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletRequest.class},
                (p, m, args) -> "getParameter".equals(m.getName()) && "op".equals(args[0]) ? "page_content" : null);
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletResponse.class}, (p, m, args) -> {
                    if ("sendError".equals(m.getName())) {
                        // Copies sendError's arguments, status then message, into error.
                        System.arraycopy(args, 0, error, 0, args.length);
                    }
                    return null;
                });
        // There is no report session, so the service must refuse with 400 and a message naming
        // PageService.
        ReportDispatcher.dispatch(req, res);
        assertEquals(HttpServletResponse.SC_BAD_REQUEST, error[0]);
        assertTrue((String) error[1], ((String) error[1]).startsWith("PageService: no report session"));
    }
}
