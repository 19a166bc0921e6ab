/*
 * Lays out a ten-row sheet on a test paper, registers it as report sessions and asks the embedded
 * server for single pages of it. The page_content operation answers JSON with the page index, its
 * HTML and a height, and fr_print_preview answers an image of a page. The server is started inside
 * the test and stopped in finally, so a failed assertion still releases its port.
 */
package com.fr.web.core.service;

import com.fr.main.workbook.PageRWorkBook;
import com.fr.page.ClippedECPageTest;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.NOPBPPageActor;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PageServiceTest {

    @Test
    public void serverAnswersAPageOfTheSessionsReportAsHTMLOrPrintPreview() throws Exception {
        // The cell at column 0, row 4 carries the text that the request for page 2 expects to find
        // in the HTML.
        PageRWorkSheet sheet = ClippedECPageTest.sheet(10, 1, new DefaultTemplateCellElement(0, 4, "fifth row"));
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(ClippedECPageTest.paper());
        sheet.setReportSettings(settings);
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("sheet1", sheet);
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(), null, book, "t.cpt", null, null);
        SessionDealWith.addSessionIDInfor(session);
        // A second session of the same book, given a NOPBPPageActor. It is registered only after
        // the first session's checks and is reached by swapping its id into the URL.
        ReportSessionIDInfor whole = new ReportSessionIDInfor("127.0.0.1", new HashMap(), null, book, "t.cpt",
                new NOPBPPageActor(), null);
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                    + "/ReportServer?op=page_content&sessionID=" + session.getSessionID() + "&pn=";
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "2").openConnection();
            assertEquals(200, conn.getResponseCode());
            Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            JSONObject page = new JSONObject(scanner.next());
            scanner.close();
            assertEquals(2, page.getInt("pageIndex"));
            assertTrue(page.getString("html"), page.getString("html").contains(">fifth row</td>"));
            // Page 9 lies past the pages of this sheet, so the server refuses the request with
            // 400.
            assertEquals(400, ((HttpURLConnection) new URL(base + "9").openConnection()).getResponseCode());

            SessionDealWith.addSessionIDInfor(whole);
            // Only the session id in the URL changes here; the operation and the page parameter
            // stay the same.
            conn = (HttpURLConnection) new URL(base.replace(session.getSessionID(), whole.getSessionID()) + "1").openConnection();
            scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            page = new JSONObject(scanner.next());
            scanner.close();
            assertEquals(200, page.getInt("height"));

            // base still names the first session, so this preview is of page 3 of that session.
            BufferedImage preview = ImageIO.read(new URL(base.replace("page_content", "fr_print_preview") + "3"));
            assertEquals(250, preview.getWidth());
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop();
        }
    }
}
