/*
 * Sets every state of a tree node, turns it and a default node into a JSON array with
 * TTNode.toJSONArray, and checks the key that each state lands under.
 */
package com.fr.privilege.allocation;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TTNodeTest {

    @Test
    public void nodesBecomeTheTreeJSON() throws Exception {
        TTNode node = new TTNode();
        node.setId("1");
        node.setText("Sales");
        node.setPath("/reports/sales.cpt");
        node.setExpand(true);
        node.setHasChildren(false);
        node.setViewState(TTNode.SELECTED);
        node.setWriteState(TTNode.MIDDLE);
        node.setDsPrivilegeState(TTNode.SELECTED);
        node.setExcelSubmitState(TTNode.MIDDLE);
        // The second, untouched node shows which state a node has by default.
        JSONArray array = TTNode.toJSONArray(Arrays.asList(new TTNode[]{node, new TTNode()}));
        assertEquals(2, array.length());
        JSONObject jo = array.getJSONObject(0);
        assertEquals("Sales", jo.getString("text"));
        assertEquals("/reports/sales.cpt", jo.getString("path"));
        // The expand flag is written under "isexpand", not under a key matching the setter.
        assertEquals(true, jo.getBoolean("isexpand"));
        assertEquals(false, jo.getBoolean("hasChildren"));
        assertEquals(TTNode.SELECTED, jo.getInt("view"));
        assertEquals(TTNode.MIDDLE, jo.getInt("write"));
        assertEquals(TTNode.SELECTED, jo.getInt("ds"));
        assertEquals(TTNode.MIDDLE, jo.getInt("excelSubmit"));
        // A new node's design state is NONE.
        assertEquals(TTNode.NONE, array.getJSONObject(1).getInt("design"));
    }
}
