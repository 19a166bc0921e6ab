/*
 * Base condition that gives empty defaults for the Condition contract (eval yields false,
 * evalTableData an empty array, no dependences, an empty JSON object) plus a shared index shortcut
 * for row filtering. Subclasses call getFilterRows before their own scan; on an IndexDataModel it
 * goes to getFilterRowsByIndex, which resets emptyFlag and asks getRowsByIndex for the rows found
 * through the model's key lookup. emptyFlag is the only state passed between those two methods, so
 * it is rewritten on every lookup.
 */
package com.fr.data.condition;

import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public abstract class AbstractCondition implements Condition {

	/**
	 * Set by getRowsByIndex when an index lookup ran but matched nothing, so getFilterRowsByIndex
	 * can tell "no match" apart from "index not used".
	 */
	private boolean emptyFlag;

	@Override
	public boolean eval(Object obj, CalculatorProvider calculator) {
		return false;
	}

	@Override
	public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool,
								   ColumnRow currentCr) {

	}

	@Override
	public int[] evalTableData(DataModel resultSet, int[] sourceIndices,
			int currentColumnIndex, CalculatorProvider calculator) {
		return new int[0];
	}

	/**
	 * 从索引获取结果集.
	 *
	 * @param sourceResultSet    resultSet
	 * @param currentColumnIndex 列索引
	 * @param rows               原返回行数
	 * @param calculator         计算器提供器
	 * @return 返回行数
	 */
	protected int[] getFilterRows(DataModel sourceResultSet, int currentColumnIndex, int[] rows, CalculatorProvider calculator) {
		// Only index-backed models get the shortcut; an IllegalArgumentException thrown during the
		// lookup leaves rows exactly as given.
		if (sourceResultSet instanceof IndexDataModel) {
			try {
				rows = getFilterRowsByIndex((IndexDataModel) sourceResultSet, currentColumnIndex, rows, calculator);
			} catch (IllegalArgumentException ignore) {

			}
		}
		return rows;
	}

	private int[] getFilterRowsByIndex(IndexDataModel sourceResultSet, int currentColumnIndex, int[] rows, CalculatorProvider calculator) {
		if (this == null) {
			return rows;
		}
		int[] indexRows = null;
		// Reset before every lookup so a flag left by an earlier call cannot turn this call's
		// result into an empty match.
		emptyFlag = false;
		try {
			indexRows = getRowsByIndex(sourceResultSet, rows, calculator);
		} catch (TableDataException e) {
			FRLogger.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		// Three outcomes: a non-empty index result replaces rows; an empty result with emptyFlag
		// set is returned as is, meaning no row matches; otherwise (index not applicable, blank
		// key, lookup error) rows comes back unchanged for a full scan.
		if (indexRows != null && indexRows.length > 0) {
			return indexRows;
		}
		if (emptyFlag) {
			return indexRows;
		}
		return rows;
	}

	private int[] getRowsByIndex(IndexDataModel sourceResultSet, int[] rows, CalculatorProvider calculator) throws TableDataException {
		if (rows == null) {
			return null;
		}
		int retRows[] = null;
		Set<Integer> retRowsSet = new LinkedHashSet<Integer>();
		// The index is used only for a CommonCondition and only while rows still covers every row
		// of the model, i.e. no earlier filter narrowed it; otherwise the empty set falls through
		// to the final conversion.
		if (this instanceof CommonCondition && rows.length == sourceResultSet.getRowCount()) {
			//在索引条件下使用索引加快速度，操作符暂时只支持等于操作机制
			if (((CommonCondition) this).getCompare().getOp() == 0) {
				Object key = ((CommonCondition) this).resolveRightValueOfCompare(calculator).getValue();
				int columnIndex = ((CommonCondition) this).findColumIndexInDataModel(sourceResultSet);
				if (columnIndex >= 0) {
					try {
						// A blank key returns null, which the caller treats as "not applicable"
						// and so keeps rows.
						if (StringUtils.isNotEmpty(GeneralUtils.objectToString(key))) {
							// Each array element is looked up on its own and the hits merge in the
							// LinkedHashSet; e.g. keys [a, b] with hits {1,4} and {4,7} give [1,
							// 4, 7], duplicates dropped and first-seen order kept.
							if (key instanceof FArray) {
								for (int i = 0; i < ((FArray<Object>) key).length(); i++) {
									retRows = sourceResultSet.getAllRowByKey(((FArray<Object>) key).elementAt(i), columnIndex);
									Collections.addAll(retRowsSet, ArrayUtils.toObject(retRows));
								}
							} else {
								retRows = sourceResultSet.getAllRowByKey(key, columnIndex);
								Collections.addAll(retRowsSet, ArrayUtils.toObject(retRows));
							}
							if (retRowsSet != null && retRowsSet.isEmpty()) {
								emptyFlag = true;
							}
						} else {
							return null;
						}

					} catch (Exception e) {
						// Errors are logged, not rethrown; whatever rows were collected before the
						// failure are still returned.
						FRLogger.getLogger().error(e.getMessage(), e);
					}
				}
			}

		}

		// Converts the boxed set back to int[]; the result is empty when the index path was
		// skipped.
		return ArrayUtils.toPrimitive(retRowsSet.toArray(new Integer[retRowsSet.size()]));

	}


	@Override
	public String[] dependence(CalculatorProvider ca) {
		return new String[0];
	}

	@Override
	public void modColumnRow(ModColumnRowProvider mod) {
	}

	/**
	 * 行列转换
	 *
	 * @param mod 行列转换器
	 */
	public void modColumnRow(MOD_COLUMN_ROW mod) {

	}

	@Override
	public void formula2Value(Calculator c) {
	}

	@Override
	public void buidExecuteSequenceList(List list, Calculator c) {
	}

	@Override
	public void readXML(XMLableReader reader) {
		//由子类具体实现.
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		//由子类具体实现.
	}

	/**
	 * 克隆
	 *
	 * @return 返回条件的克隆对象
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 生成json串
	 *
	 * @return json串
	 * @throws Exception json异常
	 */
	public JSONObject createJSON() throws Exception {
		return new JSONObject();
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {

	}
}
