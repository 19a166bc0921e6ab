/*
 * Runs the web application in an embedded Jetty server and checks the report servlet through real
 * HTTP requests. The server is started once for all tests on a free local port and stopped after
 * them. The get helper opens a connection to the ReportServer path with a query, and body reads
 * the whole answer text, taking the error stream for error codes. The tests show startup setting
 * the current environment, module services answering their op, dispatch of a cmd to a registered
 * action, and the error for an unknown op.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.script.Calculator;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.write.DBManipulation;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReportServletTest {

    private static Server server;
    private static int port;

    @BeforeClass
    public static void startWebApp() throws Exception {
        // Port 0 lets the system choose a free port, so the real port is read from the first
        // connector after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        server.stop();
    }

    @Test
    public void startSetsTheEnvironmentAndServletAnswers() throws Exception {
        // Both paths are made absolute so the environment folder compares equal to WEB-INF whether
        // it is stored relative or absolute.
        assertEquals(new File("src/main/webapp/WEB-INF").getAbsolutePath(),
                new File(((LocalEnv) FRContext.getCurrentEnv()).getPath()).getAbsolutePath());
        HttpURLConnection conn = get("");
        assertEquals(200, conn.getResponseCode());
        assertEquals("The report server is running.", body(conn));
    }

    @Test
    public void startedModuleServiceAnswersItsOp() throws Exception {
        HttpURLConnection conn = get("?op=fr_remote_design");
        // Only the 501 status and the service name in the body are checked.
        assertEquals(501, conn.getResponseCode());
        assertTrue(body(conn).contains("RemoteDesignService"));
    }

    @Test
    public void startRunsTheEngineModuleWithItsServicesAndTheFormulaDescription() throws Exception {
        HttpURLConnection conn = get("?op=fr_export");
        assertEquals(500, conn.getResponseCode());
        // No sessionID is given, so the export reports the session null as timed out; the quotes
        // arrive HTML-escaped.
        assertTrue(body(conn).contains("SessionID: &quot;null&quot; time out."));
        DBManipulation dbManipulation = new DBManipulation();
        // The name is a formula that only evaluates once startup has set up formula support: "sh"
        // + "op" gives shop.
        dbManipulation.setDBName("=\"sh\" + \"op\"");
        assertEquals("shop", dbManipulation.getDBName(Calculator.createCalculator()));
    }

    @Test
    public void cmdReachesTheActionOfTheOpService() throws Exception {
        final ActionCMD echo = new ActionCMD() {
            public String getCMD() {
                return "echo";
            }

            public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
                res.getWriter().print("echo " + sessionID);
            }
        };
        // The group service is registered while the server runs, and the following request already
        // reaches it.
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                return "test_actions";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
                WebActionsDispatcher.dealForActionCMD(req, res, sessionID, new ActionCMD[]{echo});
            }
        }});
        // The action writes echo followed by the sessionID parameter, 7 here.
        HttpURLConnection conn = get("?op=test_actions&cmd=echo&sessionID=7");
        assertEquals(200, conn.getResponseCode());
        assertEquals("echo 7", body(conn));
        // other is not among the actions passed to the dispatcher, so the request is rejected with
        // 400.
        assertEquals(400, get("?op=test_actions&cmd=other").getResponseCode());
    }

    @Test
    public void unknownOpAnswersWithAnError() throws Exception {
        HttpURLConnection conn = get("?op=no_such_op");
        assertEquals(400, conn.getResponseCode());
        assertTrue(body(conn).contains("Unknown op: no_such_op"));
    }

    private static HttpURLConnection get(String query) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer" + query).openConnection();
    }

    private static String body(HttpURLConnection conn) throws Exception {
        // HttpURLConnection throws on getInputStream for error codes, so statuses of 400 and above
        // are read from the error stream.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The \A delimiter makes the whole stream a single token; an empty answer gives the empty
        // string.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
