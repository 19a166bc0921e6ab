/*
 * Runs the fill-in path end to end: an embedded Jetty server on src/main/webapp, an in-memory
 * Derby table ITEMS, and a connection named items registered in the DatasourceManager singleton so
 * that submissions reach that table. session() registers a write session whose submiter sends A1
 * to ID and B1 to NAME, and whose verifier requires B1 to be filled. Tests talk to the server
 * through open, which builds the URL; post, which sends cell values to a fr_write command; and
 * body, which reads the answer whatever its status. The server and the database are set up once
 * before all tests and torn down after them.
 */
package com.fr.web.core.service;

import com.fr.base.Formula;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLTools;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.write.DBManipulation;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.IntelliDMLConfig;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The fill-in services of the write module on the embedded server: values posted to a fill-in
 * session are checked and submitted to Derby.
 */
public class WriteServiceTest {

    /**
     * In-memory Derby database. The same URL with ;create=true makes it and with ;drop=true
     * removes it.
     */
    private static final String URL = "jdbc:derby:memory:writeservice";

    private static Server server;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        Connection conn = DriverManager.getConnection(URL + ";create=true");
        conn.createStatement().executeUpdate("CREATE TABLE ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        conn.close();
        String xml = "<DatasourceManager><ConnectionMap><Connection name=\"items\" class=\""
                + JDBCDatabaseConnection.class.getName() + "\"><JDBCDatabaseAttr driver=\"org.apache.derby.jdbc.EmbeddedDriver\" url=\""
                + URL + "\"/></Connection></ConnectionMap></DatasourceManager>";
        // Reads the XML into the shared DatasourceManager instance, so the name items resolves to
        // the Derby URL for the server's submissions.
        XMLTools.readInputStreamXML(DatasourceManager.getInstance(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        try {
            DriverManager.getConnection(URL + ";drop=true");
        } catch (SQLException e) {
            // Derby reports a dropped database with an exception
        }
    }

    /**
     * A fill-in session of a sheet whose A1 and B1 go to ITEMS, and whose verifier wants a name.
     */
    private static String session() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, Integer.valueOf(1)));
        // B1 starts as an empty string, so the verifier below fails unless a value is posted for
        // it.
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, ""));
        IntelliDMLConfig config = new IntelliDMLConfig();
        // Derby puts tables created without a user in schema APP, which is why the table is named
        // APP.ITEMS.
        config.setTable(new Table("APP", "ITEMS"));
        // ID, filled from A1, is marked as the key column; NAME takes its value from B1.
        config.addColumnConfig(new ColumnConfig("ID", ColumnRow.valueOf(0, 0), true, false));
        config.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf(1, 0), false, false));
        DBManipulation dbm = new DBManipulation();
        dbm.setDBName("items");
        dbm.setDmlConfig(config);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addSubmiter(new BuiltInSQLSubmiter("items", dbm));
        // The formula is true only when B1 is not empty. When it is false, this message is what
        // the answer's verify list carries.
        attr.addVerifier(new ValueVerifier(new Formula("=B1<>\"\""), "a name is needed"));
        sheet.setReportWriteAttr(attr);
        ReportSessionIDInfor sessionIDInfor = new ReportSessionIDInfor("127.0.0.1", new HashMap(), new WorkBook(sheet), null,
                "items.cpt", ActorFactory.getActor("write"), null);
        SessionDealWith.addSessionIDInfor(sessionIDInfor);
        return sessionIDInfor.getSessionID();
    }

    @Test
    public void templateViewedForFillingInIsSubmitted() throws Exception {
        HttpURLConnection conn = open("?reportlet=items.cpt&op=write");
        assertEquals(200, conn.getResponseCode());
        String page = body(conn);
        // The view must contain an editor attribute holding escaped JSON, and a cell positioned as
        // B1 on sheet 0.
        assertTrue(page, page.contains("editor=\"{&#34;") && page.contains("position=\"B1-0\""));
        // \w+ takes the session id whatever letters or digits it has, and the submit link on the
        // page must carry that same id.
        Matcher m = Pattern.compile("sessionID=(\\w+)").matcher(page);
        assertTrue(page, m.find());
        assertTrue(page, page.contains("/ReportServer?op=fr_write&cmd=submit_w_report&sessionID=" + m.group(1) + "\""));
        // The cell values map sheet index 0 to cell B1 with the value pen. After the submit, the
        // row with ID 1 must hold that name.
        assertTrue(post("submit_w_report", m.group(1), "{\"0\":{\"B1\":\"pen\"}}").getBoolean("success"));
        Connection db = DriverManager.getConnection(URL);
        ResultSet rs = db.createStatement().executeQuery("SELECT NAME FROM ITEMS WHERE ID = 1");
        assertTrue(rs.next());
        assertEquals("pen", rs.getString(1));
        db.close();
    }

    @Test
    public void refusedValueIsNotSubmitted() throws Exception {
        // An empty map leaves B1 empty, so the verifier refuses and its message comes back as the
        // first entry of verify.
        JSONObject answer = post("submit_w_report", session(), "{}");
        assertFalse(answer.getBoolean("success"));
        assertEquals("a name is needed", answer.getJSONArray("verify").getJSONObject(0).getString("message"));
    }

    @Test
    public void sessionOfNoFillInIsRefused() throws Exception {
        // A session id that names no fill-in session is answered with 400.
        HttpURLConnection conn = open("?op=fr_write&cmd=verify&sessionID=none");
        assertEquals(400, conn.getResponseCode());
    }

    @Test
    public void offlineExportIsRefusedWithoutLicence() throws Exception {
        // Without a licence the offline export is answered with 403, and the body names
        // OFFLINE_WRITE.
        HttpURLConnection conn = open("?op=fr_write_offline&sessionID=" + session());
        assertEquals(403, conn.getResponseCode());
        assertTrue(body(conn).contains("OFFLINE_WRITE"));
    }

    /**
     * Sends the values URL-encoded in the query string of the request that open makes, requires a
     * 200 answer and parses the body as JSON.
     */
    private static JSONObject post(String cmd, String sessionID, String cellValues) throws Exception {
        HttpURLConnection conn = open("?op=fr_write&cmd=" + cmd + "&sessionID=" + sessionID
                + "&cellValues=" + CodeUtils.encodeURIComponent(cellValues));
        assertEquals(200, conn.getResponseCode());
        return new JSONObject(body(conn));
    }

    private static HttpURLConnection open(String query) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer" + query).openConnection();
    }

    private static String body(HttpURLConnection conn) throws Exception {
        // HttpURLConnection throws on getInputStream for an error status, so answers of 400 and
        // above are read from the error stream instead.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
