/*
 * A drop-down editor whose options come from a Dictionary of model/view pairs. getViewValue and
 * getModuleValue convert between stored and shown values by scanning the dictionary entries.
 * createJSONData appends filtered, paged options for remote requests, and createValueResult builds
 * the current value with a bounded option list. On reload, request parameters and dependence
 * values are pushed onto the Calculator as namespaces while the dictionary is evaluated, then
 * removed. createValueResult stores its result in joData, which the next createJSONConfig attaches
 * once and clears, so that call order matters.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.data.DataBinding;
import com.fr.form.data.FilterComboBoxData;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class ComboBox extends CustomWriteAbleRepeatEditor implements DictionaryContainer,
		DataControl {

	protected Dictionary mvList;
	private Map dependenceMap = null;
	private WidgetValue widgetValue;
	/**
	 * Option count after which, once the default value has been seen, reading stops one entry
	 * later.
	 */
	private int defaultLimit = 500;
	/**
	 * 是否对前台控件填入的数据进行预览
	 */
	protected boolean previewLimitData=false;

	/**
	 * 获取依赖Map。
	 * 
	 * @return
	 */
	public Map getDependenceMap() {
		return dependenceMap;
	}

	/**
	 * 设置依赖Map。
	 * 
	 * @param dependenceMap
	 */
	public void setDependenceMap(Map dependenceMap) {
		this.dependenceMap = dependenceMap;
	}

	/**
	 * 返回编辑器的类型名称
	 * 
	 * @return 字符串
	 */
	public String getXType() {
		return "combo";
	}

	/**
	 * 指定编辑器可接受的数据类型
	 * 
	 * @return 返回表示数据类型的一组常量
	 */
	public int[] getValueType() {
		return new int[] { 1, 2, 3 };
	}

	/**
	 * 设置控件属性列表
	 * @param value
	 */
	public void setWidgetValue(WidgetValue value) {
		this.widgetValue = value;
	}

	/**
	 * 获得控件属性列表
	 * @return
	 */
	public WidgetValue getWidgetValue() {
		return this.widgetValue;
	}
	
	/**
	 * 设置数据字典
     */
	public void setDictionary(Dictionary mvList) {
		this.mvList = mvList;
	}

	public Dictionary getDictionary() {
		return this.mvList;
	}
	
	/**
	 * 返回编辑器值对应的显示值。
	 * 
	 * @param value
	 *            编辑器值
	 * @param c 计算器
	 * @param sessionIDInfor 会话信息
	 * @param req 请求
	 * @return 显示值
	 */
	public Object getViewValue(Object value, Calculator c,
			SessionIDInfor sessionIDInfor, HttpServletRequest req) {
		// An entry matches when either its model or its view equals the value, and the first match
		// wins; with no match, or no dictionary, the result is null.
		Iterator entrys = getEntrysIterator(c, sessionIDInfor, req);
		Dictionary.MV mv;
		while (entrys.hasNext()) {
			mv = (Dictionary.MV) entrys.next();
			if (ComparatorUtils.equals(mv.getModel(), value)
					|| ComparatorUtils.equals(mv.getView(), value)) {
				return mv.getView();
			}
		}
		return null;
	}

	/**
	 * 返回显示值对应的编辑器值。
	 * 
	 * @param text
	 *            显示值或编辑器值
	 * @param c 计算器
	 * @param sessionIDInfor 会话信息
	 * @param req 请求
	 * @return 编辑器值
	 */
	public Object getModuleValue(Object text, Calculator c,
			SessionIDInfor sessionIDInfor, HttpServletRequest req) {
		// Same matching as getViewValue, but returns the model side, so passing either a display
		// text or a stored value yields the stored value.
		Iterator entrys = getEntrysIterator(c, sessionIDInfor, req);
		Dictionary.MV mv;
		while (entrys.hasNext()) {
			mv = (Dictionary.MV) entrys.next();
			if (ComparatorUtils.equals(mv.getModel(), text)
					|| ComparatorUtils.equals(mv.getView(), text)) {
				return mv.getModel();
			}
		}
		return null;
	}
	
	private Iterator getEntrysIterator(Calculator c,
			SessionIDInfor sessionIDInfor, HttpServletRequest req) {
		// With no dictionary, an empty iterator makes both lookups return null.
		if (getDictionary() == null) {
			return new ArrayList().iterator();
		}
		List<NameSpace> nameSpaceList = null;
		try {
			// A failure while adding namespaces is only logged; the list then stays null and no
			// removal is attempted.
			nameSpaceList = addParameterAndDependenceNameSpaces(c, sessionIDInfor, req);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		// Namespaces must be on the calculator while entrys is called so that the dictionary can
		// resolve parameters and dependences; they are popped right after.
		Iterator entrys = getDictionary().entrys(c);

		if (nameSpaceList != null) {
			removeParameterAndDependenceNameSpaces(c, nameSpaceList);
		}
		return entrys;
	}

	/**
	 * 指定编辑器依赖的编辑器
	 * 
	 * @param ca
	 *            计算器
	 * @return 返回表示依赖编辑器的名字数组.
	 */
	public String[] dependence(CalculatorProvider ca) {
		// Without a dictionary the editor depends on nothing, so an empty array is returned rather
		// than null.
		return mvList == null ? new String[0] : mvList.dependence(ca);
	}

	private boolean alwaysReload = false;

	/**
	 * Written by createJSONDataByDefalutValue and consumed, then cleared, by createJSONConfig.
	 */
	private JSONObject joData;

	/**
	 * 根据默认值创建控件的当前值及选项数据
	 * 
	 * @param defaultValue 默认值
	 * @param c 计算器
	 * @return 包含当前值和选项数据的JSON对象
	 */
	private JSONObject createJSONDataByDefalutValue(Object defaultValue,
			Calculator c) throws Exception {
		joData = new JSONObject();
		// A null default becomes an empty string, and an empty default or missing dictionary
		// returns without a data key.
		joData.put("value", defaultValue == null ? "" : defaultValue);
		if (defaultValue == null || defaultValue.toString().length() == 0
				|| mvList == null) {
			return joData;
		}

		JSONArray ja = new JSONArray();
		int limit = this.defaultLimit;
		Object v, c1;
		boolean find = false;
		// The dictionary is reset before reading so that the entries are evaluated afresh with
		// this calculator.
		this.resetDict();
		Iterator it = mvList.entrys(c);
		Set set = new HashSet();
		int loadMore = 1;
		int i = 0;
		// Trace with limit 500 and the default found early: after 500 counted entries the next
		// entry decrements loadMore to 0 and is still added, and the one after breaks, so at most
		// 501 are put. If the default is never found, every entry is read.
		while (it.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) it.next();
			// 超过条数上限且已找到默认值后，再多取一条即停止
			if (i >= limit && find) {
				if (loadMore == 0) {
					break;
				} else {
					loadMore--;
				}
			}
			v = mv.getModel();
			c1 = mv.getView();
			// Matching is checked before the skips below, so a default whose view text is empty
			// still counts as found.
			if (ComparatorUtils.equals(defaultValue, v)
					|| ComparatorUtils.equals(defaultValue, c1)) {
				find = true;
			}

			// Entries with empty view text are skipped and not counted toward the limit.
			if (!StringUtils
					.isNotEmpty(FieldEditor.toJSONString((c1)))) {
				continue;
			}
            if (isRemoveRepeat()) {
				// Duplicates are detected by MV equality through the set and are neither added nor
				// counted.
				if (set.contains(mv)) {
					continue;
				}
				set.add(mv);
			}
			ja.put(new JSONObject().put("value", mv.getModel()).put("text", c1));
			i++;
		}
		joData.put("data", ja);
		return joData;
	}

	/**
	 * 按照请求参数创建下拉框的数据集的Json数组
	 * 
	 * @param sessionIDInfor 会话信息
	 * @param c 计算器
	 * @param req 请求
	 * @return 数据数组
	 */
	public JSONArray createJSONData(SessionIDInfor sessionIDInfor,
			Calculator c, HttpServletRequest req) throws Exception {
		String startIndex = WebUtils.getHTTPRequestParameter(req, "startIndex");
		String limitIndex = WebUtils.getHTTPRequestParameter(req, "limitIndex");
		String filter = WebUtils.getHTTPRequestParameter(req, "filter");
		int start = 0;
		int limit = 0;
		try {
			// A missing or non-numeric parameter leaves its value at 0; if only limitIndex fails,
			// start keeps its parsed value.
			start = Integer.valueOf(startIndex).intValue();
			limit = Integer.valueOf(limitIndex).intValue();
		} catch (Exception ex) {
		}
		JSONArray ja = super.createJSONData(sessionIDInfor, c, req);
		if (mvList == null) {
			return ja;
		}
		// Parameter and dependence namespaces must be pushed before filtering and removed after
		// it.
		List<NameSpace> nameSpaceList = addParameterAndDependenceNameSpaces(c, sessionIDInfor, req);

		filterAndPutData(c, ja, limit, start, filter);
		removeParameterAndDependenceNameSpaces(c, nameSpaceList);
		return ja;
	}
	
	private void removeParameterAndDependenceNameSpaces(Calculator c, List<NameSpace> nameSpaceList) {
		for (NameSpace nameSpace : nameSpaceList) {
			c.removeNameSpace(nameSpace);
		}
	}

	private List<NameSpace> addParameterAndDependenceNameSpaces(Calculator c,
			SessionIDInfor sessionIDInfor, HttpServletRequest req)
			throws Exception {
		List<NameSpace> nameSpaceList =new ArrayList<NameSpace>();
		NameSpace parameterNameSpace = null;
		NameSpace dependenceNameSpace = null;
		// Namespaces are added only when alwaysReload is set or the request parameter reload
		// equals "true", ignoring case; otherwise the list is empty and nothing is pushed.
		if (alwaysReload
				|| "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req,
						"reload"))) {
			this.resetDict();
			parameterNameSpace = ParameterMapNameSpace.create(sessionIDInfor
					.getParameterMap4Execute());
			// The dependence parameter is CJK-decoded before it becomes a namespace.
			dependenceNameSpace = new FieldEditor.DependenceNameSpace(
					CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req,
							"dependence")));
			nameSpaceList.add(parameterNameSpace);
			nameSpaceList.add(dependenceNameSpace);
			// The parameter namespace is pushed before the dependence namespace.
			c.pushNameSpace(parameterNameSpace);
			c.pushNameSpace(dependenceNameSpace);
		}
		return nameSpaceList;
	}

	/**
	 * 重置数据字典。
	 */
	private void resetDict() {
		if (this.mvList == null) {
			return;
		}
		mvList.reset();
	}
	
	/**
	 * Overridable hook; it takes limit before start but passes start before limit to
	 * FilterComboBoxData.
	 */
	protected void filterAndPutData(Calculator c, JSONArray ja, int limit, int start, String filter)
			throws Exception {
		FilterComboBoxData.filterAndPutData(c, ja, start, limit, filter,isRemoveRepeat(), mvList,null);
	}

	/**
	 * 创建控件当前的属性。
	 */
	public void createValueResult(DataControl widget, Calculator widgetCalculator,
			JSONObject widgetResult, JSONObject attrSourceCache) {
		Object result = null;
		// Created on demand so that a widget without a configured value still produces an
		// attribute result.
		if (widgetValue == null) {
			widgetValue = new WidgetValue();
		}
		// The info passes the widget name, whether this is a ComboCheckBox, and the remove-repeat
		// flag.
		result = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(),this instanceof ComboCheckBox,this.isRemoveRepeat()), widgetCalculator, attrSourceCache);
		try {
			// The entry key is the upper-cased widget name; on failure the error is logged and no
			// entry is added.
			widgetResult.put(this.widgetName.toUpperCase(),
					createJSONDataByDefalutValue(result, widgetCalculator));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Creates and returns JSON config object.
	 */
	public JSONObject createJSONConfig(Repository repo, Calculator c)
			throws JSONException {
		JSONObject jo = super.createJSONConfig(repo, c);
		jo.put("autoMode", true);
		jo.put("mode", "remote");
		// Dependences are written only when there are any.
		String[] dependence = dependence(c);
		if (!ArrayUtils.isEmpty(dependence)) {
			jo.put("dependence", dependence);
		}
		// Attached once and then cleared, so a later config does not repeat stale data.
		if (joData != null) {
			jo.put("controlAttr", joData);
			joData = null;
		}
		return jo;
	}
	
	/**
	 * 从xml文件中读取该组件
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String nodeName = reader.getTagName();
			// The Dictionary, MVList and Dict tags all load the dictionary the same way.
			if ("Dictionary".equals(nodeName) || "MVList".equals(nodeName)) {
				mvList = DataCoreXmlUtils.readXMLDictionary(reader);
			} else if ("Dict".equals(nodeName)) {
				mvList = DataCoreXmlUtils.readXMLDictionary(reader);
			} else if ("widgetValue".equals(nodeName)) {
				widgetValue = new WidgetValue();
				reader.readXMLObject(widgetValue);
			} else if ("text".equals(nodeName)) {
				// Text and databinding tags each replace widgetValue, built from plain text or a
				// parsed binding string.
				widgetValue = new WidgetValue(reader.getElementValue());
			} else if ("databinding".equals(nodeName)) {
				widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
			} 
		}
	}

	protected void readDirectEditXML(XMLableReader reader) {
		// Files older than this XML version stored a single boolean here, which is read as the
		// custom-data flag.
		if (!reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION()) {
			// 升级前配置
			setCustomData(Boolean.valueOf(reader.getElementValue()));
		} else {
			super.readDirectEditXML(reader);
		}
	}

	/**
	 * 将Widget写入到XML文件中。
	 * 
	 * @param writer
	 *            XML打印流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (mvList != null) {
			GeneralXMLTools
					.writeXMLable(writer, mvList, "Dictionary");
		}
		// Ensures a widgetValue element is always written, and also sets the field.
		if (widgetValue == null) {
			widgetValue = new WidgetValue();
		}
		widgetValue.writeXML(writer);
	}

	/**
	 * 测试两个下拉框是否相等.
	 */
	public boolean equals(Object obj) {
		// dependenceMap is compared by reference, and alwaysReload, defaultLimit and
		// previewLimitData are not compared.
		return obj instanceof ComboBox && super.equals(obj)
				&& ComparatorUtils.equals(mvList, ((ComboBox) obj).mvList)
				&& this.dependenceMap == ((ComboBox) obj).dependenceMap
				&& ComparatorUtils.equals(widgetValue,((ComboBox) obj).widgetValue);
	}

	/**
	 * 克隆
	 * 
	 * @return 返回一个新对象
	 */
	public Object clone() throws CloneNotSupportedException {
		ComboBox cloned = (ComboBox) super.clone();
		// Only the dictionary is cloned here, so the copy gets its own Dictionary instance.
		if (this.mvList != null) {
			cloned.mvList = (Dictionary) this.mvList.clone();
		}
		return cloned;
	}

}
