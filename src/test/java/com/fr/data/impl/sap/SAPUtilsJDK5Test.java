/*
 * Runs SAPUtilsJDK5 calls through connections from DatasourceManager against a JCo repository
 * whose function templates are built here. setUp registers the repository and one handler for host
 * "localhost", plus two connections: "erp" at that host and "down" at a host with no registered
 * system. The handler dispatches on function name to a KNA1 reader, a fixed extract line, a
 * wildcard function search, or orders for anything else, here Z_ORDERS. Tests check the rows the
 * utilities build and, through lastOptions, what they sent.
 */
package com.fr.data.impl.sap;

import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLTools;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * SAP functions run through a connection of the data source settings, on a JCo stand-in whose
 * system at "localhost" is the handler below.
 */
public class SAPUtilsJDK5Test {

    /**
     * Every KNA1 row lists its values in the order of KNA1_FIELDS, which the indexOf lookups in
     * readTable rely on.
     */
    private static final String[] KNA1_FIELDS = {"KUNNR", "NAME1", "LAND1"};
    private static final String[][] KNA1 = {{"0001", "Alpha", "DE"}, {"0002", "Beta", "FR"}, {"0003", "Gamma", "DE"}};

    /**
     * The OPTIONS rows that the last RFC_READ_TABLE call sent.
     */
    private static List<String> lastOptions = new ArrayList<String>();

    @BeforeClass
    public static void startTheSystem() throws Exception {
        JCoRepository repository = JCo.createCustomRepository("ERP");
        // RFC_READ_TABLE takes table name, row count and delimiter as imports; its OPTIONS, FIELDS
        // and DATA tables each have one character column.
        repository.addFunctionTemplateToCache(JCo.createFunctionTemplate("RFC_READ_TABLE",
                list("QUERY_TABLE", JCoMetaData.TYPE_CHAR, "ROWCOUNT", JCoMetaData.TYPE_INT, "DELIMITER", JCoMetaData.TYPE_CHAR),
                null, tables("OPTIONS", "TEXT", "FIELDS", "FIELDNAME", "DATA", "WA")));
        // EXTRACT_TABLE_DATA has only tables, and the handler ignores what they hold on input.
        repository.addFunctionTemplateToCache(JCo.createFunctionTemplate("EXTRACT_TABLE_DATA", null, null,
                tables("FROMCLAUSE", "TEXT", "FIELDS", "TEXT", "WHERECLAUSE", "TEXT", "DATA", "WA")));
        JCoListMetaData functions = list("FUNCNAME", JCoMetaData.TYPE_CHAR, "GROUPNAME", JCoMetaData.TYPE_CHAR,
                "APPL", JCoMetaData.TYPE_CHAR, "STEXT", JCoMetaData.TYPE_CHAR);
        // RFC_FUNCTION_SEARCH returns matches in FUNCTIONS with name, group, application and short
        // text columns.
        JCoListMetaData searchTables = JCo.createListMetaData("SEARCH_TABLES");
        searchTables.add("FUNCTIONS", JCoMetaData.TYPE_TABLE, functions, null);
        repository.addFunctionTemplateToCache(JCo.createFunctionTemplate("RFC_FUNCTION_SEARCH",
                list("FUNCNAME", JCoMetaData.TYPE_CHAR), null, searchTables));

        JCoListMetaData ret = list("TYPE", JCoMetaData.TYPE_CHAR, "MESSAGE", JCoMetaData.TYPE_CHAR);
        JCoListMetaData exports = list("TOTAL", JCoMetaData.TYPE_INT);
        // RETURN is a structure export with TYPE and MESSAGE, next to the integer export TOTAL.
        exports.add("RETURN", JCoMetaData.TYPE_STRUCTURE, ret, null);
        JCoListMetaData orderTables = JCo.createListMetaData("ORDER_TABLES");
        orderTables.add("ITEMS", JCoMetaData.TYPE_TABLE, list("MATNR", JCoMetaData.TYPE_CHAR, "QTY", JCoMetaData.TYPE_INT), null);
        orderTables.add("ORDERS", JCoMetaData.TYPE_TABLE, list("VBELN", JCoMetaData.TYPE_CHAR, "MATNR", JCoMetaData.TYPE_CHAR), null);
        // Z_ORDERS imports CUSTOMER and MAXROWS, exports TOTAL and RETURN, and has the tables
        // ITEMS and ORDERS; the input and output tests expect names in this order.
        repository.addFunctionTemplateToCache(JCo.createFunctionTemplate("Z_ORDERS",
                list("CUSTOMER", JCoMetaData.TYPE_CHAR, "MAXROWS", JCoMetaData.TYPE_INT), exports, orderTables));

        // Only "localhost" is registered, so the "down" connection, at another host, finds no
        // partner.
        JCoDestinationManager.registerSystem("localhost", repository, new JCoServerFunctionHandler() {
            public void handleRequest(JCoFunction function) {
                if ("RFC_READ_TABLE".equals(function.getName())) {
                    readTable(function.getImportParameterList(), function.getTableParameterList());
                } else if ("EXTRACT_TABLE_DATA".equals(function.getName())) {
                    JCoTable data = function.getTableParameterList().getTable("DATA");
                    data.appendRow();
                    data.setValue("WA", "|0001 | Alpha");
                } else if ("RFC_FUNCTION_SEARCH".equals(function.getName())) {
                    String pattern = function.getImportParameterList().getValue("FUNCNAME").toString();
                    JCoTable found = function.getTableParameterList().getTable("FUNCTIONS");
                    String[] names = {"BAPI_USER_GET_DETAIL", "Z_ORDERS"};
                    for (int i = 0; i < names.length; i++) {
                        // "*" becomes ".*" and matches() needs the whole name to fit, so a pattern
                        // such as *BAPI_USER* fits BAPI_USER_GET_DETAIL but not Z_ORDERS.
                        if (names[i].matches(pattern.replace("*", ".*"))) {
                            found.appendRow();
                            found.setValue("FUNCNAME", names[i]);
                            found.setValue("GROUPNAME", "SU_USER");
                            found.setValue("APPL", "S");
                            found.setValue("STEXT", "Read user");
                        }
                    }
                } else {
                    orders(function);
                }
            }
        });
        // Both connections share system number, client, user and password; only the host differs.
        String xml = "<DatasourceManager><ConnectionMap><Connection name=\"erp\" class=\"" + SAPDatabaseConnection.class.getName() + "\">"
                + "<SAPDatabaseAttr host=\"localhost\" systemNumber=\"00\" client=\"800\" user=\"rfc\" password=\"secret\"/>"
                + "</Connection><Connection name=\"down\" class=\"" + SAPDatabaseConnection.class.getName() + "\">"
                + "<SAPDatabaseAttr host=\"localhost.localdomain\" systemNumber=\"00\" client=\"800\" user=\"rfc\" password=\"secret\"/>"
                + "</Connection></ConnectionMap></DatasourceManager>";
        XMLTools.readInputStreamXML(DatasourceManager.getInstance(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /**
     * Arguments alternate a name and an Integer type constant; each pair becomes one field with no
     * nested metadata.
     */
    private static JCoListMetaData list(Object... nameTypePairs) {
        JCoListMetaData meta = JCo.createListMetaData("LIST");
        for (int i = 0; i < nameTypePairs.length; i += 2) {
            meta.add((String) nameTypePairs[i], ((Integer) nameTypePairs[i + 1]).intValue(), null, null);
        }
        return meta;
    }

    /**
     * Arguments alternate a table name and a column name; each table gets that single CHAR column.
     */
    private static JCoListMetaData tables(String... tableAndColumn) {
        JCoListMetaData meta = JCo.createListMetaData("TABLES");
        for (int i = 0; i < tableAndColumn.length; i += 2) {
            meta.add(tableAndColumn[i], JCoMetaData.TYPE_TABLE, list(tableAndColumn[i + 1], JCoMetaData.TYPE_CHAR), null);
        }
        return meta;
    }

    /**
     * RFC_READ_TABLE on KNA1: OPTIONS "FIELD = 'VALUE'" filter the rows; FIELDS, filled with every
     * column when empty, choose the columns of each DATA line.
     */
    private static void readTable(JCoParameterList input, JCoParameterList tables) {
        JCoTable options = tables.getTable("OPTIONS");
        JCoTable fields = tables.getTable("FIELDS");
        JCoTable data = tables.getTable("DATA");
        // lastOptions is refilled on every call, so it holds only the latest call's options.
        lastOptions.clear();
        for (int i = 0; i < options.getNumRows(); i++) {
            options.setRow(i);
            lastOptions.add(options.getString(0));
        }
        // When the caller sends no FIELDS, all KNA1 columns are filled in and go back to the
        // caller.
        if (fields.getNumRows() == 0) {
            for (int i = 0; i < KNA1_FIELDS.length; i++) {
                fields.appendRow();
                fields.setValue("FIELDNAME", KNA1_FIELDS[i]);
            }
        }
        String delimiter = input.getValue("DELIMITER").toString();
        for (int r = 0; r < KNA1.length; r++) {
            boolean match = true;
            for (int o = 0; o < lastOptions.size(); o++) {
                // Each option must read FIELD = 'VALUE' with a KNA1 column as FIELD, because the
                // index lookup has no fallback. A row is kept only if every option matches, and
                // with no options every row is kept.
                String[] condition = lastOptions.get(o).split(" = ");
                String value = KNA1[r][Arrays.asList(KNA1_FIELDS).indexOf(condition[0])];
                match &= condition[1].equals("'" + value + "'");
            }
            if (match) {
                StringBuilder line = new StringBuilder();
                for (int f = 0; f < fields.getNumRows(); f++) {
                    fields.setRow(f);
                    // Each value gets a trailing space, and from the second field on the delimiter
                    // comes first. With delimiter "|" and fields KUNNR, NAME1, row 0 gives "0001
                    // |Alpha ", which the test expects back as {"0001","Alpha"}.
                    line.append(f > 0 ? delimiter : "").append(KNA1[r][Arrays.asList(KNA1_FIELDS).indexOf(fields.getString(0))]).append(' ');
                }
                data.appendRow();
                data.setValue("WA", line.toString());
            }
        }
    }

    /**
     * Z_ORDERS: one order per item, numbered after the customer; TOTAL counts them.
     */
    private static void orders(JCoFunction function) {
        String customer = function.getImportParameterList().getValue("CUSTOMER").toString();
        JCoTable items = function.getTableParameterList().getTable("ITEMS");
        JCoTable orders = function.getTableParameterList().getTable("ORDERS");
        // For customer C7 and items M1, M2, the orders are C7-1/M1 and C7-2/M2, and TOTAL is 2.
        for (int i = 0; i < items.getNumRows(); i++) {
            items.setRow(i);
            orders.appendRow();
            orders.setValue("VBELN", customer + "-" + (i + 1));
            orders.setValue("MATNR", items.getValue("MATNR"));
        }
        function.getExportParameterList().setValue("TOTAL", items.getNumRows());
        // Only TYPE is set, so MESSAGE stays empty, as the RETURN row in the data test expects.
        function.getExportParameterList().getStructure("RETURN").setValue("TYPE", "S");
    }

    @Test
    public void transparentTableIsReadThroughTheConfiguredConnection() throws Exception {
        List data = new ArrayList();
        // The option LAND1 = 'DE' keeps rows 0001 and 0003, and only KUNNR and NAME1 are
        // requested.
        SAPUtilsJDK5.getTransparentTable("erp", "KNA1", new String[]{"LAND1 = 'DE'"}, new String[]{"KUNNR", "NAME1"}, data);
        assertEquals(Arrays.asList("LAND1 = 'DE'"), lastOptions);
        assertEquals(2, data.size());
        assertArrayEquals(new String[]{"0001", "Alpha"}, (String[]) data.get(0));
        assertArrayEquals(new String[]{"0003", "Gamma"}, (String[]) data.get(1));

        // The expected names are the full KNA1 column list, in the order the handler fills FIELDS.
        assertArrayEquals(KNA1_FIELDS, SAPUtilsJDK5.getTransparentTableColumnNames("erp", "KNA1"));
    }

    @Test
    public void extractedLinesLoseTheirFirstCharacter() throws Exception {
        List data = new ArrayList();
        // The handler always answers "|0001 | Alpha"; the expected values are that line without
        // its first character, split at '|' and trimmed.
        SAPUtilsJDK5.extractTableData("erp", new String[]{"KUNNR"}, new String[]{"KNA1"}, null, data);
        assertEquals(1, data.size());
        assertArrayEquals(new String[]{"0001", "Alpha"}, (String[]) data.get(0));
    }

    @Test
    public void functionSearchSendsAnUpperCaseWildcardPattern() {
        // Surrounding spaces and lower case in the search text must not prevent a match; exactly
        // one function is expected.
        SAPFunction[] found = SAPUtilsJDK5.searchFunction(" bapi_user ", "erp");
        assertEquals(1, found.length);
        // Matches are numbered as strings starting from "1".
        assertEquals("1", found[0].getNO());
        assertEquals("BAPI_USER_GET_DETAIL", found[0].getName());
        assertEquals("SU_USER", found[0].getGroup());
        assertEquals("Read user", found[0].getDescription());
    }

    @Test
    public void inputsListTableParametersFirstThenImportFields() {
        SAPInput[] inputs = SAPUtilsJDK5.getBapiInput("erp", "Z_ORDERS");
        // Tables come first, then imports. Numbers start at "1" while the paired parameter names
        // start at saparam0. Tables are typed JSONString, CHAR fields String and INT fields
        // Integer.
        assertEquals(4, inputs.length);
        String[] expected = {"ITEMS", "ORDERS", "CUSTOMER", "MAXROWS"};
        String[] dataTypes = {"JSONString", "JSONString", "String", "Integer"};
        for (int i = 0; i < inputs.length; i++) {
            assertEquals(String.valueOf(i + 1), inputs[i].getNo());
            assertEquals(expected[i], inputs[i].getParaName());
            assertEquals("saparam" + i, inputs[i].getCorresPara());
            assertEquals(dataTypes[i], inputs[i].getDataType());
        }
        assertArrayEquals(new String[]{"ITEMS", "ORDERS"}, SAPUtilsJDK5.getBapiTablesNameByCon("erp", "Z_ORDERS"));
        assertArrayEquals(new String[]{"TOTAL", "RETURN"}, SAPUtilsJDK5.getBapiExportParasNameByCon("erp", "Z_ORDERS"));
    }

    @Test
    public void outputsOfAStructureExportOrOfATable() throws Exception {
        // RETURN is a structure, so both of its fields are listed; TOTAL is a plain export and
        // yields one output under its own name.
        SAPOutput[] ret = SAPUtilsJDK5.getBapiOutput("erp", "Z_ORDERS", "RETURN");
        assertEquals(2, ret.length);
        assertEquals("MESSAGE", ret[1].getColName());
        assertEquals("String", ret[1].getDataType());

        SAPOutput[] total = SAPUtilsJDK5.getBapiOutput("erp", "Z_ORDERS", "TOTAL");
        assertEquals(1, total.length);
        assertEquals("TOTAL", total[0].getColName());
        assertEquals("Integer", total[0].getDataType());

        SAPOutput[] orders = SAPUtilsJDK5.getBapiOutput("erp", "Z_ORDERS", "ORDERS");
        assertEquals(2, orders.length);
        assertEquals("2", orders[1].getNo());
        assertEquals("MATNR", orders[1].getColName());
        // A null output name gives null.
        assertNull(SAPUtilsJDK5.getBapiOutput("erp", "Z_ORDERS", null));
    }

    @Test
    public void bapiDataComesFromTheChosenTableStructureOrExport() throws Exception {
        Map input = new HashMap();
        input.put("CUSTOMER", "C7");
        // The ITEMS input is a JSON object whose data array holds one object per row, keyed by
        // column name.
        input.put("ITEMS", "{\"data\":[{\"MATNR\":\"M1\",\"QTY\":\"2\"},{\"MATNR\":\"M2\",\"QTY\":\"5\"}]}");

        List rows = new ArrayList();
        // Rows come from the ORDERS table in the order the handler appended them, so row 1 is the
        // order for the second item.
        SAPUtilsJDK5.getBapiTableData4DifferentJDK("erp", "Z_ORDERS", input, "ORDERS", new String[]{"VBELN", "MATNR"}, null, rows);
        assertEquals(2, rows.size());
        assertArrayEquals(new Object[]{"C7-2", "M2"}, (Object[]) rows.get(1));

        rows.clear();
        SAPUtilsJDK5.getBapiTableData4DifferentJDK("erp", "Z_ORDERS", input, "RETURN", new String[]{"MESSAGE", "TYPE"}, null, rows);
        // The RETURN structure gives one row with the columns in the requested order: MESSAGE
        // empty, TYPE "S".
        assertArrayEquals(new Object[]{"", "S"}, (Object[]) rows.get(0));

        rows.clear();
        // The TOTAL export with no column list gives one row holding its value, the item count 2.
        SAPUtilsJDK5.getBapiTableData4DifferentJDK("erp", "Z_ORDERS", input, "TOTAL", null, null, rows);
        assertArrayEquals(new Object[]{Integer.valueOf(2)}, (Object[]) rows.get(0));
    }

    @Test
    public void columnNamesOfATableOrOfAStructureExport() {
        // Names and types come from the template, and CHAR columns are typed String.
        SAPOutput[] orders = SAPUtilsJDK5.getBapiTablesColumnNames("erp", "Z_ORDERS", null, "ORDERS");
        assertEquals(2, orders.length);
        assertEquals("VBELN", orders[0].getColName());
        assertEquals("String", orders[1].getDataType());

        SAPOutput[] ret = SAPUtilsJDK5.getBapiTablesColumnNames("erp", "Z_ORDERS", null, "RETURN");
        assertEquals(2, ret.length);
        assertEquals("2", ret[1].getNo());
        assertEquals("MESSAGE", ret[1].getColName());
    }

    @Test
    public void connectionTestFailsWhenNoSystemAnswers() throws Exception {
        // "erp" reaches the registered system, so this call must not throw.
        DatasourceManager.getInstance().getConnection("erp").testConnection();
        try {
            DatasourceManager.getInstance().getConnection("down").testConnection();
            fail();
        } catch (Exception e) {
            // The failure message names the host that could not be reached.
            assertEquals("Partner localhost.localdomain not reached", e.getMessage());
        }
        // When the connection reaches no system, the utility returns null instead of throwing.
        assertNull(SAPUtilsJDK5.getBapiInput("down", "Z_ORDERS"));
    }
}
