/*
 * Holds an ordered array of Highlight items for a cell and runs them as a group. execute evaluates
 * every condition first and only then runs the actions of those that passed, in array order.
 * dependence and analyzeCorrelative forward to each item, and clone copies each item. In XML the
 * group is a "HighlightList" element with one "Highlight" child per item; a null array stands for
 * an empty group.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * 高亮组
 */
public class HighlightGroup implements XMLable, DependenceProvider {

	/**
	 * Null means no highlights: size() returns 0 for it, and readXML stores null instead of an
	 * empty array when nothing was read.
	 */
	private Highlight[] highlight_array=null;

    /**
     * 构造函数
     */
    public HighlightGroup() {

    }

    /**
     * 构造函数
     *
     * @param array 数组
     */
    public HighlightGroup(Highlight[] array) {
        // The caller's array is kept by reference, so later changes to that array show in this
        // group.
        this.highlight_array = array;
    }

    /**
     * 高亮组大小
     * @return 高亮组大小
     */
    public int size() {
        return highlight_array == null ? 0 : highlight_array.length;
    }

    /**
     * 得到高亮项
     *
     * @param index 索引
     * @return 高亮项
     */
    public Highlight getHighlight(int index) {
        // Index must lie in 0 to size()-1; with a null array any call throws NullPointerException,
        // so callers loop up to size().
        return highlight_array[index];
    }

    /**
     * 依赖公式列表
     *
     * @param ca 计算器提供者
     * @return 依赖列表
     */
    public String[] dependence(CalculatorProvider ca) {
        // Dependencies are concatenated in item order with duplicates kept; two items that both
        // depend on A1 yield ["A1", "A1"].
        ArrayList<String> deps = new ArrayList<String>();
        for (int i = 0; i < size(); i++) {
            Highlight hight = getHighlight(i);
            deps.addAll(Arrays.asList(hight.dependence(ca)));
        }
        return deps.toArray(new String[deps.size()]);
    }

    /**
     * 执行高亮
     *
     * @param ce         单元格元素
     * @param calculator 计算器
     */
    public void execute(CellElement ce, Calculator calculator) {
        // Two passes: no action runs until every condition has been evaluated on the cell. If
        // items 0 and 2 pass, passedList is [0, 2] and their actions run in that order, so item
        // 2's style change is applied after item 0's.
        IntList passedList = new IntList();
        for (int ii = 0; ii < size(); ii++) {
            if (getHighlight(ii).eval(ce, calculator)) {
                passedList.add(ii);
            }
        }
        for (int ii = 0; ii < passedList.size(); ii++) {
            getHighlight(passedList.get(ii)).action(ce, calculator);
        }
    }

    /**
     * 关联分析
     *
     * @param provider    计算器提供者
     * @param exTool      分析工具类
     * @param currentCr 当前单元格
     */
    public void analyzeCorrelative(CalculatorProvider provider, ExTool exTool, ColumnRow currentCr) {
        // Each item records its own correlations for the current cell; the group adds nothing.
        for (int i = 0; i < size(); i++) {
             getHighlight(i).analyzeCorrelative(provider, exTool, currentCr);
        }
    }

    /**
     * 克隆
     *
     * @return 新对象
     * @throws CloneNotSupportedException 不支持异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the array reference, so a fresh array of cloned items replaces it and
        // the copy shares no Highlight with this group; a null array stays null.
        HighlightGroup newHighlightGroup = (HighlightGroup) super.clone();
        if (this.highlight_array != null) {
            newHighlightGroup.highlight_array = new Highlight[this.highlight_array.length];
            for (int i = 0; i < newHighlightGroup.highlight_array.length; i++) {
                newHighlightGroup.highlight_array[i] = (Highlight) getHighlight(i).clone();
            }
        }
        return newHighlightGroup;
    }

    /**
     * 写入XML
     *
     * @param writer  XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // An empty group writes nothing at all, not even an empty "HighlightList" tag.
        if(size() == 0) return;

		writer.startTAG("HighlightList");
        for (int i = 0, size = size(); i < size; i++) {
        	Highlight highlight = getHighlight(i);
        	GeneralXMLTools.writeXMLable(writer, highlight, "Highlight");
        }

        writer.end();
    }

    /**
     * XML读取
     *
     * @param reader 输入XML流
     */
    public void readXML(XMLableReader reader) {
        // Acts on the attribute event of the list element and collects its "Highlight" children;
        // items that ReportXMLUtils returns as null are dropped.
        if (reader.isAttr()) {
            final List list = new ArrayList();
            reader.readXMLObject(new XMLObject(list) {
    			public void readXML(XMLableReader reader) {
    				if (reader.isChildNode() && reader.getTagName().equals("Highlight")) {
    					Highlight hl = ReportXMLUtils.readHighlight(reader);
    					if(hl != null) {
    						((List) getObject()).add(hl);
    					}
            		}
    			}
            });
            // An empty result becomes null so that size() and writeXML treat it as empty.
            if (list.isEmpty()) {
            	this.highlight_array=null;
            } else {
            	this.highlight_array=(Highlight[])list.toArray(new Highlight[list.size()]);
            }
        }
    }

    /**
     * 是否相等
     * @param o 另一个对象
     * @return 两者相等返回true, 否则返回false。
     */
    public boolean equals(Object o) {
        // Equality rests on the highlight arrays alone, compared through ComparatorUtils.
        return o instanceof HighlightGroup && ComparatorUtils.equals(this.highlight_array, ((HighlightGroup) o).highlight_array);
    }
}
