/*
 * Models one tree node of a privilege table with an id, path, display text, expand and child
 * flags, and six integer permission states, and turns a list of such nodes into a JSON array. The
 * state fields are plain ints with no range check, and toJSONArray writes them out exactly as
 * stored, so callers must set each state before serialising. Getters and setters only copy values,
 * and the static converter reads the fields directly.
 */
package com.fr.privilege.allocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * 表示一个组的结点
 */
public class TTNode {
    /**
     * Named state values that callers may store in the six state fields; the setters do not
     * enforce them, so any int is accepted and passed on.
     */
    public static final int NONE = 0;
    public static final int SELECTED = 1;
    public static final int MIDDLE = 2;

    private String id;
    private String path;
    private String text;
    private boolean hasChildren;
    private boolean isExpand;
    private int viewState;
    private int writeState;
    private int designState;
    private int formState;
    private int excelSubmitState;
    private int dsPrivilegeState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Named without a get or is prefix, so bean-style tools that look for isHasChildren or
     * getHasChildren will not find this flag.
     */
    public boolean hasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        this.viewState = state;
    }

    public int getWriteState() {
        return writeState;
    }

    public void setWriteState(int state) {
        this.writeState = state;
    }

    public int getDesignState() {
        return designState;
    }

    public void setDesignState(int state) {
        this.designState = state;
    }

    public int getFormState() {
        return formState;
    }

    public void setFormState(int state) {
        this.formState = state;
    }

    public int getExcelSubmitState() {
        return excelSubmitState;
    }

    public void setExcelSubmitState(int state) {
        this.excelSubmitState = state;
    }

    public int getDsPrivilegeState() {
        return dsPrivilegeState;
    }

    public void setDsPrivilegeState(int dsPrivilegeState) {
        this.dsPrivilegeState = dsPrivilegeState;
    }

    /**
     * Every element must be a TTNode or the cast below throws ClassCastException, and an empty
     * list gives an empty array. The JSON keys differ from the field names: isExpand becomes
     * "isexpand", and the states become "view", "write", "design", "form", "excelSubmit" and "ds".
     * For example, a node with viewState 1 and writeState 0 yields "view":1 and "write":0.
     */
    public static JSONArray toJSONArray(List tableTreeNodeList) throws JSONException {
        JSONArray ja = new JSONArray();
        Iterator it = tableTreeNodeList.iterator();
        while (it.hasNext()) {
            TTNode node = (TTNode) it.next();
            JSONObject jo = new JSONObject();
            // org.json drops a key whose value is null, so a null id, text or path leaves that key
            // out of the object entirely rather than writing null.
            jo.put("id", node.id);
            jo.put("text", node.text);
            jo.put("path", node.path);
            jo.put("isexpand", node.isExpand);
            jo.put("hasChildren", node.hasChildren);
            jo.put("view", node.viewState);
            jo.put("write", node.writeState);
            jo.put("design", node.designState);
            jo.put("form", node.formState);
            jo.put("excelSubmit", node.excelSubmitState);
            jo.put("ds", node.dsPrivilegeState);
            ja.put(jo);
        }
        return ja;
    }
}
