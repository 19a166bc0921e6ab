/*
 * Builds a key/value dictionary from two formulas. produceFormula is evaluated once to get the key
 * list; then, for each key, the variable $$$ is set and excuteFormula is evaluated to get that
 * key's value, or the key itself is used when that formula is empty. Results are cached in kvs as
 * Dictionary.MV pairs, which entrys iterates and get searches; get rebuilds the cache with the
 * looked-up key pushed as the current value. Both formulas are persisted as child XML tags and
 * feed dependence and analyzeCorrelative.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 生成公式的字典对象
 */
public class FormulaDictionary extends AbstractDict {
	public static final String XML_TAG = "FormulaDict";
	public static final String E_XML_TAG = "EFormulaDict";
    
	private String produceFormula;// key集产生公式
	private String excuteFormula; // 执行公式，根据上一步计算出的key值计算相应的value值
	// 缓存的键值对
	private transient List kvs;
	
	public FormulaDictionary() {
	}
    
    /**
     * 获取键集产生公式
     * 
     * @return 字符串
     */
    public String getProduceFormula() {
        return produceFormula;
    }
    
    /**
     * 设置键集产生公式
     * 
     * @param produceFormula 字符串
     */
    public void setProduceFormula(String produceFormula) {
        this.produceFormula = produceFormula;
    }
          
    /**
     * 获取执行公式
     * 
     * @return 字符串
     */
    public String getExcuteFormula() {
        return this.excuteFormula;
    }
    
    /**
     * 设置执行公式
     * 
     * @param excuteFormula 字符串
     * 
     */
    public void setExcuteFormula(String excuteFormula) {
        this.excuteFormula = excuteFormula;
    }
    
	/**
	 * 依赖于的变量。
	 * @param ca 计算器。
	 * @return 依赖。
	 */
	public String[] dependence(CalculatorProvider ca){
		// Each formula is parsed without its first character, the leading '='; an empty formula
		// adds nothing. The result lists the parent's dependences first, then the execute
		// formula's, then the produce formula's.
		String[] ex=new String[0];
		if(StringUtils.isNotEmpty(excuteFormula)) {
			ex=BaseScriptUtils.getDependenceByFormula(excuteFormula.substring(1));
		}
		String[] pr=new String[0];
		if(StringUtils.isNotEmpty(produceFormula)){
            pr=BaseScriptUtils.getDependenceByFormula(produceFormula.substring(1));
		}
		
		String[] ep=(String[])ArrayUtils.addAll(ex, pr);
		return (String[])ArrayUtils.addAll(super.dependence(ca), ep);
	}

    /**
     * 计算键值对，并返回其迭代器。
     * 
     * @return 迭代器。
     * 
     */
    public Iterator entrys(Calculator c) {
    	// A supplied calculator always forces a rebuild, since values may depend on its variables;
    	// the cache is reused only when no calculator is given and a cache already exists.
    	if(c != null || kvs == null){
			createKVS(c);
		}
		return new EntryIterator();
	}


	public Iterator entrys(Calculator c,int startIndex,int endIndex) {
		// Delegates to entrys(c); the index range is not applied, so the whole key list is
		// iterated.
		return entrys(c);
	}


	public Object get(Object key, Calculator c) {
		// 公式字典的值依赖于key值，也就是 $$ 变量
		CurrentValueNameSpace ns = new CurrentValueNameSpace(key);
		// CurrentValueNameSpace makes $$ resolve to the looked-up key while the formulas run; it
		// is removed right after, and the rebuilt kvs replaces any earlier cache.
		c.pushNameSpace(ns);
		createKVS(c);
		c.removeNameSpace(ns);
		int len = kvs.size();
		// Linear scan comparing models with ComparatorUtils.equals; the first match's view is
		// returned, and null is returned when no key matches.
		for (int i=0; i<len;i++) {
			Dictionary.MV entry = (Dictionary.MV)kvs.get(i);
			if(ComparatorUtils.equals(entry.getModel(),key)) {
				return entry.getView();
			}
		}
		return null;
	}
	
	public void reset(){
		kvs = null;
	}
	
	private void createKVS(Calculator c){
		if (c == null) {
			// A fresh calculator is used when none is given, so keys and values come from formulas
			// evaluated without outside variables.
			c = Calculator.createCalculator();
		}
		List keys = keyProduce(c);
		kvs = new ArrayList(keys.size());
		int len = keys.size();
		for(int i = 0; i < len; i++) {
			Object key = keys.get(i);
			
			if(len > 0){
				// $$$ carries the current key into the evaluation of excuteFormula.
				c.set("$$$", key);
			}
			kvs.add(new Dictionary.MV(key, valueProduce(key, c)));
		}
		// Removed after the loop so the last key does not stay visible to later evaluations on a
		// shared calculator.
		c.remove("$$$");
	}

	/**
	 * 利用key公式和计算器计算得到一个多个key组成的list，即key列表。
	 * @param c 计算器
	 * @return key列表。
	 */
	private List keyProduce(Calculator c){
		if (c == null) {
			c = Calculator.createCalculator();
		}

		FArray result = null;
        Object ob = null; 
        try {
            // An empty produce formula, or an evaluation error (which is logged), leaves ob null,
            // and that becomes a one-element key list holding null.
            if (!StringUtils.isEmpty(this.produceFormula)) {
                    ob = c.evalValue(this.produceFormula);
            }
        } catch (UtilEvalError e) {
        	FRLogger.getLogger().error(e.getMessage(), e);
        }
		// Only an FArray yields several keys; any other single value, e.g. 5, is wrapped as the
		// list [5].
		if (ob instanceof FArray) {
			result = (FArray)ob;
		}else{
			result = new FArray(new Object[]{ob});
		}

		return result.toList();
	}

	// 根据key值计算得到value值，未设置执行公式时value即key
	private Object valueProduce(Object key,Calculator c) {
		Object ob = key;
		try {
            if (!StringUtils.isEmpty(this.excuteFormula)) {
                    ob = c.evalValue(this.excuteFormula);
            }
        } catch (UtilEvalError e) {
        	// On an evaluation error the message is logged and the key itself is returned as the
        	// value.
        	FRLogger.getLogger().error(e.getMessage(), e);
        }
		return ob;
	}

	public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
		// Relation creation is on only around these two statements, which run against currentCr
		// with their leading '=' stripped.
		exTool.setCreateRelation(true);

		if(StringUtils.isNotEmpty(produceFormula)) {
			calculator.exStatement(currentCr,getPureFormulaContent(produceFormula));
		}

		if(StringUtils.isNotEmpty(excuteFormula)) {
			calculator.exStatement(currentCr, getPureFormulaContent(excuteFormula));
		}

		exTool.setCreateRelation(false);
	}
	
	/*
	 * 去掉键集产生公式或执行公式开头的"="
	 */
	private String getPureFormulaContent(String formulaString) {
		return formulaString.startsWith("=") ? formulaString.substring(1)
				: formulaString;
	}
	/**
	 * 读xml文件
	 * @param reader xml Reader
	 */
	public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each call handles one child element, and its tag name decides which formula the element
        // text fills.
        if (reader.isChildNode()) {
            if (FormulaDictionary.XML_TAG.equals(reader.getTagName())) {
                this.setProduceFormula(reader.getElementValue());
            } else if (FormulaDictionary.E_XML_TAG.equals(reader.getTagName())) {
                this.setExcuteFormula(reader.getElementValue());
            }
        }
	}	
	
	/**
	 * 写xml文件
	 * @param writer xml Writer
	 */
    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
        // Empty formulas are not written, so readXML leaves those fields unset.
        if (!StringUtils.isEmpty(produceFormula)) {
            writer.startTAG(FormulaDictionary.XML_TAG)
                .textNode(produceFormula)
                .end();
        }
        
        if (!StringUtils.isEmpty(excuteFormula)) {
            writer.startTAG(FormulaDictionary.E_XML_TAG)
                .textNode(excuteFormula)
                .end();
        }
	}

	public boolean equals(Object obj) {
		// Equality covers only the two formulas; the cached kvs are ignored.
		return obj instanceof FormulaDictionary
				&& ComparatorUtils.equals(((FormulaDictionary)obj).excuteFormula, excuteFormula)
				&& ComparatorUtils.equals(((FormulaDictionary)obj).produceFormula , produceFormula);
	}

	private class EntryIterator implements Iterator{
		private int next = 0;
		/**
		 * Returns <tt>true</tt> if the iteration has more elements.
		 * 
		 * @return <tt>true</tt> if the iterator has more elements.
		 */

		public boolean hasNext() {
			// Reads the outer kvs field on every call, so a rebuild during iteration is seen by
			// this iterator from its current position.
			return next < kvs.size();
		}

		/**
		 * Returns the next element in the iteration.
		 * 
		 * @return the next element in the iteration.
		 */
		public Object next() {
			Object res = kvs.get(next);
			next++;
			return res;	
		}

		/**
		 * 不支持删除，调用无任何效果。
		 */
		public void remove() {
			
		}
	}
}
