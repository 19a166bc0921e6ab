/*
 * Tests ChartWriteHtmlAction, which takes the chart stored for a session under the chartID
 * parameter and writes its attributes as JSON. Requests and responses are proxies. The request
 * answers only chartID, and the response hands out a stream into out and records sendError calls
 * by status.
 */
package com.fr.chart.web;

import com.fr.base.ConfigProvider;
import com.fr.base.chart.ChartWebSource;
import com.fr.general.ManagerFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ChartWriteHtmlActionTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Keyed by the status code as text, holding the message passed to sendError.
     */
    private final Map<String, Object> errors = new HashMap<String, Object>();

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler));
    }

    @Before
    public void setUp() {
        StableFactory.registerMarkedObject("ExtraClassManager",
                proxy(ExtraClassManagerProvider.class, (p, m, args) -> null));
        ManagerFactory.registerConfigProvider(new ConfigProvider() {
            public String getServletMapping() {
                return "ReportServer";
            }

            public String getServerCharset() {
                return "UTF-8";
            }
        });
    }

    private HttpServletResponse response() {
        final ServletOutputStream stream = new ServletOutputStream() {
            public void write(int b) {
                out.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        return proxy(HttpServletResponse.class, (p, m, args) -> {
            if ("sendError".equals(m.getName())) {
                errors.put(String.valueOf(args[0]), args[1]);
            }
            // Any other call, such as a content type setter, returns null and is otherwise
            // ignored.
            return "getOutputStream".equals(m.getName()) ? stream : null;
        });
    }

    private static HttpServletRequest request(final String chartID) {
        return proxy(HttpServletRequest.class,
                (p, m, args) -> "getParameter".equals(m.getName()) && "chartID".equals(args[0]) ? chartID : null);
    }

    @Test
    public void writesTheChartAttributesKeptForTheSession() throws Exception {
        // The session is registered under the same ID that is later given to actionCMD.
        SessionDealWith.addSessionIDInfor(new SessionIDInfor("chart-session", new HashMap()) {
        });
        // The stored map holds the chart attributes as a JSON string plus the sheet index. The
        // reply is expected to add the chart ID, keep the index and leave out ecName, since none
        // was stored.
        Map chart = new HashMap();
        chart.put("chartAttr", "{}");
        chart.put("sheetIndex", new Integer(2));
        ChartWebSource.putChartSource("chart-session", "c1", chart);

        new ChartWriteHtmlAction().actionCMD(request("c1"), response(), "chart-session");

        JSONObject js = new JSONObject(out.toString("UTF-8"));
        assertEquals("c1", js.getString("chartID"));
        assertEquals(2, js.getInt("sheetIndex"));
        assertFalse(js.has("ecName"));
    }

    @Test
    public void anUnknownSessionIsAnsweredWithAnError() throws Exception {
        // gone was never registered; the error goes through sendError only, so the body stays
        // empty.
        new ChartWriteHtmlAction().actionCMD(request("c1"), response(), "gone");

        assertEquals("SessionID: \"gone\" time out.", errors.get("500"));
        assertEquals(0, out.size());
    }
}
