/*
 * Builds the tree widget's client configuration and node data, taking nodes either from one
 * dictionary per layer (treeNodeAttr) or from a single recursive table dictionary (dictionary),
 * with the per-layer form checked first. createJSONData picks the route per request: a "filter"
 * parameter gives a filtered whole tree, ajax mode returns only the children of one requested
 * node, and otherwise the whole tree is built at once. Dictionaries are evaluated through
 * Calculator name spaces that hold the request dependences and the values of ancestor layers, and
 * the session attribute "layerMap" carries those ancestor values between requests. Shared mutable
 * state includes the paging fields start, limit and count, the cached data model with the
 * dependenceMap that decides when to rebuild it, and joData, which createValueResult fills and
 * createJSONConfig consumes once.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeAttr;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.form.data.DataBinding;
import com.fr.form.data.FilterTreeComboData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.script.TreeLayerNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Tree编辑器.
 */
public class TreeEditor extends CustomWriteAbleRepeatEditor implements DataControl {

    /**
     * Holds the selection, leaf-only, full-path and ajax flags that the accessors below read and
     * write; setTreeAttr or readXML replaces it as a whole.
     */
    protected TreeAttr treeAttr = new TreeAttr(false); // 树属性

    /**
     * Element i's dictionary supplies the nodes of tree layer i; when non-null it wins over
     * dictionary in every data path and in getNodeOrDict.
     */
    protected TreeNodeAttr[] treeNodeAttr;

    /**
     * Collects the TreeNodeAttr elements met in readXML, so each new element rebuilds treeNodeAttr
     * with all earlier layers kept in document order.
     */
    private List treeNodeList = new ArrayList();

    private boolean isAutoBuild = false;

    private TableData tableData;

    private TableDataDictionary dictionary;

    /**
     * Last node source assigned, either a TreeNodeAttr[] or a TableDataDictionary; getNodeOrDict
     * returns it only when both treeNodeAttr and dictionary are null.
     */
    private Object nodeOrDict;

    /**
     * Dependence values last seen in ajax requests for the auto-built tree; shouldRefreshDataModel
     * compares each new request against it to decide whether cacheDataModel must be rebuilt.
     */
    private Map dependenceMap = new HashMap();

    private WidgetValue widgetValue;

    protected static final String EVENT_NODE_ADD = "nodeadd";

    public String getXType() {
        return "tree";
    }

    public String[] supportedEvents() {
        return new String[]{
            // 控件初始化后的事件
            "afterinit",
            // 添加表格的click点击事件
            "click",
            // 添加添加结点的事件
            EVENT_NODE_ADD
        };
    }

    public boolean isEditor() {
        return false;
    }

    public boolean hasDataOnInit() {
        return true;
    }

    /**
     * 获取树属性
     *
     * @return 树属性
     */
    public TreeAttr getTreeAttr() {
        return treeAttr;
    }

    /**
     * 设置树属性
     *
     * @param treeAttr 树属性
     */
    public void setTreeAttr(TreeAttr treeAttr) {
        this.treeAttr = treeAttr;
    }

    /**
     * 获取树节点属性
     *
     * @return 树节点属性
     */
    public TreeNodeAttr[] getTreeNodeAttr() {
        return treeNodeAttr;
    }

    /**
     * 设置树节点属性
     *
     * @param treeNodeAttr 树节点属性
     */
    public void setTreeNodeAttr(TreeNodeAttr[] treeNodeAttr) {
        this.treeNodeAttr = treeNodeAttr;
    }

    /**
     * 是否多选
     *
     * @return 是则返回true，否则返回false
     */
    public boolean isMultipleSelection() {
        return treeAttr.isMultipleSelection();
    }

    /**
     * 设置是否多选
     *
     * @param multipleSelection 是则为true，否则为false
     */
    public void setMultipleSelection(boolean multipleSelection) {
        treeAttr.setMultipleSelection(multipleSelection);
    }

    /**
     * 是否只能选择叶子节点
     *
     * @return 是否只能选择叶子节点
     */
    public boolean isSelectLeafOnly() {
        return treeAttr.isSelectLeafOnly();
    }

    /**
     * 是否返回全路径
     *
     * @return 是否返回全路径
     */
    public boolean isReturnFullPath() {
        return treeAttr.isReturnFullPath();
    }

    /**
     * 设置是否只能选择叶子节点
     *
     * @param selectLeafOnly 是否只能选择叶子节点
     */
    public void setSelectLeafOnly(boolean selectLeafOnly) {
        treeAttr.setSelectLeafOnly(selectLeafOnly);
    }

    /**
     * 设置是否返回全路径
     *
     * @param returnFullPath 是否返回全路径
     */
    public void setReturnFullPath(boolean returnFullPath) {
        treeAttr.setReturnFullPath(returnFullPath);
    }

    /**
     * 是否异步加载
     *
     * @return 是否异步加载
     */
    public boolean isAjax() {
        return treeAttr.isAjax();
    }

    /**
     * 设置是否异步加载
     *
     * @param use 是否异步加载
     */
    public void setAjax(boolean use) {
        treeAttr.setAjax(use);
    }

    /**
     * 依赖
     *
     * @return 依赖
     */
    public String[] dependence(CalculatorProvider ca) {
        // Gathers dependence names from each layer dictionary and then from the auto-build
        // dictionary; ArrayUtils.addAll puts each new batch in front, so later layers come first,
        // and duplicate names are kept; with no sources the result is an empty array.
        String[] depArray = new String[0];
        if (treeNodeAttr != null) {
            int count = treeNodeAttr.length;
            for (int i = 0; i < count; i++) {
                Dictionary mvList = treeNodeAttr[i].getDictionary();
                if (mvList != null) {
                    depArray = (String[]) ArrayUtils.addAll(mvList.dependence(ca), depArray);
                }
            }
        }
        if (dictionary != null) {
            return (String[]) ArrayUtils.addAll(dictionary.dependence(ca), depArray);
        }
        return depArray;
    }

    public Map getDependenceMap() {
        return dependenceMap;
    }

    public void setDependenceMap(Map dependenceMap) {
        this.dependenceMap = dependenceMap;
    }

    /**
     * 树Editor对应二维数组数据
     *
     * @return 树的二维数组
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest req) throws Exception {
        // A non-empty "filter" parameter wins over ajax mode; generatedFilterTreeData reads start
        // and limit from the request itself, so the reset below applies only to unfiltered loads.
        if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "filter"))) {
            return JQNode.QNode.createTreeNode(generatedFilterTreeData(sessionIDInfor, c, req));
        }
        // The traversals treat a zero limit as "no limit", so zeroing here clears any paging left
        // on this instance by an earlier filtered request.
        this.start = 0;
        this.limit = 0;
        this.count = 0;
        if (getTreeAttr().isAjax()) {
            return loadAjaxTreeData(sessionIDInfor, c, req);
        }
        return loadDirectTreeData(sessionIDInfor, c, req);
    }

    public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache) {
        // widgetValue is created on demand so a widget without a configured default still yields a
        // result object.
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }

        Object result = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(),
                isMultipleSelection(), isRemoveRepeat()), widgetCalculator, attrSourceCache);

        try {
            // Besides returning joData, this stores it in the field; createJSONConfig later copies
            // it under "controlAttr" and clears it, so this must run before createJSONConfig for
            // the default value to reach the client.
            JSONObject jo = createJSONDataByDefaultValue(result, widgetCalculator);
            if (widgetName != null) {
                // The result is stored only for a named widget, under the upper-cased name;
                // failures in building it are logged, not rethrown.
                widgetResult.put(widgetName.toUpperCase(), jo);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 动态多级下拉树Tree的配置信息
     *
     * @return 动态多级下拉树Tree的配置信息
     */
    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);

        jo.put("render", true);

        try {
            jo.put("autoMode", true);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        jo.put("mode", "remote");

        // 异步加载配置
        jo.put("async", treeAttr.isAjax());
        // 多选
        jo.put("mutiSelection", treeAttr.isMultipleSelection());
        //分隔符
        jo.put("delimiter", getDelimiter());
        // 是否选择叶子节点
        jo.put("selectLeafOnly", treeAttr.isSelectLeafOnly());
        // 是否返回全路径
        jo.put("returnFullPath", treeAttr.isReturnFullPath());

        // The "dependence" key is added only when at least one name exists, so a tree without
        // parameter dependences sends no such key.
        String[] dependence = dependence(c);
        if (!ArrayUtils.isEmpty(dependence)) {
            jo.put("dependence", dependence);
        }
        if (joData != null) {
            jo.put("controlAttr", joData);
            // Cleared after use so a later config call does not resend the same default-value
            // data.
            joData = null;
        }
        return jo;
    }

    /**
     * ";" separates selected values in multi-selection and "," otherwise; TreeDataBuilder uses the
     * same delimiter to split a string default value into paths.
     */
    private String getDelimiter() {
        //多选下拉分隔符
        return treeAttr.isMultipleSelection() ? ";" : ",";
    }

    private JSONObject joData;

    private JSONObject createJSONDataByDefaultValue(Object defaultValue, Calculator c) throws Exception {
        joData = new JSONObject();
        // 用用户输入的WidgetValue缺省值代替从数据集中取的值
        joData.put("value", defaultValue == null ? "" : defaultValue);

        // 没有缺省值时不生成树数据
        if (defaultValue == null || defaultValue.toString().length() == 0) {
            return joData;
        }

        // Uses a fresh layer map and an empty filter; the default is passed down only in ajax mode
        // so that only the branches on its path expand, while a null default leaves every node
        // expandable.
        List nodeList = generatedDirectTreeData(new HashMap(), c, "", getTreeAttr().isAjax() ? defaultValue : null);

        joData.put("data", JQNode.QNode.createTreeNode(nodeList, isAjax()));
        String[] dep = (String[]) ArrayUtils.addAll(widgetValue.dependence(c), dependence(c));

        if (dep.length > 0) {
            JSONObject depJSON = new JSONObject();
            // Each dependence name is evaluated as the parameter "$name" in the current calculator
            // and sent under its upper-cased name, giving the client the values the data was built
            // with.
            for (int i = 0; i < dep.length; i++) {
                depJSON.put(dep[i].toUpperCase(), c.evalValue("$" + dep[i]));
            }
            joData.put("dependence", depJSON);
        }
        return joData;
    }

    private JSONArray loadAjaxTreeData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest req) throws Exception {
        // 从request中获取请求的上一层节点的id和value.
        String id = WebUtils.getHTTPRequestParameter(req, "id");

        String value = WebUtils.getHTTPRequestParameter(req, "value");

        int treeLayer = 0;

        // The number of "-"-separated segments in the parent id gives the layer to load: no id
        // means layer 0, and "1-2" means the children of a second-layer node, layer 2.
        if (id != null) {
            // id为层节点id,以"-"分割,段数即为当前层号,如"1-2"为第二层节点.
            treeLayer = id.split("-").length;
        }

        if (value != null) {
            // 得到map.
            Map layerMap = (Map) sessionIDInfor.getAttribute("layerMap");
            if (layerMap == null) {
                layerMap = new HashMap();
                sessionIDInfor.setAttribute("layerMap", layerMap);
            }
            // 放入上一个层的信息.
            layerMap.put("LAYER" + Integer.toString(treeLayer), value);
            if (id != null) {
                layerMap.put(id, value);
                // 放入所有上层节点的信息.
                for (int i = 0; i < treeLayer - 1; i++) {
                    String[] parent = (String[]) ArrayUtils.subarray(id.split("-"), 0, (i + 1));
                    layerMap.put("LAYER" + Integer.toString(i + 1), layerMap.get(StableUtils.join(parent, "-")));
                }
            }
            // 加入树的工作空间NameSpace,好让后面的树根据树层工作空间里面的data进行数据筛选.
            NameSpace ns = new TreeLayerNameSpace(layerMap);
            // Pushed so the layer dictionaries can filter their entries by the values of the
            // selected ancestors.
            c.pushNameSpace(ns);
        }

        String dep = WebUtils.getHTTPRequestParameter(req, "dependence");
        NameSpace ns = new FieldEditor.DependenceNameSpace(dep);
        // The dependence name space wraps node loading and is removed in finally, so it is gone
        // even when loading throws.
        c.pushNameSpace(ns);
        try {
            //得到当前层中所有的节点.
            return loadAjaxTreeNode(sessionIDInfor, id, value, treeLayer, c, req);
        } finally {
            c.removeNameSpace(ns);
        }
    }

    /**
     * 生成Ajax树当前层的节点.
     */
    private JSONArray loadAjaxTreeNode(SessionIDInfor sessionIDInfor, String parentId, String parentValue, int treeLayer, Calculator c, HttpServletRequest req)
            throws Exception {
        // 每层定义.
        if (getTreeNodeAttr() != null) {
            // Per-layer definitions take precedence; null is returned when neither source is
            // configured.
            return loadAjaxTreeNodeByLayerBuild(sessionIDInfor, parentId, treeLayer, c, req);
        } else if (getDictionary() != null) {
            return loadAjaxTreeNodeByAutoBuild(parentId, parentValue, c, req);
        }
        return null;
    }

    /**
     * 按每层配置的字典生成Ajax树的节点.
     */
    private JSONArray loadAjaxTreeNodeByLayerBuild(SessionIDInfor sessionIDInfor, String parentId, int treeLayer, Calculator c, HttpServletRequest req)
            throws Exception {
        // 如果已经到达树定义的最深层.
        if (treeLayer >= getTreeNodeAttr().length) {
            return null;
        }
        TreeNodeAttr treeNodeAttr = getTreeNodeAttr()[treeLayer];
        List nodeList = new ArrayList();
        produceAjaxTreeNode(sessionIDInfor, treeNodeAttr, parentId, treeLayer, nodeList, c, req);
        return JQNode.toJSONArray(nodeList);
    }

    private RecursionDataModel cacheDataModel;

    private RecursionDataModel getDataModel(Calculator c) {
        // Built once and reused across requests until refreshDataModel replaces it; only the
        // auto-build ajax path and getIDByValue read this cache.
        if (cacheDataModel == null) {
            cacheDataModel = createDataModel(c);
        }
        return cacheDataModel;
    }

    private RecursionDataModel createDataModel(Calculator c) {
        return (RecursionDataModel) getDictionary().getTableData().createDataModel(c);
    }

    private boolean shouldRefreshDataModel(String dependence) {
        // A missing dependence parameter keeps the cached model; unparseable JSON is ignored and
        // also keeps it.
        if (dependence == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(dependence);
            // A different number of keys, or any key whose value differs (arrays compared element
            // by element), stores the new values and asks for a rebuild; for example stored
            // {"A":1} against request {"A":2} returns true.
            if (jsonObject.length() != dependenceMap.size()) {
                refreshDependence(jsonObject);
                return true;
            }
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = Utils.objectToString(it.next());
                if (!equals4Json(jsonObject.get(key), dependenceMap.get(key))) {
                    refreshDependence(jsonObject);
                    return true;
                }
            }
        } catch (JSONException e) {

        }
        return false;
    }

    /**
     * Arrays match only with equal length and pairwise equal elements, checked recursively; any
     * other pair falls back to ComparatorUtils.equals.
     */
    private boolean equals4Json(Object obj, Object other) throws JSONException {
        if (obj instanceof JSONArray && other instanceof JSONArray) {
            JSONArray ja = (JSONArray) obj;
            JSONArray ja2 = (JSONArray) other;
            if (ja.length() != ja2.length()) {
                return false;
            }
            for (int i = 0; i < ja.length(); i++) {
                if (!equals4Json(ja.get(i), ja2.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return ComparatorUtils.equals(obj, other);
    }

    private void refreshDependence(JSONObject jo) throws JSONException {
        // Cleared first so keys absent from the new request do not survive into the next
        // comparison.
        dependenceMap.clear();
        Iterator it = jo.keys();
        while (it.hasNext()) {
            String key = Utils.objectToString(it.next());
            dependenceMap.put(key, jo.get(key));
        }
    }

    private void refreshDataModel(Calculator c) {
        cacheDataModel = createDataModel(c);
    }

    /**
     * 按自动生成的字典生成Ajax树的节点.
     */
    private JSONArray loadAjaxTreeNodeByAutoBuild(String parentId, String parentValue, Calculator c, HttpServletRequest req) throws Exception {

        List nodeList = new ArrayList();
        int parentLength = 0;
        if (parentId != null) {
            // parentLength is the depth of the parent node, 0 for the root request; for parent
            // "2-1" it is 2.
            parentLength = parentId.split("-").length;
        }
        //generate ajax tree data
        TableDataDictionary dict = getDictionary();
        // 依赖发生变化时重新生成数据模型
        if (shouldRefreshDataModel(WebUtils.getHTTPRequestParameter(req, "dependence"))) {
            refreshDataModel(c);
        }

        RecursionDataModel rdm = getDataModel(c);

        Object[] valuePath = rdm.getValuePath();
        int index = 1;
        // The parent's mark is what child rows carry in their value path, so the parent value from
        // the request is turned into that mark first.
        Object parentMark = getIDByValue(dict, parentValue, c);
        int len = rdm.getRowCount();
        for (int m = 0; m < len; m++) {
            Object[] currentValuePath = (Object[]) valuePath[m];
            if (needToAddNode(currentValuePath, parentLength, parentMark)) {
                // Children are numbered from 1 in row order below the parent id, so the third
                // matching row under "2-1" gets "2-1-3".
                String id = parentId == null ? (index + "") : (parentId + "-" + index);
                int valueIdx = dict.getValueColumnIndex(rdm);
                int keyIdx = dict.getKeyColumnIndex(rdm);
                // The key column supplies the node value and the value column supplies the
                // displayed text.
                String value = rdm.getValueAt(m, keyIdx).toString();
                String text = rdm.getValueAt(m, valueIdx).toString();
                boolean hasChildren = rdm.hasChildren(m);
                JQNode jqnode = new JQNode(id, value, text, hasChildren);
                nodeList.add(jqnode);
                index++;
            }
        }

        return JQNode.toJSONArray(nodeList);
    }

    private boolean needToAddNode(Object[] currentValuePath, int parentLength, Object parentMark) {
        // A row is a child when its value path has exactly one more non-null element than the
        // parent's depth and, below the root, its element at the parent's depth position equals
        // the parent mark; for parentLength 2, path [a, b, c] qualifies when b equals the mark.
        return RecursionDataModel.getNotNullLength(currentValuePath) == (parentLength + 1) && (parentLength == 0 || ComparatorUtils.equals(currentValuePath[parentLength - 1], parentMark));
    }

    private Object getIDByValue(TableDataDictionary dict, String value, Calculator c) throws Exception {
        // A null value (root request) yields a null mark, which needToAddNode never compares
        // because parentLength is then 0.
        if (value == null) {
            return null;
        }
        RecursionDataModel rdm = getDataModel(c);
        int len = rdm.getRowCount();
        for (int i = 0; i < len; i++) {
            int keyColumnIndex = dict.getKeyColumnIndex(rdm);
            // Returns the mark field of the first row whose key column equals the value, or null
            // when no row matches.
            if (ComparatorUtils.equals(value, rdm.getValueAt(i, keyColumnIndex))) {
                return rdm.getValueAt(i, rdm.getMarkField());
            }
        }
        return null;
    }

    private void produceAjaxTreeNode(SessionIDInfor sessionIDInfor, TreeNodeAttr treeNodeAttr, String parentId, int treeLayer, List nodeList,
                                     Calculator c, HttpServletRequest req) throws Exception {

        // 下面处理的根据得到的字典获得当前层的每个节点放入list.
        // 推入一些需要的namespace
        NameSpace ns1 = null;
        NameSpace ns2 = null;
        // Only a reload request pushes the execution parameters and dependences before the layer
        // dictionary is evaluated.
        if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))) {
            ns1 = ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute());
            ns2 = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence"));
            c.pushNameSpace(ns1);
            c.pushNameSpace(ns2);
        }

        // reset is called before entrys so the iteration is done again for the current name
        // spaces.
        treeNodeAttr.getDictionary().reset();
        Iterator entryIt = treeNodeAttr.getDictionary().entrys(c);
        Condition condition = treeNodeAttr.getDictionary().getCondition();
        Map layerMap = (Map) sessionIDInfor.getAttribute("layerMap");
        if (layerMap == null) {
            layerMap = new HashMap();
            sessionIDInfor.setAttribute("layerMap", layerMap);
        }
        // 生成jsonNode
        produceAjaxTreeNodeIntoList(nodeList, entryIt, layerMap, treeLayer, condition, parentId, c);
        c.removeNameSpace(ns1);
        c.removeNameSpace(ns2);
    }

    private void produceAjaxTreeNodeIntoList(List nodeList, Iterator entryIt, Map layerMap, int treeLayer, Condition condition, String parentId, Calculator c)
            throws Exception {
        int index = 1;
        int repeatCount = 0;
        Set set = new HashSet();
        int i = 0;

        while (entryIt.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) entryIt.next();
            // i counts added nodes; once it reaches a non-zero limit the loop stops without adding
            // the entry just read.
            if (limit != 0 && i >= limit) {
                break;
            }
            Object value = mv.getModel();
            // The current entry's value is stored as LAYER(n+1) before hasChildrenForLayerBuild
            // runs, so the next layer's dictionary is evaluated with this entry as its parent.
            layerMap.put("LAYER" + (treeLayer + 1), value);
            Object text = mv.getView();
            // 如果得到的model与condition符合,加入list.
            if (condition != null && !condition.eval(value, c)) {
                continue;
            }
            // id为层节点id,以"-"分割,长度当前层号,如:1-2."1"为编号为1级号点,假如在请求的上一个id为"1-2",则说明其是第二层节点.
            String id = null;
            if (treeLayer == 0) {
                id = "" + index;
            } else {
                id = parentId + "-" + index;
            }
            {
                // With repeat removal, duplicates are detected by MV equality and start counts
                // distinct entries; otherwise start counts every entry, so start 2 skips the first
                // two and adds from the third on.
                if (isRemoveRepeat()) {
                    if (!set.contains(mv)) {
                        set.add(mv);
                        if (set.size() > start) {
                            nodeList.add(new JQNode(id, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text), hasChildrenForLayerBuild(c, treeLayer, layerMap)));
                            i++;
                        }
                    }
                } else {
                    repeatCount++;
                    if (repeatCount > start) {
                        nodeList.add(new JQNode(id, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text), hasChildrenForLayerBuild(c, treeLayer, layerMap)));
                        i++;
                    }
                }

            }
            // index also advances for entries skipped by start or as duplicates, so a node's id
            // keeps its position in the full list.
            index++;
        }
    }

    private boolean hasChildrenForLayerBuild(Calculator c, int treeLayer, Map layerMap) {
        // The deepest layer never has children, so no dictionary evaluation is needed there.
        if (this.treeNodeAttr.length == treeLayer + 1) {
            return false;
        }
        NameSpace ns = new TreeLayerNameSpace(layerMap);
        c.pushNameSpace(ns);
        TreeNodeAttr treeNodeAttr = getTreeNodeAttr()[treeLayer + 1];
        // The next layer's dictionary is evaluated with the layer map in scope; any entry means
        // children exist, and an evaluation failure is treated as having children.
        try {
            treeNodeAttr.getDictionary().reset();
            Iterator entryIt = treeNodeAttr.getDictionary().entrys(c);
            if (entryIt.hasNext()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // 无法判断时假设有孩子
            return true;
        } finally {
            c.removeNameSpace(ns);
        }
    }

    /**
     * 非Ajax树编辑器对应二维数组数据
     *
     * @return 树的二维数组
     */
    public JSONArray loadDirectTreeData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest req) throws Exception {


        // Unlike the ajax path, a missing layer map is created only for this call and not stored
        // in the session.
        NameSpace ns1 = ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute());

        NameSpace ns2 = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence"));

        c.pushNameSpace(ns1);
        c.pushNameSpace(ns2);

        // 放入map,后面根据其进行数据筛选.
        Map layerMap = (Map) sessionIDInfor.getAttribute("layerMap");

        if (layerMap == null) {
            layerMap = new HashMap();
        }

        List nodeList = generatedDirectTreeData(layerMap, c, "", null);

        // Name spaces are removed in the reverse order of pushing.
        c.removeNameSpace(ns2);
        c.removeNameSpace(ns1);

        return JQNode.QNode.createTreeNode(nodeList, false);
    }

    private List generatedDirectTreeData(Map layerMap, Calculator c, String filter, Object defaultValue) throws Exception {

        List nodeList = new ArrayList();

        if (getTreeNodeAttr() != null) {

            // Layer traversal starts at layer 0 with parent id "0", which root nodes carry as
            // their parent id; with neither source configured the list stays empty.
            traversalTreeDataByLayerBuild(layerMap, c, "0", 0, nodeList, new HashSet(), filter, 0, defaultValue);

        } else if (getDictionary() != null) {

            traversalTreeDataByAutoBuild(c, nodeList, filter, defaultValue);
        }

        return nodeList;
    }

    private List generatedFilterTreeData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest req) throws Exception {
        String startIndex = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String limitIndex = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");

        // start is assigned before limit is parsed; a missing or non-numeric value leaves the
        // field with whatever it held before.
        try {
            this.start = Integer.valueOf(startIndex);
            this.limit = Integer.valueOf(limitIndex);
        } catch (Exception e) {

        }

        // count is compared with limit during traversal, so it is zeroed before each filtered
        // build.
        this.count = 0;
        NameSpace ns = null;

        // 强制刷新.
        if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))) {

            // On reload every layer dictionary is reset so the entries are evaluated again with
            // the new dependences.
            resetAllDictionary();
            // 加入依赖的NameSpace,好让后面的树根据依赖进行数据筛选.
            ns = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence"));
            c.pushNameSpace(ns);
        }

        Map layerMap = (Map) sessionIDInfor.getAttribute("layerMap");

        if (layerMap == null) {

            layerMap = new HashMap();
        }

        return generatedDirectTreeData(layerMap, c, filter, null);
    }

    private void resetAllDictionary() {

        // Only the per-layer dictionaries are reset; an auto-build tree has nothing to reset here.
        if (treeNodeAttr == null) {
            return;
        }

        int len = treeNodeAttr.length;
        for (int i = 0; i < len; i++) {
            treeNodeAttr[i].getDictionary().reset();
        }
    }

    /**
     * Number of nodes to skip before nodes are added.
     */
    private int start = 0;

    /**
     * Maximum number of nodes to add; 0 means no limit.
     */
    private int limit = 0;

    /**
     * Shared by all recursion levels of traversalTreeDataByLayerBuild, so a limit reached deep in
     * the tree stops the whole traversal.
     */
    private int count = 0; // 已添加的节点数量

    private void traversalTreeDataByLayerBuild(Map layerMap, Calculator c, String parentId, int treeLayer,
                                               List nodeList, Set set, String filter, int repeatCount, Object defaultValue) throws Exception {
        // Recursion ends one level past the deepest defined layer.
        if (treeLayer == treeNodeAttr.length) {
            return;
        }

        int index = 1;
        Dictionary dict = treeNodeAttr[treeLayer].getDictionary();
        dict.reset();

        Iterator entryIt = dict.entrys(c);
        Condition condition = dict.getCondition();
        List filterList = new ArrayList();
        FilterTreeComboData.createFilterArrayList(filter, filterList);
        while (entryIt.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) entryIt.next();
            // The limit check comes before the entry is used, and returning here also ends this
            // level's siblings, because every level sees the same count field.
            if (limit != 0 && count >= limit) {
                return;
            }
            Object value = mv.getModel();

            // This path keys layer values by the layer number as a string ("1", "2", ...), not by
            // the "LAYERn" keys used in ajax loading.
            layerMap.put(Utils.objectToString(new Integer(treeLayer + 1)), value);
            TreeLayerNameSpace tlns = new TreeLayerNameSpace(layerMap);
            // The layer name space is pushed before getView and the condition run, so both can
            // refer to the ancestor values.
            c.pushNameSpace(tlns);
            Object text = mv.getView();

            //如果得到的model与condition符合,加入list.
            if (condition == null || condition.eval(value, c)) {
                // 节点自身及其子孙都不匹配过滤条件时跳过该节点
                boolean skip = treeLayer >= (treeNodeAttr.length - 1) || skipNode(filterList, layerMap, c, treeLayer + 1);
                boolean isNotSelf1 = isNotSelf(filterList, Utils.objectToString(text), Utils.objectToString(value), treeLayer);
                if (isNotSelf1 && skip) {
                    c.removeNameSpace(tlns);
                    continue;
                }
                TreeDataBuilder builder = new TreeDataBuilder(count, repeatCount, treeLayer, index,
                        parentId, defaultValue, isMultipleSelection(), getDelimiter(), text, value);
                builder.traversalTreeNode(nodeList, isRemoveRepeat(), set, mv, start, treeLayer >= (treeNodeAttr.length - 1));
                // The builder works on a copy of count, so the updated value is written back
                // before the next entry is read.
                count = builder.count;
                c.removeNameSpace(tlns);
                // Children are generated only for expanded nodes; the builder collapses duplicates
                // and nodes off the default-value path.
                if (builder.isExpand) {
                    TreeLayerNameSpace ts = new TreeLayerNameSpace(layerMap);
                    c.pushNameSpace(ts);
                    // 节点自身不匹配时向下一层传递过滤条件，匹配时子节点不再过滤
                    traversalTreeDataByLayerBuild(layerMap, c, builder.id, treeLayer + 1,
                            nodeList, set, isNotSelf1 ? filter : "", builder.repeatCount, builder.newValue);
                    c.removeNameSpace(ts);
                }
                // index counts only nodes that passed both the condition and the filter, keeping
                // sibling ids consecutive.
                index++;
            } else {
                c.removeNameSpace(tlns);
            }
        }
    }

    private boolean isNotSelf(List filterList, String text, String value, int treeLayer) {
        // Returns false as soon as one parsed filter entry matches this node's value or text at
        // this layer; with no entries it returns true.
        for (int i = 0; i < filterList.size(); i++) {
            String[] fa = (String[]) filterList.get(i);
            if (FilterTreeComboData.fixFilterValueOrText(fa, value, text, treeLayer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Computes one node's id, its expansion and the part of the default value its children should
     * follow, then adds the node; the caller reads count, repeatCount, id, isExpand and newValue
     * back from it.
     */
    private static class TreeDataBuilder {
        private int count;
        private int repeatCount;
        private boolean isMultipleSelction;
        private Object text;
        private Object value;
        private String parentId;

        private String id;
        private boolean isExpand;
        private Object newValue;

        public TreeDataBuilder(int count, int repeatCount, int treeLayer, int index,
                               String parentId, Object defaultValue, boolean isMultipleSelction, String delimiter, Object text, Object value) {
            this.repeatCount = repeatCount;
            this.count = count;
            this.isMultipleSelction = isMultipleSelction;
            this.text = text;
            this.value = value;
            this.parentId = parentId;
            buildTreeDataByDefaultValue(defaultValue, treeLayer, index, delimiter);
        }

        private void buildTreeDataByDefaultValue(Object defaultValue, int treeLayer, int index, String delimiter) {
            //id拼装
            if (treeLayer == 0) {
                id = Utils.objectToString(new Integer(index));
            } else {
                id = parentId + "-" + index;
            }
            //判断是否展开
            isExpand = true;
            newValue = null;
            if (defaultValue != null) {
                Object[] values;
                if (defaultValue instanceof Object[]) {
                    values = (Object[]) defaultValue;
                } else if (defaultValue instanceof FArray) {
                    values = ((FArray) defaultValue).asObjects();
                } else {
                    // A string default is split by the widget delimiter: in single selection "a,b"
                    // becomes the path [a, b]; in multi-selection "a,b;c,d" becomes the two paths
                    // "a,b" and "c,d".
                    values = defaultValue.toString().split(delimiter);
                }
                setNodeExpandForBuild(values, treeLayer);
            }
        }

        private void setNodeExpandForBuild(Object[] values, int treeLayer) {
            // 缺省值在当前层的值与节点的值或显示值相等时展开节点
            if (isMultipleSelction) {
                List newValuesList = new ArrayList();
                isExpand = false;
                for (int i = 0; i < values.length; i++) {
                    if (values[i] instanceof JSONArray) {
                        JSONArray temp = (JSONArray) values[i];
                        if (temp.length() <= treeLayer) {
                            isExpand = true;
                        } else {
                            try {
                                if (ComparatorUtils.equals(temp.get(treeLayer), value)
                                        || ComparatorUtils.equals(temp.get(treeLayer), text)) {
                                    newValuesList.add(temp);
                                    isExpand = true;
                                }
                            } catch (JSONException e) {
                                FRContext.getLogger().error(e.getMessage(), e);
                            }
                        }
                    } else {
                        String[] temp = values[i].toString().split(",");
                        if (temp.length <= treeLayer) {
                            isExpand = true;
                        } else {
                            if (ComparatorUtils.equals(temp[treeLayer], value)
                                    || ComparatorUtils.equals(temp[treeLayer], text)) {
                                newValuesList.add(StringUtils.join(",", temp));
                                isExpand = true;
                            }
                        }
                    }
                }
                // Only matching paths are handed to the children; for paths "a,b" and "c,d" at
                // layer 0, node "a" keeps just "a,b", and a node with no match gets null.
                newValue = newValuesList.isEmpty() ? null : newValuesList.toArray();
            } else {
                // In single selection the whole path is passed down unchanged and each layer
                // checks its own position in it.
                newValue = values;
                isExpand = needToSetExpand(values, treeLayer);
            }
        }

        private boolean needToSetExpand(Object[] values, int treeLayer) {
            // For path [a, b], a layer 1 node with value or text "b" expands, while layer 2 nodes
            // do not, because the path has no third element.
            return values.length > treeLayer && (ComparatorUtils.equals(values[treeLayer], value) || ComparatorUtils.equals(values[treeLayer], text));
        }

        private void traversalTreeNode(List nodeList, boolean removeRepeat, Set set, Dictionary.MV mv, int start, boolean skip) throws Exception {
            if (removeRepeat) {
                // Duplicates are keyed by parent id plus entry, so the same entry under two
                // different parents is not a duplicate; a duplicate is neither added nor expanded,
                // so its subtree is not walked twice.
                if (!set.contains(new JQNode.Node(parentId, mv))) {
                    set.add(new JQNode.Node(parentId, mv));
                    // The set is shared by the whole traversal, so start counts distinct nodes
                    // across all layers, not per level.
                    if (set.size() > start) {
                        // The skip argument marks last-layer nodes, and its negation is the node's
                        // has-children flag.
                        nodeList.add(new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text), isMultipleSelction, 0, isExpand, !skip));
                        count++;
                    }
                } else {
                    isExpand = false;
                }
            } else {
                repeatCount++;
                if (repeatCount > start) {
                    nodeList.add(new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text), isMultipleSelction, 0, isExpand, !skip));
                    count++;
                }
            }
        }
    }

    private void traversalTreeDataByAutoBuild(Calculator c, List nodeList, String filter, Object defaultValue) throws Exception {
        // 根据自动生成的字典生成树数据
        TableDataDictionary dict = getDictionary();
        // Builds a new data model on each call instead of using the ajax cache, so dependence
        // changes take effect at once.
        RecursionDataModel recursionDataModel = createDataModel(c);

        Map nodeMap = new HashMap();
        Map rankMap = new HashMap();

        for (int i = 0; i < recursionDataModel.getRowCount(); i++) {
            Object rank = Integer.toString(i);
            String nodeId = recursionDataModel.getId(i);

            // Every row starts collapsed, with the key column as value and the value column as
            // text; setNodeExpandForTraversal then expands the rows it selects.
            JQNode.QNode qnode = new JQNode.QNode(
                    nodeId,
                    recursionDataModel.getParentId(i),
                    recursionDataModel.getValueAt(i, dict.getKeyColumnIndex(recursionDataModel)).toString(),
                    recursionDataModel.getValueAt(i, dict.getValueColumnIndex(recursionDataModel)).toString(),
                    treeAttr.isMultipleSelection(),
                    0,
                    false,
                    recursionDataModel.hasChildren(i));
            nodeMap.put(nodeId, qnode);
            // rankMap records row order so the output follows the data model order rather than
            // HashMap order.
            rankMap.put(rank, nodeId);
        }
        // Nodes are emitted only when the filter or default value found at least one row;
        // otherwise the list stays empty.
        if (setNodeExpandForTraversal(nodeMap, recursionDataModel, dict, filter, defaultValue)) {
            for (int i = 0; i < recursionDataModel.getRowCount(); i++) {
                Object rank = Integer.toString(i);
                nodeList.add(nodeMap.get(rankMap.get(rank)));
            }
        }
    }

    private boolean setNodeExpandForTraversal(Map nodeMap, RecursionDataModel rdm, TableDataDictionary dict, String filter, Object defaultValue) {
        boolean find = false;
        List defaultList = new ArrayList();
        List filterList = new ArrayList();
        FilterTreeComboData.createArrayList(defaultValue, defaultList, filter, filterList);
        try {
            for (int i = 0; i < rdm.getRowCount(); i++) {
                String id = rdm.getId(i);
                // Rows without an id are skipped, since nodes are found by id.
                if (id != null) {
                    String parentId = rdm.getParentId(i);
                    String value = rdm.getValueAt(i, dict.getKeyColumnIndex(rdm)).toString();
                    String text = rdm.getValueAt(i, dict.getValueColumnIndex(rdm)).toString();
                    boolean[] sign = {false, false};
                    if (FilterTreeComboData.indexOfIgnoreCase(value.toString(), filter) || FilterTreeComboData.indexOfIgnoreCase(text.toString(), filter)) {
                        find = true;
                    }
                    // checkItem fills sign, with sign[0] meaning expand this node and sign[1]
                    // meaning also expand its ancestors.
                    FilterTreeComboData.checkItem(id, text, value, filter, filterList, defaultValue, defaultList, sign);
                    boolean isExpand = sign[0];
                    boolean rollUp = sign[1];
                    find = isExpand || find;
                    JQNode.QNode qnode = (JQNode.QNode) nodeMap.get(id);
                    if (qnode != null && isExpand) {
                        qnode.setExpand(true);
                    }
                    if (rollUp) {
                        if (isExpand) {
                            // Walks up the parent chain expanding ancestors and stops at a missing
                            // parent or at one already expanded, since rows handled earlier have
                            // already expanded the chain above it.
                            while ((qnode = (JQNode.QNode) nodeMap.get(parentId)) != null && !qnode.isExpand()) {
                                qnode.setExpand(true);
                                parentId = qnode.getParentID();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return find;
    }

    private boolean skipNode(List filterList, Map layerMap, Calculator c, int floorId) {
        // Returns false, meaning keep the ancestor, as soon as an entry at layer floorId that
        // passes its condition matches the filter itself or has a match in a deeper layer; it
        // returns true when none does.
        Dictionary dict = treeNodeAttr[floorId].getDictionary();
        dict.reset();
        Iterator entryIt = dict.entrys(c);
        Condition condition = dict.getCondition();
        while (entryIt.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) entryIt.next();
            Object value = mv.getModel();
            // Overwrites this layer's value in the shared layer map so deeper dictionaries and
            // conditions see the entry being tested.
            layerMap.put(Utils.objectToString(new Integer(floorId + 1)), value);
            TreeLayerNameSpace tlns = new TreeLayerNameSpace(layerMap);
            c.pushNameSpace(tlns);
            Object text = mv.getView();
            try {
                //如果得到的model与condition不符合,跳过
                if (condition != null && !condition.eval(value, c)) {
                    // The continue still runs the finally block, so the layer name space is
                    // removed for entries that fail the condition.
                    continue;
                }
            } finally {
                c.removeNameSpace(tlns);
            }
            if (!isNotSelf(filterList, Utils.objectToString(text), Utils.objectToString(value), floorId)) {
                return false;
            }
            TreeLayerNameSpace ts = new TreeLayerNameSpace(layerMap);
            c.pushNameSpace(ts);
            // The search recurses only while deeper layers exist, ending at the last defined
            // layer.
            if (floorId < treeNodeAttr.length - 1) {
                if (!skipNode(filterList, layerMap, c, floorId + 1)) {
                    return false;
                }
            }
            c.removeNameSpace(ts);
        }
        return true;
    }


    private boolean indexOfIgnoreCase(String source, String target) {
        // Case-insensitive containment: "Beijing" with "JING" gives true.
        return (source.toUpperCase()).indexOf(target.toUpperCase()) > -1;
    }

    /**
     * 针对不同版本声明不同的事件
     * 列表已过时事件转换
     *
     * @return 事件转换
     */
    protected Map getConvertMap() {
        // Old edit event names are mapped to "click" so configurations saved with them still
        // attach their handlers.
        Map map = new HashMap();
        // 旧的编辑事件统一转换为click

        map.put("beforeedit", "click");
        map.put("afteredit", "click");
        map.put("stopedit", "click");

        return map;
    }

    public void readXML(XMLableReader reader) {

        super.readXML(reader);

        // Called once per child element, and each branch handles one tag.
        if (reader.isChildNode()) {

            String nodeName = reader.getTagName();
            if (nodeName.equals("TreeAttr")) {

                TreeAttr treeAttr = new TreeAttr();
                treeAttr.readXML(reader);
                setTreeAttr(treeAttr);

            } else if (nodeName.equals("TreeNodeAttr")) {

                TreeNodeAttr treeNodeAttr = new TreeNodeAttr();
                // Each TreeNodeAttr element adds one layer, so layer order follows the order of
                // the elements in the XML.
                reader.readXMLObject(treeNodeAttr);

                treeNodeList.add(treeNodeAttr);
                setTreeNodeAttr((TreeNodeAttr[]) treeNodeList.toArray(new TreeNodeAttr[treeNodeList.size()]));

                nodeOrDict = getTreeNodeAttr();
            } else if (nodeName.equals("isAutoBuild")) {
                setAutoBuild(reader.getAttrAsBoolean("autoBuild", false));
            } else if (nodeName.equals("Dictionary") || nodeName.equals("MVList")) {
                dictionary = (TableDataDictionary) DataCoreXmlUtils.readXMLDictionary(reader);
                nodeOrDict = dictionary;
            } else if ("widgetValue".equals(nodeName)) {

                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);

            } else if ("text".equals(nodeName)) {

                widgetValue = new WidgetValue(reader.getElementValue());

            } else if ("databinding".equals(nodeName)) {

                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));

            }
        }
    }

    /**
     * Write XML.
     *
     * @param writer The output stream.
     */
    public void writeXML(XMLPrintWriter writer) {

        super.writeXML(writer);

        if (treeAttr != null) {
            treeAttr.writeXML(writer);
        }

        if (treeNodeAttr != null) {
            int len = treeNodeAttr.length;
            for (int i = 0; i < len; i++) {
                writer.startTAG("TreeNodeAttr");
                treeNodeAttr[i].writeXML(writer);
                writer.end();
            }
        }

        // The auto-build flag is always written as an attribute of its own element, even when it
        // is false.
        writer.startTAG("isAutoBuild").attr("autoBuild", isAutoBuild).end();

        if (dictionary != null) {
            GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
        }

        // A default WidgetValue is created when none is set, and it stays assigned on this editor
        // after writing.
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }

        widgetValue.writeXML(writer);
    }


    public boolean equals(Object obj) {
        // Only treeAttr, treeNodeAttr and dependenceMap are compared here besides the superclass
        // state; dictionary and widgetValue are not part of equality.
        return obj instanceof TreeEditor
                && super.equals(obj)
                && ComparatorUtils.equals(treeAttr, ((TreeEditor) obj).treeAttr)
                && ComparatorUtils.equals(treeNodeAttr, ((TreeEditor) obj).treeNodeAttr)
                && ComparatorUtils.equals(dependenceMap, ((TreeEditor) obj).dependenceMap)
                ;
    }


    public Object clone() throws CloneNotSupportedException {
        TreeEditor cloned = (TreeEditor) super.clone();
        if (treeAttr != null) {
            // The clone shares the same TreeAttr object as this editor.
            cloned.treeAttr = treeAttr;
        }

        if (treeNodeAttr != null) {
            List list = new ArrayList();
            int len = treeNodeAttr.length;
            for (int i = 0; i < len; i++) {
                // The array is new, but its elements are the same TreeNodeAttr objects, so
                // changing a layer through either editor changes both.
                list.add(treeNodeAttr[i]);
            }
            cloned.treeNodeAttr = (TreeNodeAttr[]) list.toArray(new TreeNodeAttr[list.size()]);
        }
        cloned.isAutoBuild = this.isAutoBuild;

        return cloned;
    }

    public boolean isAutoBuild() {
        return isAutoBuild;
    }

    public void setAutoBuild(boolean isAutoBuild) {
        this.isAutoBuild = isAutoBuild;
    }

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public TableDataDictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(TableDataDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Object getNodeOrDict() {
        // Returns the active source in the same order the data paths use: per-layer definitions
        // first, then the dictionary.
        if (getTreeNodeAttr() != null) {
            return getTreeNodeAttr();
        }
        if (getDictionary() != null) {
            return getDictionary();
        }
        return nodeOrDict;
    }

    public void setNodeOrDict(Object nodeOrDict) {
        this.nodeOrDict = nodeOrDict;

        // Setting one kind of source clears the other, so the data paths, which check treeNodeAttr
        // first, switch to the new source; any other object is only kept in nodeOrDict.
        if (nodeOrDict instanceof TreeNodeAttr[]) {

            this.treeNodeAttr = (TreeNodeAttr[]) nodeOrDict;

            this.dictionary = null;

        } else if (nodeOrDict instanceof TableDataDictionary) {

            this.dictionary = (TableDataDictionary) nodeOrDict;

            this.treeNodeAttr = null;
        }

        this.nodeOrDict = nodeOrDict;
    }

    public WidgetValue getWidgetValue() {
        return this.widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    public int[] getValueType() {
        return new int[]{1, 2, 3};
    }
}
