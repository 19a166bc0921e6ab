/*
 * Runs an embedded Jetty server over src/main/webapp once for the class, then exercises the
 * /ReportServer endpoint over HTTP: opening templates, fetching page content, the print applet
 * commands and error replies. Because the server runs in the same JVM, tests also read and write
 * the static SessionDealWith registry directly, either to register hand-built sessions or to find
 * the session a page refers to. The helpers url, get and body build each request and read its
 * response whatever its status, while session maps a page back to its registry entry.
 */
package com.fr.web.reportlet;

import com.fr.chart.chartattr.ChartCellTest;
import com.fr.main.impl.WorkBook;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.ClippedECPageTest;
import com.fr.page.PageXmlOperator;
import com.fr.page.ReportPageProvider;
import com.fr.page.SingleReportCache;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The example template under WEB-INF/reportlets asked for by reportlet=, read, executed by the
 * actor of the op and shown in a session.
 */
public class ReportletTest {

    /**
     * Shared by every test and set only in startWebApp, so url() gives a usable address only after
     * that has run.
     */
    private static Server server;
    private static int port;

    @BeforeClass
    public static void startWebApp() throws Exception {
        // Port 0 lets the system pick a free port, so parallel builds don't clash; the real port
        // is read back once the server has started.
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
        // Without op the template is expected to open with the "page" actor; the second request
        // with op=view checks that the op selects a different actor for the same template.
        HttpURLConnection conn = get("?reportlet=sales.cpt");
        assertEquals(200, conn.getResponseCode());
        String html = body(conn);
        assertTrue(html, html.contains("<title>sales.cpt</title>") && html.contains(">Beijing</td>")
                && html.contains(">Chengdu</td>") && html.contains(">5</td>"));
        assertEquals("page", session(html).getActor().panelType());

        html = body(get("?reportlet=sales.cpt&op=view"));
        assertTrue(html, html.contains(">Shanghai</td>"));
        ReportSessionIDInfor session = session(html);
        assertEquals("view", session.getActor().panelType());
        // The session ID found in the view page is sent back to op=page_content, which answers
        // with JSON holding the page count and the page's HTML.
        JSONObject page = new JSONObject(body(get("?op=page_content&pn=1&sessionID=" + session.getSessionID())));
        assertEquals(1, page.getInt("totalPage"));
        assertTrue(page.getString("html").contains(">Shanghai</td>"));
    }

    @Test
    public void aChartInACellIsShownAsAPictureOfTheCellsSize() throws Exception {
        WorkSheet sheet = ChartCellTest.chartSheet();
        // The session is built by hand and registered directly, so a chart sheet can be shown
        // without any template file under WEB-INF/reportlets.
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(), new WorkBook(sheet),
                null, "chart.cpt", new PageActor(), null);
        SessionDealWith.addSessionIDInfor(session);
        String html = new JSONObject(body(get("?op=page_content&pn=1&sessionID=" + session.getSessionID()))).getString("html");
        Matcher matcher = Pattern.compile("<img src=\"data:image/png;base64,([^\"]+)\"").matcher(html);
        assertTrue(html, matcher.find());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(matcher.group(1))));
        // The chart sits in column 3 of row 0, so the decoded PNG must match that column's width
        // and that row's height, both converted with toPixI at 96.
        assertEquals(sheet.getColumnWidth(3).toPixI(96), image.getWidth());
        assertEquals(sheet.getRowHeight(0).toPixI(96), image.getHeight());
    }

    @Test
    public void aSessionNotAskedForDuringTheTimeoutIsDropped() throws Exception {
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(), new WorkBook(new WorkSheet()),
                null, "empty.cpt", new PageActor(), null);
        SessionDealWith.addSessionIDInfor(session);
        assertEquals(session, SessionDealWith.getSessionIDInfor(session.getSessionID()));
        // A timeout of -1 makes even a session that has just been used count as expired on lookup;
        // the old value is restored in finally so later tests keep their sessions.
        long timeout = SessionDealWith.SESSION_TIMEOUT;
        SessionDealWith.SESSION_TIMEOUT = -1;
        try {
            assertNull(SessionDealWith.getSessionIDInfor(session.getSessionID()));
        } finally {
            SessionDealWith.SESSION_TIMEOUT = timeout;
        }
        // Still null after the timeout is restored, which shows the expired lookup removed the
        // session rather than just hiding it.
        assertNull(SessionDealWith.getSessionIDInfor(session.getSessionID()));
    }

    @Test
    public void printAppletReadsTheSessionsPagesFromTheServer() throws Exception {
        String sessionID = session(body(get("?reportlet=sales.cpt"))).getSessionID();
        URL printURL = url("?op=fr_applet&cmd=print&sessionID=" + sessionID);
        InputStream in = printURL.openStream();
        BaseSinglePagePrintable[] pages = new PageXmlOperator().deXmlizable4SinglePage(in);
        in.close();
        assertEquals(1, pages.length);
        // Reads the same print URL again through the client-side cache, checking the first page's
        // cell values as "column,row=value" strings.
        ReportPageProvider page = new SingleReportCache().getReportPage(printURL, 0);
        assertTrue(ClippedECPageTest.values(page.getPages()[0]).containsAll(Arrays.asList("0,2=Beijing", "1,2=5")));
        assertEquals(200, get("?op=fr_applet&cmd=printover&printvalue=true&sessionID=" + sessionID).getResponseCode());
        // The report has one page, so asking for page 2 is expected to be rejected with 400; the
        // next line expects the same for a session ID that is not registered.
        assertEquals(400, get("?op=fr_applet&cmd=print_page&pn=2&sessionID=" + sessionID).getResponseCode());
        assertEquals(400, get("?op=fr_applet&cmd=print&sessionID=0").getResponseCode());
    }

    @Test
    public void missingTemplateOrUnknownOpIsAnsweredWithAnError() throws Exception {
        HttpURLConnection conn = get("?reportlet=none.cpt");
        assertEquals(500, conn.getResponseCode());
        assertTrue(body(conn).contains("none.cpt&quot; does not exist."));
        conn = get("?reportlet=sales.cpt&op=no_such_view");
        assertEquals(400, conn.getResponseCode());
        assertTrue(body(conn).contains("Unknown op: no_such_view"));
    }

    /**
     * The session that the page of a report is of.
     */
    private static ReportSessionIDInfor session(String html) {
        // Takes the first run of digits after "sessionID=" in the page; if the page has no such
        // run, the assertion fails with the whole HTML as its message.
        Matcher matcher = Pattern.compile("sessionID=(\\d+)").matcher(html);
        assertTrue(html, matcher.find());
        return (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(matcher.group(1));
    }

    private static HttpURLConnection get(String query) throws Exception {
        return (HttpURLConnection) url(query).openConnection();
    }

    private static URL url(String query) throws Exception {
        return new URL("http://127.0.0.1:" + port + "/ReportServer" + query);
    }

    private static String body(HttpURLConnection conn) throws Exception {
        // HttpURLConnection throws on getInputStream for 4xx and 5xx codes, so error bodies are
        // read from the error stream instead.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The \A delimiter makes the entire stream one token; an empty body has no token, so "" is
        // returned.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
