/*
 * Starts the web application from src/main/webapp in an embedded Jetty server on a free local
 * port, starts the chart module, and sends real HTTP requests to the ReportServer servlet. Each
 * test checks the body of the 500 reply. All tests share one server, which is stopped after the
 * class.
 */
package com.fr.chart.web;

import com.fr.base.ModuleContext;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChartRelateServiceTest {

    private static Server server;
    private static int port;

    @BeforeClass
    public static void startWebApp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the connector once the
        // server has started.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        server.stop();
    }

    private static String errorBody(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer" + query).openConnection();
        assertEquals(500, conn.getResponseCode());
        // The \A delimiter makes the scanner return the whole stream as one token; an empty body
        // yields no token, hence the hasNext check.
        Scanner scanner = new Scanner(conn.getErrorStream(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return body;
    }

    @Test
    public void chartActionsRefuseWithoutALicenceForInteractiveCharts() throws Exception {
        String body = errorBody("?op=chartrelate&cmd=pop_chart&sessionID=1");
        assertTrue(body.contains("RegistEditionException"));
        assertTrue(body.contains("INTERACTIVE_CHART"));
    }

    @Test
    public void chartAttributesOfAnUnknownSessionAreAnsweredWithAnError() throws Exception {
        assertTrue(errorBody("?op=chart&cmd=writer_out_html&sessionID=gone&chartID=c1").contains("time out"));
    }
}
