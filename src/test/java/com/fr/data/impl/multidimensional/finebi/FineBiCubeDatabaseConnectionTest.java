/*
 * Runs a FineBiCubeDatabaseConnection against an HttpServer on a port chosen at startup. The
 * connection is registered in DatasourceManager from XML that names that port. The handler decodes
 * each form-encoded POST body, records its parameters in requests and answers by the cmd
 * parameter. Tests check both what the connection returns and the last request it sent, so each
 * assertion on requests must follow the call it is about.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.file.DatasourceManager;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * A BI cube connection of the data source settings talking to a small BI server on 127.0.0.1,
 * which answers in GBK as the connection expects.
 */
public class FineBiCubeDatabaseConnectionTest {

    /**
     * The target list answered for get_all_targets, reused as field metadata in the last test:
     * amount has field_type 0 and region has field_type 1.
     */
    private static final String TARGETS = "[{\"table_name\":\"orders\",\"fields\":["
            + "{\"table_name\":\"orders\",\"field_name\":\"amount\",\"field_type\":0},"
            + "{\"table_name\":\"orders\",\"field_name\":\"region\",\"field_type\":1}]}]";

    private static HttpServer server;
    /**
     * Parameters of each request in arrival order; tests read only the last entry right after
     * their own call, so earlier tests don't affect what they see.
     */
    private static List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    @BeforeClass
    public static void startTheBiServer() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress when the
        // connection XML is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/WebReport/ReportServer", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> para = new HashMap<String, String>();
                String[] pairs = read(exchange.getRequestBody()).split("&");
                for (int i = 0; i < pairs.length; i++) {
                    // Splitting with limit 2 keeps any '=' inside a value; a pair without '=' maps
                    // its name to an empty string.
                    String[] nv = pairs[i].split("=", 2);
                    para.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
                }
                requests.add(para);
                String cmd = para.get("cmd");
                String answer;
                // The password check comes before the command check, so with a wrong password even
                // create_session gets ERROR_LOGIN.
                if (!"secret".equals(para.get("fspassword"))) {
                    answer = "ERROR_LOGIN";
                } else if ("create_session".equals(cmd)) {
                    answer = "{\"sessionID\":\"s1\"}";
                } else if ("get_all_package".equals(cmd)) {
                    answer = "[\"\u9500\u552e\",\"HR\"]";
                } else if ("get_all_targets".equals(cmd)) {
                    answer = TARGETS;
                } else if ("get_all_dimensions".equals(cmd)) {
                    answer = "[{\"table_name\":\"orders\"}]";
                } else {
                    answer = "OK";
                }
                // The length sent in the headers is the GBK byte count, not the string length,
                // because the non-ASCII package name takes more bytes than characters.
                byte[] bytes = answer.getBytes("GBK");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        // conport takes the port the server actually bound, so this XML can only be built after
        // start().
        String xml = "<DatasourceManager><ConnectionMap><Connection name=\"bi\" class=\"" + FineBiCubeDatabaseConnection.class.getName() + "\">"
                + "<FINEBIDatabaseAttr hostname=\"127.0.0.1\" conport=\"" + server.getAddress().getPort()
                + "\" webname=\"WebReport\" servletname=\"ReportServer\" user=\"admin\" password=\"secret\"/>"
                + "</Connection></ConnectionMap></DatasourceManager>";
        XMLTools.readInputStreamXML(DatasourceManager.getInstance(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Bodies are decoded as UTF-8 here and by URLDecoder, so the package name assertion holds
        // only if the connection percent-encodes in UTF-8.
        return out.toString("UTF-8");
    }

    @AfterClass
    public static void stopTheBiServer() {
        server.stop(0);
    }

    private static FineBiCubeDatabaseConnection configured() {
        // Each call fetches the connection registered as "bi" from the shared DatasourceManager.
        return (FineBiCubeDatabaseConnection) DatasourceManager.getInstance().getConnection("bi");
    }

    @Test
    public void configuredConnectionListsThePackagesOfTheBiServer() throws Exception {
        FineBiCubeDatabaseConnection con = configured();
        // testConnection runs first; the sessionID s1 checked below is the one the create_session
        // answer handed out.
        con.testConnection();
        assertArrayEquals(new String[]{"\u9500\u552e", "HR"}, con.getAllCube());
        Map<String, String> last = requests.get(requests.size() - 1);
        assertEquals("get_all_package", last.get("cmd"));
        assertEquals("fr_bi_third", last.get("op"));
        assertEquals("s1", last.get("sessionID"));
        assertEquals("admin", last.get("fsusername"));
    }

    @Test
    public void wrongLoginIsRefused() throws Exception {
        // Working on a clone keeps the shared "bi" connection's password intact for the other
        // tests.
        FineBiCubeDatabaseConnection con = (FineBiCubeDatabaseConnection) configured().clone();
        con.setPassword("wrong");
        try {
            con.testConnection();
            fail();
        } catch (Exception e) {
            // The server's refusal text becomes the exception message.
            assertEquals("ERROR_LOGIN", e.getMessage());
        }
        // After a refused login, createSessionID yields an empty string and getAllPackages yields
        // null instead of throwing.
        assertEquals("", con.createSessionID());
        assertNull(con.getAllPackages());
    }

    @Test
    public void dimensionsAreAskedWithTargetsBuiltFromTheSelectedFields() throws Exception {
        // Fields are given as comma-separated "table.field" names; "Record Number" is not a field
        // in the orders targets.
        JSONArray dimensions = configured().getAllDimensions("\u9500\u552e", "orders.amount,orders.Record Number");
        assertEquals("orders", dimensions.getJSONObject(0).getString("table_name"));
        Map<String, String> last = requests.get(requests.size() - 1);
        assertEquals("get_all_dimensions", last.get("cmd"));
        assertEquals("\u9500\u552e", last.get("package_name"));
        JSONArray targets = new JSONArray(last.get("targets"));
        // The targets hold one entry per chosen field, in order. amount becomes a BI_TARGET_NUMBER
        // target that names its field in statistics_element. "orders.Record Number" becomes a
        // BI_TARGET_COUNT target that names only its table in table_infor.
        assertEquals(2, targets.length());
        JSONObject sum = targets.getJSONObject(0);
        assertEquals("orders.amount", sum.getString("name"));
        assertEquals(FineBiCubeDatabaseConnection.BI_TARGET_NUMBER, sum.getInt("type"));
        assertEquals("amount", sum.getJSONObject("statistics_element").getString("field_name"));
        JSONObject count = targets.getJSONObject(1);
        assertEquals(FineBiCubeDatabaseConnection.BI_TARGET_COUNT, count.getInt("type"));
        assertEquals("orders", count.getJSONObject("table_infor").getString("table_name"));

        // An empty package name gives null.
        assertNull(configured().getAllDimensions("", "orders.amount"));
    }

    @Test
    public void dimensionsAndConditionsFollowTheChosenFields() throws Exception {
        JSONArray data = new JSONArray(TARGETS);
        // A third part after table and field, here Year, sets a date group of BI_DATEGROUP_Y;
        // region has no such part, so it gets no group, and its type 1 matches its field_type in
        // TARGETS.
        JSONArray dims = configured().createDimensions("orders.amount.Year,orders.region", data);
        assertEquals(FineBiCubeDatabaseConnection.BI_DATEGROUP_Y, dims.getJSONObject(0).getInt("group"));
        assertFalse(dims.getJSONObject(1).has("group"));
        assertEquals(1, dims.getJSONObject(1).getInt("type"));

        XMLAListField fields = new XMLAListField();
        // The amount field carries two operator codes, 5 and 4, with the values 1 and a formula
        // naming the parameter max.
        fields.addJoinField(new XMLAJoinField(0, new XMLATreeNodeField("orders.amount", Integer.valueOf(12),
                new Integer[]{Integer.valueOf(5), Integer.valueOf(4)}, new Object[]{Integer.valueOf(1), new Formula("=max")})));
        fields.addJoinField(new XMLAJoinField(0, new XMLATreeNodeField("orders.region", Integer.valueOf(10),
                new Integer[]{Integer.valueOf(0)}, new Object[]{"East"})));
        ParameterProvider[] ps = {new Parameter("max", "9.5")};
        // The formula =max is worked out against ps, so the upper bound becomes 9.5.
        JSONObject conditions = configured().createSelectConditions(fields, data, ps);
        assertEquals("and", conditions.getString("andor"));
        JSONObject range = conditions.getJSONArray("condition").getJSONObject(0);
        assertEquals(0, range.getInt("type"));
        JSONObject value = range.getJSONObject("value");
        // Codes 5 and 4 are expected to merge into one type-0 range that is closed at min 1 and
        // open at max 9.5.
        assertEquals(1.0, value.getDouble("min"), 0);
        assertEquals(true, value.getBoolean("closemin"));
        assertEquals(9.5, value.getDouble("max"), 0);
        assertEquals(false, value.getBoolean("closemax"));
        JSONObject like = conditions.getJSONArray("condition").getJSONObject(1);
        // The region field with code 0 and value "East" becomes a type-4 condition that carries
        // the value as given.
        assertEquals(4, like.getInt("type"));
        assertEquals("East", like.getString("value"));
    }
}
