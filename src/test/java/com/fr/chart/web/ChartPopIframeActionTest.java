package com.fr.chart.web;

import com.fr.base.chart.ChartWebSource;
import com.fr.js.ChartHyperlink;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import org.junit.Before;
import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;

public class ChartPopIframeActionTest {

    private final StringWriter out = new StringWriter();
    private final Map<String, Object> errors = new HashMap<String, Object>();

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler));
    }

    @Before
    public void setUp() {
        StableFactory.registerMarkedObject("ExtraClassManager",
                proxy(ExtraClassManagerProvider.class, (p, m, args) -> null));
    }

    private HttpServletResponse response() {
        final PrintWriter writer = new PrintWriter(out);
        return proxy(HttpServletResponse.class, (p, m, args) -> {
            if ("sendError".equals(m.getName())) {
                errors.put(String.valueOf(args[0]), args[1]);
            }
            return "getWriter".equals(m.getName()) ? writer : null;
        });
    }

    private static HttpServletRequest request(final String linkID) {
        return proxy(HttpServletRequest.class,
                (p, m, args) -> "getParameter".equals(m.getName()) && "ChartHyperlink_ID".equals(args[0]) ? linkID : null);
    }

    @Test
    public void aLinkThatIsNoPopLinkGivesAnEmptyAnswer() throws Exception {
        SessionDealWith.addSessionIDInfor(new SessionIDInfor("pop-session", new HashMap()) {
        });
        Map link = new HashMap();
        link.put("ChartHyperlink_Value", new ChartHyperlink() {
        });
        ChartWebSource.putChartSource("pop-session", "l1", link);

        new ChartPopIframeAction().actionCMD(request("l1"), response(), "pop-session");
        new ChartPopIframeAction().actionCMD(request("missing"), response(), "pop-session");

        assertEquals("", out.toString());
        assertEquals(0, errors.size());
    }

    @Test
    public void anUnknownSessionIsAnsweredWithAnError() throws Exception {
        new ChartPopIframeAction().actionCMD(request("l1"), response(), "gone");

        assertEquals("SessionID: \"gone\" time out.", errors.get("500"));
    }
}
