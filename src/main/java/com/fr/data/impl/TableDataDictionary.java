/*
 * Supplies dictionary data from a table data source, holding the source and, through the
 * constructor, the key and value column indexes (0 and 1 by default). When the source is a named
 * table wrapping a database query, asTableData renders the query against the calculator, with any
 * $ parameters the calculator cannot resolve pushed as a namespace. It also remembers the rendered
 * query and the wrapped source. isShareAvailable compares against those stored values, so it
 * relies on asTableData having run first. dependence reports the variables the source needs, and
 * readXML/writeXML persist the source under a TableDataDictAttr element.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.TemplateUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据集的字典对象
 */
public class TableDataDictionary extends FormulaDisplayDictionary {
	private TableData tableData;
	private transient List kvs;
	/**
	 * Query text last rendered by asTableData; isShareAvailable compares a fresh rendering with
	 * it.
	 */
	private transient String query;
	/**
	 * Inner table data last unwrapped by asTableData, compared by isShareAvailable for recursion
	 * tables.
	 */
	private transient TableData tempTableData;

	public TableDataDictionary() {
		this(TableData.EMPTY_TABLEDATA, 0, 1);
	}

	public TableDataDictionary(TableData tableData, int keyColumnIndex,
			int valueColumnIndex) {
		this.setTableData(tableData);
		this.setKeyColumnIndex(keyColumnIndex);
		this.setValueColumnIndex(valueColumnIndex);
	}

	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	public TableData getTableData() {
		return this.tableData;
	}

	public String[] dependence(CalculatorProvider ca) {
		List<String> list = new ArrayList<String>();

		// Collects the parent's dependences first, then the names of the source's parameters,
		// skipping null entries and null names.
		String[] superDep = super.dependence(ca);
		if (superDep != null) {
			for (int i = 0; i < superDep.length; i++) {
				list.add(superDep[i]);
			}
		}

		if (tableData != null) {
			ParameterProvider[] pars = tableData.getParameters((Calculator) ca);
			if (pars != null && pars.length != 0) {
				for (int i = 0; i < pars.length; i++) {
					ParameterProvider p = pars[i];
					if (p != null && p.getName() != null) {
						list.add(p.getName());
					}
				}
			} else {
				// Without declared parameters, a named database source yields the names parsed
				// from its query text, and those are returned on their own.
				if (isDBNameTableData((Calculator) ca)) {
					DBTableData db = (DBTableData) ((NameTableData) getTableData()).getTableData();
					return BaseScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters(db.getQuery(), true));
				}
			}
		}
		return list.toArray(new String[0]);
	}

	private boolean isDBNameTableData(Calculator c) {
		// Resolves the named table through createTableData with the calculator to test its
		// concrete type.
		return (tableData instanceof NameTableData && ((NameTableData) tableData).createTableData(c) instanceof DBTableData);
	}

	private boolean isNameTableData(Calculator c) {
		return (tableData instanceof NameTableData);
	}

	private boolean isDBTableData(Calculator c) {
		if (isNameTableData(c)) {
			return ((NameTableData) tableData).createTableData(c) instanceof DBTableData;
		}
		return false;
	}

	@Override
	protected TableData asTableData(Calculator c) {
		if (isNameTableData(c)) {
			
			tempTableData = ((NameTableData) getTableData()).getTableData();
			
			if (isDBTableData(c)) {
				DBTableData dbTableData = (DBTableData) ((NameTableData) getTableData()).getTableData();
				
				// 创建一个用于解析$的命名空间
				ParameterMapNameSpace pn = getDBParameterNameSpace(c);
				
				c.pushNameSpace(pn);//加入参数
				// The query is re-rendered on every call because it can reference parameters; the
				// namespace is pushed before and removed right after, so it affects only this
				// rendering.
				query = TemplateUtils.renderTpl(c, dbTableData.getQuery()); // 每次都要重新渲染Query，因为sql语句中可能有参数
				// A new DBTableData is built on the same database with the rendered text and given
				// the original's share flag, leaving the stored source untouched.
				DBTableData result = new DBTableData(dbTableData.getDatabase(), query);
				c.removeNameSpace(pn);//移除参数
				result.setShare(dbTableData.isShare());
				
				return result;
			}
		}
		return getTableData();
	}

	@Override
	protected boolean isShareAvailable(Calculator c) {
		if (!super.isShareAvailable(c)) {
			return false;
		}
		  // Expects a NameTableData source whenever the parent allows sharing. A database source
		  // is shareable only while the query rendered now equals the one asTableData stored, and
		  // a recursion source only while it equals the stored inner table; any other type is
		  // never shared.
		  TableData db=((NameTableData)getTableData()).getTableData();
		  if(db instanceof DBTableData){
		   return ComparatorUtils.equals(query, TemplateUtils.renderTpl(c, ((DBTableData)db).getQuery()));
		  }
		  if(db instanceof RecursionTableData){
		   return db.equals(tempTableData);
		  }
		  return false;
	}

	/**
     * 获取参数
	 * @return 参数
	 */
	public ParameterMapNameSpace getDBParameterNameSpace(Calculator c) {
		DBTableData db = (DBTableData) ((NameTableData) getTableData()).getTableData();
		ParameterProvider[] ps = db.getParameters(c);//这里取$
		Map<String, Object> paraMap = new HashMap<String, Object>();
		for (int i = 0; i < ps.length; i++) {
			try {
				String _key = ps[i].getName();
				Object _value = ps[i].getValue();
				
				// Only parameters the calculator evaluates to null are collected, so variables it
				// already defines keep their own values.
				if(StableUtils.isNull(c.eval(_key))){//没有定义该变量，必须把这个参数存起来
					
					//强制计算$值
					if (_value instanceof FormulaProvider) {
						_value = c.evalValue((FormulaProvider)_value);
					}

					// null值不允许存在
					if (!StringUtils.isEmpty(GeneralUtils.objectToString(_value))) {
						// The evaluated value is stored; empty values are skipped.
						paraMap.put(ps[i].getName(), _value);
					}
				}
			} catch (UtilEvalError e) {
				// An evaluation error is logged and that parameter is left out of the map.
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		
		return ParameterMapNameSpace.create(paraMap);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tmpName = reader.getTagName();
			if ("TableDataDictAttr".equals(tmpName)
					|| "TableDataMapAttr".equals(tmpName)) {
				String tmpVal = null;
				if ((tmpVal = reader.getAttrAsString("keyColumnIndex", null)) != null) {
					// Stored attributes are 1-based, so keyColumnIndex="1" becomes column index 0.
					this.setKeyColumnIndex(Integer.parseInt(tmpVal) - 1);
				}
				if ((tmpVal = reader.getAttrAsString("valueColumnIndex", null)) != null) {
					this.setValueColumnIndex(Integer.parseInt(tmpVal) - 1);
				}
				if ((tmpVal = reader.getAttrAsString("tableDataName", null)) != null) {
					// A tableDataName attribute wraps the name in a NameTableData; a nested
					// TableData element read afterwards replaces it.
					this.setTableData(new NameTableData(tmpVal));
				}
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							if ("TableData".equals(reader.getTagName())) {
								setTableData(DataCoreXmlUtils.readXMLTableData(reader));
							}

							if ("Condition".equals(reader.getTagName())) {
								// Sets the inherited condition field from a nested Condition
								// element.
								condition = DataCoreXmlUtils.readCondition(reader);
							}
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("TableDataDictAttr");
		DataCoreXmlUtils.writeXMLTableData(writer, getTableData());
		writer.end();
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof TableDataDictionary))
			return false;
		// Equal when the parent's equality holds and the sources match via ComparatorUtils.equals.
		return super.equals(obj)
				&& ComparatorUtils.equals(tableData, ((TableDataDictionary) obj).tableData);
	}
	
	public String toString() {
		return "TableDataDict[" + this.getTableData() + "]";
	}
}
