/*
 * Condition whose test is a formula evaluated by the calculator, passing only when the result
 * equals Boolean.TRUE. eval places the tested value in a CurrentValueNameSpace for a single
 * evaluation; evalTableData narrows rows through the inherited index shortcut, then walks the
 * candidate rows with one SingleRowNameSpace whose row and current value are updated before each
 * evaluation. Each namespace is pushed before evaluation and removed afterwards. The formula is
 * kept without a leading "=" when read from XML and round-trips through the Formula tag; JSON
 * support is empty.
 */
package com.fr.data.condition;

import com.fr.base.BaseScriptUtils;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import org.json.JSONObject;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 公式条件过滤器.
 *
 */
public class FormulaCondition extends AbstractCondition {
	// 公式中内容，不包含"="
	private String formulaContent;

	public FormulaCondition() {

	}

	public FormulaCondition(String formula) {
		this.formulaContent = formula;
	}

	public String getFormula() {
		return formulaContent;
	}

	public void setFormula(String formula) {
		this.formulaContent = formula;
	}

	@Override
	public String[] dependence(CalculatorProvider ca) {
		return BaseScriptUtils.getDependenceByFormula(formulaContent);
	}

	@Override
	public void modColumnRow(ModColumnRowProvider mod) {
		this.formulaContent = mod.mod_fm_statement(formulaContent);
	}

	@Override
	public boolean eval(Object obj, CalculatorProvider calculator) {
		// A FormulaProvider is unwrapped to its computed result so the formula sees a plain value.
		if (obj instanceof FormulaProvider) {
			obj = ((FormulaProvider) obj).getResult();
		}
		Object returnValue;

		// 将obj存到命名空间里
		CurrentValueNameSpace currentValueNameSpace = new CurrentValueNameSpace(obj);
		// Pushed so the formula can refer to the tested value; it is removed after evaluation
		// because the calculator is shared with the caller.
		calculator.pushNameSpace(currentValueNameSpace);
		returnValue = false;
		try {
			// Any evaluation error is logged and leaves the result false, so the namespace is
			// still removed below.
			returnValue = ComparatorUtils.equals(Boolean.TRUE, calculator.evalValue(getFormula()));
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		calculator.removeNameSpace(currentValueNameSpace);

		return (Boolean) returnValue;
	}


	/**
	 * 输出记录公式的依赖、被依赖关系
	 *
	 * @param calculator 计算器
	 * @param exTool     工具
	 * @param currentCr  当前格子
	 */
	@Override
	public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool,
								   ColumnRow currentCr) {
		// The relation flag is switched on only around this one statement so later statements on
		// the shared ExTool are not recorded.
		exTool.setCreateRelation(true);
		calculator.exStatement(currentCr, getPureFormulaContent());
		exTool.setCreateRelation(false);
	}

	/**
	 * 获取 纯的公式内容(是去掉"="后的公式内容)
	 *
	 * @return 纯的公式内容字符串
	 */
	private String getPureFormulaContent() {
		// Strips one leading "=", e.g. "=A1>0" becomes "A1>0"; content without it is returned
		// unchanged.
		return formulaContent.startsWith("=") ? formulaContent.substring(1) : formulaContent;
	}

	/**
	 * 过滤公式条件.
	 *
	 * @param resultSet          resultSet
	 * @param sourceIndices      sourceIndices
	 * @param currentColumnIndex currentColumnIndex
	 * @param calculator         计算器
	 * @return int[]
	 */
	@Override
	public int[] evalTableData(DataModel resultSet, int[] sourceIndices,
			int currentColumnIndex, CalculatorProvider calculator) {
		sourceIndices = super.getFilterRows(resultSet, currentColumnIndex, sourceIndices, calculator);

		// A missing calculator ends the call with no rows, since every test needs one.
		if (resultSet == null || calculator == null) {
			return new int[0];
		}

		int rowCount = 0;
		try {
			// A failed row count is logged and left at 0, which then fails the bounds check for
			// every index.
			rowCount = resultSet.getRowCount();
		} catch (TableDataException e1) {
			FRLogger.getLogger().error(e1.getMessage(),e1);
		}
		if (sourceIndices == null) {
			//如果之前的条件没对行号进行过滤，就新建一个序列
			sourceIndices = IntList.range(rowCount);
		}
		IntList res = new IntList();
		//关联到当前的值
		SingleRowNameSpace srns = new SingleRowNameSpace(resultSet, Integer.MIN_VALUE, null);
		calculator.pushNameSpace(srns);

		for (int i = 0; i < sourceIndices.length; i++) {
			int rowIndex = sourceIndices[i];

			if (rowIndex >= 0 && rowIndex < rowCount) {
				try {
					srns.setRowIndex(rowIndex);
					// The current value comes from currentColumnIndex, the column being filtered,
					// not from any column named in the formula.
					srns.setCurrentValue(resultSet.getValueAt(rowIndex, currentColumnIndex));
					// A row passes only when the result equals Boolean.TRUE; any other result or
					// an exception drops that row.
					if (ComparatorUtils.equals(Boolean.TRUE, calculator.evalValue(getFormula()))) {
						res.add(rowIndex);
					}
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}
			}
		}
		// Reached after the loop because each row's exception is caught inside it, so the pushed
		// namespace is removed at the end of a normal loop.
		calculator.removeNameSpace(srns);
		return res.toArray();
	}

	/**
	 * 打印
	 *
	 * @return 公式内容
	 */
	public String toString() {
		return formulaContent;
	}

	/**
	 * 判断是否相等
	 *
	 * @param obj 对象
	 * @return 相等 返回true
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof FormulaCondition) {
			FormulaCondition newCondition = (FormulaCondition) obj;
			return ComparatorUtils.equals(newCondition.getFormula(), this.getFormula());
		}
		return false;
	}

	/*
	 * Read this object using XMLableReader.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Formula".equals(tagName)) {
				String content = reader.getElementValue();
				if (StringUtils.isNotBlank(content)) {
					// Blank content leaves the current formula untouched; otherwise one leading
					// "=" is removed before storing.
					formulaContent = content.startsWith("=") ? content.substring(1) : content;
				}
			}
		}
	}

	/**
	 * 写入xml.
	 *
	 * @param writer XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		// A blank formula writes no Formula tag at all.
		if (StringUtils.isNotBlank(formulaContent)) {
			writer.startTAG("Formula").textNode(getFormula()).end();
		}
	}

	@Override
	public JSONObject createJSON() throws Exception {
		// JSON export yields null here instead of the inherited empty object.
		return null;
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
	}
}
