/*
 * Tests tree widgets built from per-layer dictionaries or from a recursion table data, using fake
 * requests from WidgetRequests as the combo box tests do. layeredTree makes a two-layer tree whose
 * second layer is computed for each first-layer node from that node's value. The tests check the
 * JSON nodes sent for a full load and for a typed-text filter, and that paging a filtered request
 * leaves a later unfiltered load complete. They also check that an ajax tree loads one layer per
 * request, and they run an XML round trip.
 */
package com.fr.form.ui;

import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.TableDataSource;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.FormulaDictionary;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TreeEditorTest {

    private final Map<String, String> params = new HashMap<String, String>();

    @Before
    public void registerNoPluginHandler() {
        WidgetRequests.registerNoPluginHandler();
    }

    private HttpServletRequest request() {
        return WidgetRequests.request(params);
    }

    /**
     * Two layers: A and B, and under each its value followed by "1", from a formula on $LAYER1.
     */
    private static TreeEditor layeredTree() {
        FormulaDictionary second = new FormulaDictionary();
        // $layer1 takes the value of the parent node in the first layer, so the node with value b
        // gets a single child b1.
        second.setProduceFormula("=$layer1 & \"1\"");
        TreeEditor tree = new TreeEditor();
        tree.setWidgetName("area");
        tree.setTreeNodeAttr(new TreeNodeAttr[]{
                new TreeNodeAttr(new CustomDictionary(new Object[]{"a", "b"}, new Object[]{"A", "B"})),
                new TreeNodeAttr(second)});
        return tree;
    }

    @Test
    public void treeIsBuiltLayerByLayer() throws Exception {
        JSONArray ja = layeredTree().createJSONData(WidgetRequests.session(), Calculator.createCalculator(), request());
        assertEquals(2, ja.length());
        assertEquals("B", ja.getJSONObject(1).get("text"));
        // Node ids are position paths, so "2-1" is the first child of the second root; similar
        // ignores the order of keys.
        assertTrue(new JSONObject("{\"checkstate\":0,\"id\":\"2-1\",\"isexpand\":true,\"leaf\":true,\"showcheck\":false,"
                + "\"text\":\"b1\",\"value\":\"b1\"}").similar(ja.getJSONObject(1).getJSONArray("children").get(0)));
    }

    @Test
    public void typedTextKeepsOnlyTheBranchesThatMatch() throws Exception {
        // Only the child b1 matches, so the branch b is kept for it and branch a is dropped.
        params.put("filter", "B1");
        JSONArray ja = layeredTree().createJSONData(WidgetRequests.session(), Calculator.createCalculator(), request());
        assertEquals(1, ja.length());
        assertEquals("b", ja.getJSONObject(0).get("value"));
        assertEquals("b1", ja.getJSONObject(0).getJSONArray("children").getJSONObject(0).get("value"));
    }

    @Test
    public void pagingOfATypedTextRequestDoesNotCutALaterFullLoad() throws Exception {
        TreeEditor tree = layeredTree();
        params.put("filter", "B1");
        params.put("startIndex", "0");
        // The paging parameters apply only to this filtered request; the unfiltered request below
        // still returns both roots.
        params.put("limitIndex", "1");
        tree.createJSONData(WidgetRequests.session(), Calculator.createCalculator(), request());
        params.clear();
        assertEquals(2, tree.createJSONData(WidgetRequests.session(), Calculator.createCalculator(), request()).length());
    }

    @Test
    public void ajaxTreeFromRecursionTableDataLoadsOneLayerAtATime() throws Exception {
        final EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("ID", String.class);
        td.addColumn("PID", String.class);
        td.addColumn("NAME", String.class);
        // A and D have an empty parent and so are roots, while B and C sit under A; the rows are
        // deliberately not in tree order.
        String[][] rows = {{"B", "A", "China"}, {"A", "", "Asia"}, {"D", "", "Europe"}, {"C", "A", "Japan"}};
        for (int i = 0; i < rows.length; i++) {
            td.addRow(new ArrayList(Arrays.asList(rows[i])));
        }
        Calculator c = Calculator.createCalculator();
        c.setAttribute(TableDataSource.class, new TableDataSource() {
            public TableData getTableData(String name) {
                return "org".equals(name) ? td : null;
            }
        });
        TreeEditor tree = new TreeEditor();
        tree.setAjax(true);
        // RecursionTableData reads "org" with ids in column 0 and parents in column 1; the
        // dictionary takes its model from column 0 and its view from column 2.
        tree.setDictionary(new TableDataDictionary(new RecursionTableData("org", 0, 1), 0, 2));
        SessionIDInfor session = WidgetRequests.session();

        // A request without an id loads only the roots: Asia has children and so is no leaf,
        // Europe has none, and ids 1 and 2 follow their order.
        JSONArray roots = tree.createJSONData(session, c, request());
        assertTrue(new JSONArray("[{\"leaf\":false,\"id\":\"1\",\"text\":\"Asia\",\"value\":\"A\"},"
                + "{\"leaf\":true,\"id\":\"2\",\"text\":\"Europe\",\"value\":\"D\"}]").similar(roots));

        // The client asks for the children of node 1, whose value is A; child ids extend the
        // parent id, so the first is "1-1", and China precedes Japan as in the table.
        params.put("id", "1");
        params.put("value", "A");
        JSONArray children = tree.createJSONData(session, c, request());
        assertEquals(2, children.length());
        assertEquals("1-1", children.getJSONObject(0).get("id"));
        assertEquals("Japan", children.getJSONObject(1).get("text"));
    }

    @Test
    public void xmlRoundTrip() throws Exception {
        TreeEditor tree = layeredTree();
        tree.setMultipleSelection(true);
        // These options are set so the round trip also shows they are written and read back.
        tree.setReturnFullPath(true);
        TreeEditor read = (TreeEditor) GeneralXMLTools.readXMLable(WidgetRequests.reader(WidgetRequests.toXML(tree)));
        assertEquals(tree, read);
        Dictionary second = read.getTreeNodeAttr()[1].getDictionary();
        // The second layer's formula text comes back unchanged.
        assertEquals("=$layer1 & \"1\"", ((FormulaDictionary) second).getProduceFormula());
    }
}
