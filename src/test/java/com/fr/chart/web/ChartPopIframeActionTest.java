/*
 * Tests ChartPopIframeAction, which looks up a hyperlink stored per session by ID and, for a pop
 * link, answers with a JSON dialog holding its chart. setUp registers a plugin manager that
 * answers null to every call and a config provider. Each test registers a session and stores a map
 * with the link under ChartHyperlink_Value in ChartWebSource, then calls actionCMD with that
 * session. The response proxy records sendError calls by status code, so error replies can be
 * checked apart from the body.
 */
package com.fr.chart.web;

import com.fr.base.ConfigProvider;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.BarPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.ManagerFactory;
import com.fr.js.ChartHyperlink;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;

public class ChartPopIframeActionTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Maps each sendError status, as text, to its message; the key is the string form of the boxed
     * status argument.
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
        // A sendError call is recorded and then falls through to return null, which matches its
        // void return type.
        return proxy(HttpServletResponse.class, (p, m, args) -> {
            if ("sendError".equals(m.getName())) {
                errors.put(String.valueOf(args[0]), args[1]);
            }
            return "getOutputStream".equals(m.getName()) ? stream : null;
        });
    }

    private static HttpServletRequest request(final String linkID) {
        return proxy(HttpServletRequest.class,
                (p, m, args) -> "getParameter".equals(m.getName()) && "ChartHyperlink_ID".equals(args[0]) ? linkID : null);
    }

    @Test
    public void aLinkThatIsNoPopLinkGivesAnEmptyAnswer() throws Exception {
        // The session must be registered under the same ID later passed to actionCMD, otherwise
        // the action answers with the time-out error checked in the last test.
        SessionDealWith.addSessionIDInfor(new SessionIDInfor("pop-session", new HashMap()) {
        });
        Map link = new HashMap();
        // Any hyperlink other than a pop link is expected to produce neither output nor an error.
        link.put("ChartHyperlink_Value", new ChartHyperlink() {
        });
        ChartWebSource.putChartSource("pop-session", "l1", link);

        new ChartPopIframeAction().actionCMD(request("l1"), response(), "pop-session");
        // An ID with nothing stored under it is also answered silently.
        new ChartPopIframeAction().actionCMD(request("missing"), response(), "pop-session");

        assertEquals(0, out.size());
        assertEquals(0, errors.size());
    }

    @Test
    public void popLinkGivesItsChartAndTitleInADialogTallerThanTheChart() throws Exception {
        SessionDealWith.addSessionIDInfor(new SessionIDInfor("pop-chart-session", new HashMap()) {
        });
        ChartHyperPoplink pop = new ChartHyperPoplink();
        pop.setChartCollection(new ChartCollection(new Chart(new BarPlot())));
        pop.setChartDigTitle("Sales");
        pop.setWidth(300);
        pop.setHeight(200);
        Map link = new HashMap();
        link.put("ChartHyperlink_Value", pop);
        ChartWebSource.putChartSource("pop-chart-session", "l2", link);

        new ChartPopIframeAction().actionCMD(request("l2"), response(), "pop-chart-session");

        JSONObject js = new JSONObject(out.toString("UTF-8"));
        assertEquals("Sales", js.getString("title"));
        // A height of 200 comes back as 230, so the dialog is 30 pixels taller than the chart.
        assertEquals(230, js.getInt("height"));
        // The one chart collection becomes a single widget item.
        assertEquals(1, js.getJSONObject("widget").getJSONArray("items").length());
    }

    @Test
    public void popLinkKeepsItsChartsInXML() {
        ChartHyperPoplink pop = new ChartHyperPoplink();
        pop.setChartCollection(new ChartCollection(new Chart(new BarPlot())));
        pop.setChartDigTitle("Sales");
        StringWriter xml = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(xml);
        // The link is written inside a JavaScript element, and the XML declaration is stripped
        // before reading back, so the reader starts at that element.
        writer.startTAG("JavaScript");
        pop.writeXML(writer);
        writer.end();
        writer.flush();

        Object read = XMLableReader.createXMLableReader(new StringReader(xml.toString().replaceFirst("<\\?xml[^>]*>", "")))
                .readXMLObject(new ChartHyperPoplink());
        assertEquals(pop, read);
    }

    @Test
    public void anUnknownSessionIsAnsweredWithAnError() throws Exception {
        // No session named gone was ever registered.
        new ChartPopIframeAction().actionCMD(request("l1"), response(), "gone");

        assertEquals("SessionID: \"gone\" time out.", errors.get("500"));
    }
}
