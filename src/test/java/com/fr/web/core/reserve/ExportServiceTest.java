/*
 * Starts an embedded Jetty server on the webapp in src/main/webapp, registers one report session
 * built from a sales workbook, and sends export requests for it over HTTP. The server, its port
 * and the session id are static state set once before all tests, and the server is stopped after
 * them. Each test builds its URL through get, which prefixes the ReportServer export operation,
 * and then checks the status code, a header or the body of the answer.
 */
package com.fr.web.core.reserve;

import com.fr.io.exporter.ExcelExporterTest;
import com.fr.main.impl.WorkBook;
import com.fr.stable.PageActor;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The report of a session exported through the report servlet.
 */
public class ExportServiceTest {

    private static Server server;
    /**
     * Read from the connector only after start, because the server binds to whatever free port the
     * system hands out.
     */
    private static int port;
    private static String sessionID;

    @BeforeClass
    public static void startWebApp() throws Exception {
        // Port 0 asks the system for any free port, so the test does not depend on a fixed port
        // being available.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(),
                new WorkBook(ExcelExporterTest.salesSheet()), null, "demo/sales.cpt", new PageActor(), null);
        // Registering the session is what lets the requests below name it by its sessionID.
        SessionDealWith.addSessionIDInfor(session);
        sessionID = session.getSessionID();
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        server.stop();
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token. An empty stream has no token and gives an empty string.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }

    private static HttpURLConnection get(String query) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer?op=fr_export" + query).openConnection();
    }

    @Test
    public void theSessionsReportIsExportedInTheFormatAsked() throws Exception {
        // The excel export is requested twice on the same session, and each pass must still answer
        // 200 with the xlsx attachment and the sales content.
        for (int i = 0; i < 2; i++) {
            HttpURLConnection conn = get("&format=excel&sessionID=" + sessionID);
            assertEquals(200, conn.getResponseCode());
            assertEquals("attachment; filename=\"sales.xlsx\"", conn.getHeaderField("Content-Disposition"));
            ExcelExporterTest.assertSales(new XSSFWorkbook(conn.getInputStream()));
        }
        // The pdf answer is checked only by its content type.
        assertEquals("application/pdf", get("&format=pdf&sessionID=" + sessionID).getContentType());
    }

    @Test
    public void aTemplateWithoutAPaperOfItsOwnIsExported() throws Exception {
        String page = read(new URL("http://127.0.0.1:" + port + "/ReportServer?reportlet=sales.cpt").openStream());
        // The page served for the reportlet carries the id of the session it opened, and \d+ takes
        // its digits for the export request.
        Matcher matcher = Pattern.compile("sessionID=(\\d+)").matcher(page);
        assertTrue(matcher.find());
        HttpURLConnection conn = get("&format=csv&sessionID=" + matcher.group(1));
        assertEquals("text/csv", conn.getContentType());
        // Carriage returns are dropped so that the expected text matches whether the rows end in
        // CRLF or in LF.
        assertEquals("City,Sales\nShanghai,3\nBeijing,5\nChengdu,1\n", read(conn.getInputStream()).replace("\r", ""));
    }

    @Test
    public void anUnknownFormatOrSessionIsRefused() throws Exception {
        assertEquals(400, get("&format=pdf2&sessionID=" + sessionID).getResponseCode());
        // An unknown format is answered with 400, while a session id that names no session is
        // answered with 500.
        assertEquals(500, get("&format=csv&sessionID=gone").getResponseCode());
    }
}
