package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of a tree widget as the web client gets it. Node ids give the place in the tree: "1-2"
 * is the second child of the first root.
 */
public class JQNode {

    private String id;
    private String value;
    private String text;
    private boolean hasChildren;

    public JQNode(String id, String value, String text, boolean hasChildren) {
        this.id = id;
        this.value = value;
        this.text = text;
        this.hasChildren = hasChildren;
    }

    /**
     * The node as {"id", "value", "text", "leaf"}.
     */
    public JSONObject toJSONObject() throws JSONException {
        // "leaf" is the inverse of hasChildren.
        return new JSONObject().put("id", id).put("value", value).put("text", text).put("leaf", !hasChildren);
    }

    /**
     * The nodes of one layer, each as {@link #toJSONObject}.
     */
    public static JSONArray toJSONArray(List nodeList) throws JSONException {
        JSONArray ja = new JSONArray();
        // Every entry must be a JQNode; any other type fails with ClassCastException.
        for (int i = 0; i < nodeList.size(); i++) {
            ja.put(((JQNode) nodeList.get(i)).toJSONObject());
        }
        return ja;
    }

    /**
     * A dictionary entry under a parent, to tell repeated entries apart from the same entry
     * under another parent.
     */
    public static class Node {
        private String parentId;
        private Dictionary.MV mv;

        public Node(String parentId, Dictionary.MV mv) {
            this.parentId = parentId;
            this.mv = mv;
        }

        public boolean equals(Object obj) {
            // The same entry under another parent is a different node; both parent id and entry
            // must match.
            return obj instanceof Node
                    && ComparatorUtils.equals(parentId, ((Node) obj).parentId)
                    && ComparatorUtils.equals(mv, ((Node) obj).mv);
        }

        public int hashCode() {
            // Agrees with equals: 31 times the parent id's hash plus the entry's hash, null
            // counting as 0. A parent hash of 2 and an entry hash of 5 give 67.
            return (parentId == null ? 0 : parentId.hashCode()) * 31 + (mv == null ? 0 : mv.hashCode());
        }
    }

    /**
     * A node of a whole tree sent at once: it knows its parent and whether it is open, and may
     * show a check box for multiple selection.
     */
    public static class QNode {
        private String id;
        private String parentId;
        private String value;
        private String text;
        private boolean showCheck;
        private int checkState;
        private boolean expand;
        private boolean hasChildren;

        /**
         * @param showCheck  whether the node has a check box (multiple selection)
         * @param checkState 0 for not checked
         */
        public QNode(String id, String parentId, String value, String text, boolean showCheck, int checkState,
                     boolean expand, boolean hasChildren) {
            this.id = id;
            this.parentId = parentId;
            this.value = value;
            this.text = text;
            this.showCheck = showCheck;
            this.checkState = checkState;
            this.expand = expand;
            this.hasChildren = hasChildren;
        }

        public String getParentID() {
            return parentId;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        /**
         * The nodes as a tree, every node with its children; see {@link #createTreeNode(List, boolean)}.
         */
        public static JSONArray createTreeNode(List nodeList) throws JSONException {
            return createTreeNode(nodeList, false);
        }

        /**
         * The nodes as a tree: the roots (nodes whose parent is none of the nodes) in list order,
         * each {"id", "value", "text", "showcheck", "checkstate", "isexpand", "leaf"} with its
         * children, in list order, under "children". With async, only an open node's children are
         * given; the others are asked for when opened.
         */
        public static JSONArray createTreeNode(List nodeList, boolean async) throws JSONException {
            // All ids are collected first, so a child listed before its parent is still placed
            // under it.
            Set ids = new HashSet();
            Map children = new HashMap();
            for (int i = 0; i < nodeList.size(); i++) {
                ids.add(((QNode) nodeList.get(i)).id);
            }
            List roots = new ArrayList();
            for (int i = 0; i < nodeList.size(); i++) {
                QNode node = (QNode) nodeList.get(i);
                // A node whose parent is null or not among the nodes becomes a root. A node that
                // is its own parent, or nodes that are each other's ancestors, never reach a root
                // and are left out of the result.
                if (node.parentId != null && ids.contains(node.parentId)) {
                    // Children are kept in list order under each parent id.
                    List list = (List) children.get(node.parentId);
                    if (list == null) {
                        list = new ArrayList();
                        children.put(node.parentId, list);
                    }
                    list.add(node);
                } else {
                    roots.add(node);
                }
            }
            return toJSONArray(roots, children, async);
        }

        private static JSONArray toJSONArray(List nodes, Map children, boolean async) throws JSONException {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < nodes.size(); i++) {
                QNode node = (QNode) nodes.get(i);
                JSONObject jo = new JSONObject().put("id", node.id).put("value", node.value).put("text", node.text)
                        .put("showcheck", node.showCheck).put("checkstate", node.checkState)
                        .put("isexpand", node.expand).put("leaf", !node.hasChildren);
                // Children are found by id, so two nodes that share an id both get the same
                // children.
                List list = (List) children.get(node.id);
                // With async, a closed node's children are left out, but "leaf" still tells the
                // client that it has some to ask for.
                if (list != null && (!async || node.expand)) {
                    jo.put("children", toJSONArray(list, children, async));
                }
                ja.put(jo);
            }
            return ja;
        }
    }
}
