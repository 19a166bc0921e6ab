/*
 * Serves XMLA Discover answers from an HttpServer on a port chosen at startup and checks what
 * XMLADatabaseConnection reads from them. row() collects rows by request type into ROWSETS before
 * the server starts. The handler takes the RequestType and restrictions from each SOAP request,
 * keeps the rows that fit and wraps them in a DiscoverResponse rowset. One connection is
 * registered in DatasourceManager as "olap"; the other tests build connections from url, which is
 * set only once the server runs.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * An XMLA connection of the data source settings reading the metadata of a tiny XMLA responder on
 * 127.0.0.1, which answers Discover requests with the rows below that fit the restrictions.
 */
public class XMLADatabaseConnectionTest {

    /**
     * Matches one restriction element such as <CUBE_NAME>Sales</CUBE_NAME>. The back-reference
     * makes the closing tag equal the opening one, and the value excludes '<', so elements with
     * children don't match.
     */
    private static final Pattern RESTRICTION = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    /**
     * Rows grouped by Discover request type; it is filled only in setUp and read by the handler.
     */
    private static final Map<String, List<Map<String, String>>> ROWSETS = new HashMap<String, List<Map<String, String>>>();

    private static HttpServer server;
    private static String url;

    /**
     * Arguments alternate column name and value, so they must come in pairs. LinkedHashMap keeps
     * the columns in the given order when the handler writes them out.
     */
    private static void row(String requestType, String... namesAndValues) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        if (!ROWSETS.containsKey(requestType)) {
            ROWSETS.put(requestType, new ArrayList<Map<String, String>>());
        }
        ROWSETS.get(requestType).add(row);
    }

    @BeforeClass
    public static void startTheXmlaServer() throws Exception {
        // Rows carry only the columns that some filter needs. A restriction on a column a row
        // lacks is ignored, so a CATALOG_NAME restriction never excludes the measure rows, for
        // example.
        String c = "CATALOG_NAME";
        row("DBSCHEMA_CATALOGS", c, "FoodMart");
        row("MDSCHEMA_CUBES", c, "FoodMart", "CUBE_NAME", "Sales");
        row("MDSCHEMA_CUBES", c, "FoodMart", "CUBE_NAME", "Warehouse");
        row("MDSCHEMA_MEASURES", "CUBE_NAME", "Sales", "MEASURE_NAME", "Unit Sales", "MEASURE_UNIQUE_NAME", "[Measures].[Unit Sales]");
        // The Sales cube has a Measures dimension next to Store, yet the first test expects only
        // [Store] among its dimensions.
        row("MDSCHEMA_DIMENSIONS", "CUBE_NAME", "Sales", "DIMENSION_NAME", "Measures", "DIMENSION_UNIQUE_NAME", "[Measures]");
        row("MDSCHEMA_DIMENSIONS", "CUBE_NAME", "Sales", "DIMENSION_NAME", "Store", "DIMENSION_UNIQUE_NAME", "[Store]");
        row("MDSCHEMA_HIERARCHIES", "DIMENSION_UNIQUE_NAME", "[Store]", "HIERARCHY_NAME", "Geo", "HIERARCHY_UNIQUE_NAME", "[Store].[Geo]");
        // Store's Geo hierarchy has an (All) level and a Country level, and only Country is
        // expected back.
        row("MDSCHEMA_LEVELS", "HIERARCHY_UNIQUE_NAME", "[Store].[Geo]", "LEVEL_NAME", "(All)", "LEVEL_UNIQUE_NAME", "[Store].[Geo].[(All)]");
        row("MDSCHEMA_LEVELS", "HIERARCHY_UNIQUE_NAME", "[Store].[Geo]", "LEVEL_NAME", "Country", "LEVEL_UNIQUE_NAME", "[Store].[Geo].[Country]");
        row("MDSCHEMA_DIMENSIONS", "CUBE_NAME", "Warehouse", "DIMENSION_NAME", "Time", "DIMENSION_UNIQUE_NAME", "[Time]");
        // In Warehouse the hierarchy is named Time like its dimension; for this case the second
        // test expects members instead of levels.
        row("MDSCHEMA_HIERARCHIES", "DIMENSION_UNIQUE_NAME", "[Time]", "HIERARCHY_NAME", "Time", "HIERARCHY_UNIQUE_NAME", "[Time]");
        row("MDSCHEMA_LEVELS", "HIERARCHY_UNIQUE_NAME", "[Time]", "LEVEL_NAME", "Year", "LEVEL_UNIQUE_NAME", "[Time].[Year]");
        row("MDSCHEMA_LEVELS", "HIERARCHY_UNIQUE_NAME", "[Time]", "LEVEL_NAME", "Month", "LEVEL_UNIQUE_NAME", "[Time].[Month]");
        // The 1997 member has an empty parent, and the month member names 1997 as its parent.
        row("MDSCHEMA_MEMBERS", "LEVEL_UNIQUE_NAME", "[Time].[Year]", "MEMBER_NAME", "1997", "MEMBER_UNIQUE_NAME", "[Time].[1997]", "PARENT_UNIQUE_NAME", "");
        row("MDSCHEMA_MEMBERS", "LEVEL_UNIQUE_NAME", "[Time].[Month]", "MEMBER_NAME", "1", "MEMBER_UNIQUE_NAME", "[Time].[1997].[1]", "PARENT_UNIQUE_NAME", "[Time].[1997]");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/xmla", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String request = read(exchange.getRequestBody());
                // (?s) lets .* cross line breaks. Without a RequestType element, replaceAll leaves
                // the whole body as the type, which names no rowset, so the answer is an empty
                // root.
                String type = request.replaceAll("(?s).*<RequestType>(.*)</RequestType>.*", "$1");
                // Only the text inside RestrictionList is scanned, so property elements elsewhere
                // in the request can't filter rows.
                Matcher m = RESTRICTION.matcher(request.replaceAll("(?s).*<RestrictionList>(.*)</RestrictionList>.*", "$1"));
                Map<String, String> restrictions = new HashMap<String, String>();
                while (m.find()) {
                    restrictions.put(m.group(1), m.group(2));
                }
                StringBuilder answer = new StringBuilder("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<SOAP-ENV:Body><DiscoverResponse xmlns=\"urn:schemas-microsoft-com:xml-analysis\"><return>"
                        + "<root xmlns=\"urn:schemas-microsoft-com:xml-analysis:rowset\">");
                List<Map<String, String>> rows = ROWSETS.get(type);
                for (int i = 0; rows != null && i < rows.size(); i++) {
                    Map<String, String> row = rows.get(i);
                    boolean fits = true;
                    for (Map.Entry<String, String> r : restrictions.entrySet()) {
                        // For example, a CUBE_NAME=Warehouse restriction rejects a Sales dimension
                        // row, while a CATALOG_NAME restriction lets it through because the row
                        // has no such column.
                        fits &= !row.containsKey(r.getKey()) || row.get(r.getKey()).equals(r.getValue());
                    }
                    if (fits) {
                        answer.append("<row>");
                        for (Map.Entry<String, String> cell : row.entrySet()) {
                            answer.append('<').append(cell.getKey()).append('>').append(cell.getValue()).append("</").append(cell.getKey()).append('>');
                        }
                        answer.append("</row>");
                    }
                }
                // The closing tags complete the envelope opened above, and the Content-Type header
                // declares the same UTF-8 encoding used for the bytes.
                byte[] bytes = answer.append("</root></return></DiscoverResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>").toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        // The URL embeds the bound port, so it is only usable while the server runs.
        url = "jdbc:xmla:Server=http://127.0.0.1:" + server.getAddress().getPort() + "/xmla";

        // Registered with empty user and password and with catalog FoodMart.
        String xml = "<DatasourceManager><ConnectionMap><Connection name=\"olap\" class=\"" + XMLADatabaseConnection.class.getName() + "\">"
                + "<XMLADatabaseAttr url=\"" + url + "\" user=\"\" password=\"\" catalog=\"FoodMart\"/>"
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
        return out.toString("UTF-8");
    }

    @AfterClass
    public static void stopTheXmlaServer() {
        server.stop(0);
    }

    @Test
    public void configuredConnectionListsCatalogsCubesMeasuresAndDimensions() throws Exception {
        XMLADatabaseConnection con = (XMLADatabaseConnection) DatasourceManager.getInstance().getConnection("olap");
        con.testConnection();
        assertArrayEquals(new String[]{"FoodMart"}, con.getAllCatalog());
        assertArrayEquals(new String[]{"Sales", "Warehouse"}, con.getAllCubes());
        assertArrayEquals(new String[]{"[Measures].[Unit Sales]"}, con.getAllMeasures("Sales"));
        // getAllDimensions returns three arrays: dimensions, hierarchies and levels. The Measures
        // dimension and the (All) level are not among them.
        String[][] dimensions = con.getAllDimensions("Sales");
        assertArrayEquals(new String[]{"[Store]"}, dimensions[0]);
        assertArrayEquals(new String[]{"[Store].[Geo]"}, dimensions[1]);
        assertArrayEquals(new String[]{"[Store].[Geo].[Country]"}, dimensions[2]);
    }

    @Test
    public void dimensionWhoseHierarchyHasItsNameGivesMembersDeepestLevelFirst() {
        // Built straight from the constructor with url, empty credentials and catalog FoodMart,
        // without DatasourceManager.
        XMLADatabaseConnection con = new XMLADatabaseConnection(url, "", "", "FoodMart", "");
        // Two arrays are expected, with the month-level member first and the year member second.
        // The month entry is its parent's unique name, a dot, then its own unique name.
        String[][] members = con.getAllDimensions("Warehouse");
        assertEquals(2, members.length);
        assertArrayEquals(new String[]{"[Time].[1997].[Time].[1997].[1]"}, members[0]);
        assertArrayEquals(new String[]{"[Time].[1997]"}, members[1]);
    }

    @Test
    public void blankNamesGiveNullAndFailuresGiveEmptyArrays() throws Exception {
        // With an empty catalog, listing cubes gives null; blank cube names, including a single
        // space, also give null.
        XMLADatabaseConnection con = new XMLADatabaseConnection(url, "", "", "", "");
        assertNull(con.getAllCubes());
        assertNull(con.getAllMeasures(" "));
        assertNull(con.getAllDimensions(""));
        con.setCatalog("FoodMart");
        // Once a catalog is set, a cube that matches no rows gives empty arrays, not null.
        assertEquals(0, con.getAllMeasures("NoSuchCube").length);
        assertEquals(0, con.getAllDimensions("NoSuchCube").length);

        // No context is registered at /none, so the server answers 404 and testConnection must
        // throw.
        con.setURL("jdbc:xmla:Server=http://127.0.0.1:" + server.getAddress().getPort() + "/none");
        try {
            con.testConnection();
            fail();
        } catch (Exception e) {
            // Even after that failure, getAllMeasures returns an empty array instead of throwing.
            assertEquals(0, con.getAllMeasures("Sales").length);
        }
    }
}
