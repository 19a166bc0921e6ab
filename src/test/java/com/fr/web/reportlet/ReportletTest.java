package com.fr.web.reportlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The example template under WEB-INF/reportlets asked for by reportlet=, read, executed by the
 * actor of the op and shown in a session.
 */
public class ReportletTest {

    private static Server server;
    private static int port;

    @BeforeClass
    public static void startWebApp() throws Exception {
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
    public void templateIsExecutedAndItsPageShownWithTheSessionsPagesAfter() throws Exception {
        HttpURLConnection conn = get("?reportlet=sales.cpt");
        assertEquals(200, conn.getResponseCode());
        String html = body(conn);
        assertTrue(html, html.contains("<title>sales.cpt</title>") && html.contains(">Beijing</td>")
                && html.contains(">Chengdu</td>") && html.contains(">5</td>"));

        html = body(get("?reportlet=sales.cpt&op=view"));
        Matcher matcher = Pattern.compile("sessionID=(\\d+)").matcher(html);
        assertTrue(html, matcher.find() && html.contains(">Shanghai</td>"));
        JSONObject page = new JSONObject(body(get("?op=page_content&pn=1&sessionID=" + matcher.group(1))));
        assertEquals(1, page.getInt("totalPage"));
        assertTrue(page.getString("html").contains(">Shanghai</td>"));
    }

    @Test
    public void missingTemplateOrUnknownOpIsAnsweredWithAnError() throws Exception {
        HttpURLConnection conn = get("?reportlet=none.cpt");
        assertEquals(500, conn.getResponseCode());
        assertTrue(body(conn).contains("none.cpt&quot; does not exist."));
        conn = get("?reportlet=sales.cpt&op=no_such_view");
        assertEquals(500, conn.getResponseCode());
        assertTrue(body(conn).contains("Unknown op: no_such_view"));
    }

    private static HttpURLConnection get(String query) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer" + query).openConnection();
    }

    private static String body(HttpURLConnection conn) throws Exception {
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
