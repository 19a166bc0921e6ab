/*
 * Starts the web app in embedded Jetty on a free local port and an in-memory Derby database with
 * an ITEMS table, registered as connection "shop", then calls the report servlet's ops over HTTP.
 * session registers a report session whose sheet carries the built-in SQL submitter "commit", so
 * the fr_dbcommit requests can name both the session and the submitter. get opens a request and
 * body reads the response text, taking the error stream for a status of 400 or more. The server,
 * port and database are shared by every test and are shut down in stopWebApp.
 */
package com.fr.web.core.service;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.main.impl.WorkBook;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.WriteActor;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.write.DBManipulation;
import com.fr.stable.xml.XMLTools;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The engine module's services, reached by their op on the report servlet.
 */
public class EngineServicesTest {

    /**
     * "memory:" keeps the database inside this JVM, so each run starts from nothing.
     */
    private static final String URL = "jdbc:derby:memory:engineservices";

    private static Server server;
    private static int port;

    @BeforeClass
    public static void startWebApp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the connector after
        // start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();

        // create=true makes the database on this first connection; later connections use the plain
        // URL.
        Connection conn = DriverManager.getConnection(URL + ";create=true");
        conn.createStatement().executeUpdate("CREATE TABLE ITEMS (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(20))");
        conn.close();
        String xml = "<DatasourceManager><ConnectionMap><Connection name=\"shop\" class=\""
                + JDBCDatabaseConnection.class.getName() + "\"><JDBCDatabaseAttr driver=\"org.apache.derby.jdbc.EmbeddedDriver\" url=\""
                + URL + "\"/></Connection></ConnectionMap></DatasourceManager>";
        // Registers connection "shop" with the DatasourceManager singleton, using Derby's embedded
        // driver on the same in-memory database.
        XMLTools.readInputStreamXML(DatasourceManager.getInstance(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        server.stop();
        try {
            // drop=true discards the in-memory database when the tests finish.
            DriverManager.getConnection(URL + ";drop=true");
        } catch (SQLException e) {
            // Derby reports a dropped database with an exception
        }
    }

    /**
     * A session whose template has the built-in SQL submitter "commit" to the connection.
     */
    private static String session(String dsName) throws Exception {
        DBManipulation dbManipulation = new DBManipulation();
        // Key column ID takes the request parameter "id", and NAME is always the fixed text "pen".
        XMLableReader.createXMLableReader(new StringReader("<DBManipulation><Attributes dsName=\"" + dsName
                + "\" schemaName=\"APP\" tableName=\"ITEMS\"/>"
                + "<Column name=\"ID\" isKey=\"true\"><Parameter><Attributes name=\"id\"/></Parameter></Column>"
                + "<Column name=\"NAME\" isKey=\"false\"><O t=\"S\">pen</O></Column></DBManipulation>")).readXMLObject(dbManipulation);
        ReportWriteAttr writeAttr = new ReportWriteAttr();
        // The name "commit" is what the dbmanipulation request parameter must match.
        writeAttr.addSubmiter(new BuiltInSQLSubmiter("commit", dbManipulation));
        WorkSheet sheet = new WorkSheet();
        sheet.setReportWriteAttr(writeAttr);
        ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(), new WorkBook(sheet),
                null, "commit.cpt", new WriteActor(), null);
        // Registered so the servlet can find the session by the ID the test sends.
        SessionDealWith.addSessionIDInfor(session);
        return session.getSessionID();
    }

    @Test
    public void dbCommitWritesTheManipulationWithTheRequestParameters() throws Exception {
        // id=a1 becomes the key, so the row written is ID a1 with NAME pen.
        HttpURLConnection conn = get("?op=fr_dbcommit&id=a1&dbmanipulation=commit&sessionID=" + session("shop"));
        assertEquals(200, conn.getResponseCode());
        assertEquals("{\"success\":true}", body(conn));
        Connection db = DriverManager.getConnection(URL);
        ResultSet rs = db.createStatement().executeQuery("SELECT NAME FROM ITEMS WHERE ID = 'a1'");
        assertTrue(rs.next());
        assertEquals("pen", rs.getString(1));
        db.close();
    }

    @Test
    public void dbCommitAnswersErrorsWithAStatus() throws Exception {
        // A missing sessionID and an unknown submitter name are both answered with 400.
        assertEquals(400, get("?op=fr_dbcommit&dbmanipulation=commit").getResponseCode());
        assertEquals(400, get("?op=fr_dbcommit&dbmanipulation=other&sessionID=" + session("shop")).getResponseCode());
        // The session itself is valid, but its connection name is not registered, so the commit
        // fails on the server with 500.
        HttpURLConnection conn = get("?op=fr_dbcommit&id=a2&dbmanipulation=commit&sessionID=" + session("no_such_db"));
        assertEquals(500, conn.getResponseCode());
        assertTrue(body(conn).contains("DBCommitService"));
    }

    @Test
    public void logShowsTheKeptRecords() throws Exception {
        // An error logged in the same JVM should be the last record the fr_log op returns.
        FRLogger.getLogger().error("boom in the log");
        HttpURLConnection conn = get("?op=fr_log");
        assertEquals(200, conn.getResponseCode());
        JSONArray records = new JSONArray(body(conn));
        JSONObject last = (JSONObject) records.get(records.length() - 1);
        assertEquals("boom in the log", last.getString("msg"));
        assertEquals("ERROR", last.getString("level"));
    }

    @Test
    public void reportChartOfATimedOutSessionIsAnError() throws Exception {
        HttpURLConnection conn = get("?op=fr_report_chart&cmd=writer_out_html&sessionID=gone");
        assertEquals(500, conn.getResponseCode());
        // The unknown session "gone" gives 500, and the quotes in the message arrive HTML-escaped.
        assertTrue(body(conn).contains("SessionID: &quot;gone&quot; time out."));
    }

    private static HttpURLConnection get(String query) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer" + query).openConnection();
    }

    private static String body(HttpURLConnection conn) throws Exception {
        // For an error status, getInputStream throws, so the body has to come from getErrorStream.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // "\A" matches only at the start of input, so the whole stream is one token; an empty body
        // gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
