/*
 * Condition that compares one column's values against a Compare whose right-hand value may be a
 * literal, a formula, a parameter or a variable. evalTableData first lets the inherited index
 * shortcut narrow the rows, then locates the column (by 1-based number, else by name), resolves
 * the right value through the calculator, and keeps each in-range row whose cell passes the
 * compare. eval tests a single value the same way. Resolved values go into a cloned Compare, so
 * the stored compare keeps its unresolved form and can be resolved again on later calls. The
 * condition round-trips through XML and JSON and deep-copies its compare when cloned.
 */
package com.fr.data.condition;

import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * 公用条件
 *
 */
public class CommonCondition extends AbstractCondition {
	protected String columnName;
	/**
	 * Holds the operator and right-hand value; eval, dependence and resolveRightValueOfCompare
	 * read it without a null check, so those calls need it set.
	 */
	protected Compare compare;

	/**
	 * 1-based column position; 0 (the default) or any value outside 1..columnCount makes lookups
	 * fall back to columnName.
	 */
	protected int columnNumber;

	public CommonCondition() {
	}

	public CommonCondition(String columnName, int op, Object value) {
		this(columnName, new Compare(op, value));
	}

	public CommonCondition(String columnName, Compare compare) {
		this.columnName = columnName;
		this.compare = compare;
	}

	public CommonCondition(String columnName, int columnNumber, Compare compare) {
		this(columnName, compare);
		this.columnNumber = columnNumber;
	}

	/**
	 * @return the compare
	 */
	public Compare getCompare() {
		return compare;
	}

	/**
	 * @param compare the compare to set
	 */
	public void setCompare(Compare compare) {
		this.compare = compare;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}

	/*
	 * 行列转换
	 */
	public void modColumnRow(ModColumnRowProvider mod) {
		Compare cp = getCompare();
		if (cp != null) {
			cp.modColumnRow(mod);
		}
	}

	public void formula2Value(Calculator c) {
		if (compare != null) {
			compare.fm2Value(c);
		}
	}

	public void buidExecuteSequenceList(List list, Calculator c) {
		if (compare != null) {
			GeneralUtils.dealBuidExecuteSequence(compare.getValue(), list, c);
		}
	}

	@Override
	public String[] dependence(CalculatorProvider ca) {
		return compare.dependence(ca);
	}

	@Override
	public boolean eval(Object obj, CalculatorProvider calculator) {
		// String and Primitive values are used as they are; anything else is resolved as a
		// variable and, when that gives non-null, placed in a clone so the stored compare is left
		// untouched.
		Compare c = getCompare();
		Object right = c.getValue();

		if (!(right instanceof String) && !(right instanceof Primitive)) {
			right = calculator.resolveVariable(right);
			if (right != null) {
				try {
					c = (Compare)c.clone();
					c.setValue(right);
				} catch (CloneNotSupportedException e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}
			}
		}
		// A Result is first converted with this condition; a null conversion fails the test
		// instead of being compared.
		if (obj instanceof Result) {
			Object re = ((Result) obj).toResult(this);
			return re != null && c.eval(re);
		} else {
			return c.eval(obj);
		}
	}

	/**
	 * 用于对DataModel对象的过滤
	 */
	@Override
	public int[] evalTableData(DataModel resultSet, int[] sourceIndices,
			int currentColumnIndex, CalculatorProvider calculator) {
		// The index shortcut may return narrowed rows, an empty array (no match) or the input
		// unchanged; the scan below then rechecks only those rows.
		sourceIndices = super.getFilterRows(resultSet, currentColumnIndex, sourceIndices, calculator);
		if (resultSet == null) {
			return new int[0];
		}
		int columnIndex = findColumIndexInDataModel(resultSet);

		// The column could not be found by number or name, so no row can match.
		if (columnIndex == -1) {
			return ArrayUtils.EMPTY_INT_ARRAY;
		}
		
		// 计算行数.
		int rowCount = calculateRowCount(resultSet); 
		//如果之前的条件没对行号进行过滤，就新建一个序列
		sourceIndices = initSourceIndices(sourceIndices, rowCount);
		IntList res = new IntList();
		Compare c = getCompare();
        if (c != null) {
            // Resolution happens once per call, not per row, so a formula or parameter is
            // evaluated a single time for the whole scan.
            c = resolveRightValueOfCompare(calculator);
            res = calculateSuitableRowIndexes(resultSet, c, sourceIndices, columnIndex, rowCount);
            
        }
		return res.toArray();
	}

	/**
	 * Writes "" into the field itself, so a null name is replaced permanently after the first
	 * lookup.
	 */
	private void ensureColumnNameNotNull() {
		if(columnName == null){
			columnName = "";
		}
	}

	// -1 代表没有找到.
	public int findColumIndexInDataModel(DataModel resultSet) {
		int columnIndex = -1;
		ensureColumnNameNotNull();
		try {
			int columnCount = resultSet.getColumnCount(); 
			// A valid number wins over the name; e.g. columnNumber 3 in a 5-column model gives
			// index 2, while 0 or 6 falls through to the name search.
			if (columnNumber > 0 && columnNumber < columnCount + 1) {
				columnIndex = columnNumber - 1;
			} else {
				for (int i = 0; i < columnCount; i++) {
					// The first column whose name matches is taken; later duplicates are ignored.
					if (ComparatorUtils.tableDataColumnNameEquals(this.columnName, resultSet.getColumnName(i))) {
						columnIndex = i;
						break;
					}
				}
			}


		} catch (TableDataException e) {
			FRLogger.getLogger().error(e.getMessage(),e);
		}
		return columnIndex;
	}

	// 取行数出错时返回0
	private int calculateRowCount(DataModel resultSet) {
		try {
			// A failure is logged and counted as 0 rows, so the bounds check in the scan then
			// drops every index.
			return resultSet.getRowCount();
		}catch(TableDataException e) {
			FRLogger.getLogger().error(e.getMessage(),e);
		}
		return 0;
	}
	
	private int[] initSourceIndices(int[] sourceIndices, int rowCount) {
		if (sourceIndices == null) {
			// A null list means no earlier filter ran, so every row 0..rowCount-1 is a candidate.
			return IntList.range(rowCount); 
		}
		return sourceIndices;
	}

	/**
	 *	解析比较值,需要时clone Compare,最后返回的还是Compare
	 * @param calculator 计算器
	 * @return 比较对象
	 */
	public Compare resolveRightValueOfCompare(CalculatorProvider calculator) {
		Compare c = compare;
		Object right = c.getValue();

		if (!(right instanceof String) && !(right instanceof Primitive)) {
			// A formula is evaluated by its content; an evaluation error sets right to null, which
			// keeps the original compare below.
			if (right instanceof FormulaProvider) {
				try {
					right = calculator.evalValue(((FormulaProvider) right).getContent());
				} catch (UtilEvalError e) {
					right = null;
				}
			} else if (right instanceof Parameter) {
				try {
					// A parameter is evaluated by its name; on failure right still holds the
					// Parameter object and the error is only logged.
					right = calculator.eval(((Parameter) right).getName());
				} catch (UtilEvalError e) {
					FRLogger.getLogger().info(e.getMessage());
				}
				// A JSON array result becomes an FArray so the index lookup and the compare can
				// treat it as multiple values; elements that cannot be read are skipped.
				if (right instanceof JSONArray) {
						JSONArray ja = (JSONArray) right;
						FArray fa = new FArray();
						int len = ja.length();
						for (int k = 0; k < len; k++) {
							try {
								fa.add(ja.get(k));
							} catch (JSONException e) {
								//忽略
							}
						}
						right = fa;
				}
			} else {
				right = calculator.resolveVariable(right);
			}

			// Clones before setting the value so the stored compare keeps the unresolved formula
			// or parameter for later calls.
			if (right != null) {
				try {
					c = (Compare)c.clone();
					c.setValue(right);
				} catch (CloneNotSupportedException e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}
			}
		}
		return c;
	}
	
	/**
	 * 计算合适的行索引
	 * @param resultSet
	 * @param c compare
	 * @param sourceIndices
	 * @param columnIndex
	 * @param rowCount
	 * @return
	 */
	private IntList calculateSuitableRowIndexes(DataModel resultSet, Compare c, int[] sourceIndices, int columnIndex, int rowCount) {
		IntList res = new IntList();
		int len = sourceIndices.length;
		for (int i = 0; i < len; i++) {
			int rowIndex = sourceIndices[i];

			// Indices outside 0..rowCount-1 are skipped silently, and a failed cell read just
			// leaves that row out.
			if (rowIndex >= 0 && rowIndex < rowCount) {
				try {
					Object o = resultSet.getValueAt(rowIndex, columnIndex);
					if (c.eval(o)) {
						res.add(rowIndex);
					}
				} catch (TableDataException e) {
					FRLogger.getLogger().error(e.getMessage(),e);
				}
			}
		}
		return res;
	}

	/**
	 * 是否相等
	 *
	 * @param obj 对象
	 * @return 相等返回true
	 */
	public boolean equals(Object obj) {
		// Column number, name and compare must all match; a CommonCondition subclass instance can
		// equal a plain one.
		return obj instanceof CommonCondition &&
				((CommonCondition) obj).columnNumber == columnNumber &&
				ComparatorUtils.equals(((CommonCondition) obj).columnName, columnName) &&
				ComparatorUtils.equals(((CommonCondition) obj).compare, compare);
	}

	/**
	 * 打印
	 *
	 * @return 比较结果
	 */
	public String toString() {

		// Shows the column name when set, otherwise the column number with its localized label.
		return StringUtils.isNotEmpty(columnName)
				? "(" + Inter.getLocText("ColumnName") + ":" + columnName + ") " + compare
				: "(" + Inter.getLocText("Datasource-Column_Index") + ":" + columnNumber + ") " + compare;
	}

	/**
	 * Reads this object from the xml reader.
	 * @param reader The xml reader.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tmpNodeName = reader.getTagName();
			if ("Compare".equals(tmpNodeName) ||
					// 兼容
					"Condition".equals(tmpNodeName)) {
				// A fresh compare is created before reading so the XML fills a new object; the
				// legacy Condition tag is read the same way.
				compare = new Compare(0, "");
				reader.readXMLObject(compare);
			} else if ("CNAME".equals(tmpNodeName)) {
				String name = reader.getElementValue();
				columnName = (name == null ? "" : name);
			} else if ("CNUMBER".equals(tmpNodeName)) {
				// The element text is parsed as an integer; non-numeric text throws
				// NumberFormatException.
				columnNumber = Integer.parseInt(reader.getElementValue());
			} else if ("SelectionColumn".equals(tmpNodeName)) {
				// 兼容旧格式，列名存在name属性中
				columnName = reader.getAttrAsString("name", "");
			}
		}
	}

	/**
	 * Writes the xml.
	 * @param writer The xml writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Only -1 is skipped, so the default 0 is still written as CNUMBER.
		if (columnNumber != -1) {
			writer.startTAG("CNUMBER").textNode(String.valueOf(columnNumber));
			writer.end();
		}
		if (StringUtils.isNotEmpty(columnName)) {
			writer.startTAG("CNAME").textNode(columnName == null ? "" : columnName);
			writer.end();
		}

		if (compare != null) {
			compare.writeXML(writer);
		}
	}


	/**
	 * 克隆 获取普通条件的一个复制品
	 * @return  复制品
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so compare is cloned separately to keep the two
		// conditions from sharing one.
		CommonCondition newCondition = (CommonCondition) super.clone();
		if (compare != null) {
			newCondition.compare = (Compare) compare.clone();
		}
		return newCondition;
	}

	/**
	 * 生成json串
	 *
	 * @return json串
	 * @throws Exception json异常
	 */
	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();
		if (columnName != null) {
			jo.put("columnname", columnName);
		}
		// 0 is the unset default, so it is left out of the JSON.
		if (columnNumber != 0) {
			jo.put("columnNumber", columnNumber);
		}

		if (compare != null) {
			jo.put("compare", compare.createJSON());
		}

		return jo;
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// Only keys that are present overwrite fields; missing keys leave the current values in
		// place.
		if (jo.has("columnname")) {
			columnName = jo.getString("columnname");
		}
		if (jo.has("columnNumber")) {
			columnNumber = jo.getInt("columnNumber");
		}
		if (jo.has("compare")) {
			Compare cp = new Compare();
			cp.parseJSON(jo.getJSONObject("compare"));
			compare = cp;
		}
	}
}
