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

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * The report of a session exported through the report servlet.
 */
public class ExportServiceTest {

    private static Server server;
    private static int port;
    private static String sessionID;

    @BeforeClass
    public static void startWebApp() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(),
                new WorkBook(ExcelExporterTest.salesSheet()), null, "demo/sales.cpt", new PageActor(), null);
        SessionDealWith.addSessionIDInfor(session);
        sessionID = session.getSessionID();
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        server.stop();
    }

    private static HttpURLConnection get(String query) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer?op=fr_export" + query).openConnection();
    }

    @Test
    public void theSessionsReportIsExportedInTheFormatAsked() throws Exception {
        for (int i = 0; i < 2; i++) {
            HttpURLConnection conn = get("&format=excel&sessionID=" + sessionID);
            assertEquals(200, conn.getResponseCode());
            assertEquals("attachment; filename=\"sales.xlsx\"", conn.getHeaderField("Content-Disposition"));
            ExcelExporterTest.assertSales(new XSSFWorkbook(conn.getInputStream()));
        }
        HttpURLConnection csv = get("&format=csv&sessionID=" + sessionID);
        assertEquals("text/csv", csv.getContentType());
    }

    @Test
    public void anUnknownFormatOrSessionIsRefused() throws Exception {
        assertEquals(400, get("&format=pdf2&sessionID=" + sessionID).getResponseCode());
        assertEquals(500, get("&format=csv&sessionID=gone").getResponseCode());
    }
}
