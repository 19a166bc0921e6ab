/*
 * Turns the calculated boxes of a write report into a result sheet that can be written back and
 * edited, working through an SE that holds the box grid, the genealogy of template cells, the SE
 * calculator and the write relation map. Template cell references are resolved into their expanded
 * result boxes, and DB write actions run once per expanded row, with the calculator's ColumnRow
 * attribute set to that row before each run and removed after it. Built-in value verifiers run on
 * each row the same way and collect one result per distinct message and cell set. Appending nails
 * new BCE_Insert boxes into the grid, links them into the parent/son tree and rebuilds the report,
 * while deleting marks boxes deleted and shrinks their rows or columns to zero. Other features
 * render widgets as images for paging, recalculate formulas and replay stashed edits, and the
 * inherited structural edit methods throw UnsupportedOperationException.
 */
package com.fr.write.cal;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.data.SimpleVerifier;
import com.fr.data.Verifier;
import com.fr.file.CustomConfigManager;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.function.SEQ;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.ReportHelper;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.UnSupportCellCaseCreator;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.cal.APP;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BEB;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.FamilyMember;
import com.fr.report.core.cal.FamilyMemberAction;
import com.fr.report.core.cal.FamilyMemberEachAction;
import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.core.cal.L2RAPP;
import com.fr.report.core.cal.PE;
import com.fr.report.core.cal.Rect;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.SheetInterval4CheckNameSpace;
import com.fr.report.core.cal.ShrinkFitable;
import com.fr.report.core.cal.T2BAPP;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ValueVerifier;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.service.ESProgressPercent;
import com.fr.write.AppendRowData;
import com.fr.write.DBWritable;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.core.cal.BCE_Insert;
import com.fr.write.core.cal.BCE_WRITE;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通过此类得到写的结果部分的数据
 */
public final class WB extends CalculatableResWorkSheet implements WriteECReport, ShrinkFitable, WBProvider {

	private static final long serialVersionUID = 8353851335987088512L;
	/**
	 * Calculation state that almost every method here reads. It stays null after the no-argument
	 * constructor until setSE is called, and most methods fail without it.
	 */
	private SE se;
	// 结果单元格数量超过此值时延迟批量插入
	private static final int MAX_BOXCE_LEN = 100;

	public WB() {
	}

	public WB(SE se) {
		this.se = se;
	}

	public SE getSE() {
		return this.se;
	}

	public void setSE(SE se) {
		this.se = se;
	}

	/**
	 * 用给定的column row找到baseBoxCE
	 * 
	 * @param baseLocation
	 *            基准位置
	 * @param crArray
	 *            column row 数组
	 * @return baseBoxCE
	 */
	private BoxCE[] findBaseBoxCEArray(ColumnRow baseLocation, ColumnRow[] crArray) {
		// A null or empty reference array gives an empty result, so callers run zero rows.
		if (ArrayUtils.isEmpty(crArray)) {
			return new BoxCE[0];
		}
		BoxCE mainBaseBoxCE = null;
		// With an invalid base location, mainBaseBoxCE stays null and each reference is resolved
		// without a base box.
		if (ColumnRow.validate(baseLocation)) {
			mainBaseBoxCE = (BoxCE) getCellElement(baseLocation.column, baseLocation.row);
		}
	
		BoxCE[] baseBoxCEs = new BoxCE[0];
		BoxCE[] boxCEs = null;
		// Resolves each non-null reference and keeps the longest box array, so the row count is
		// set by the reference that expanded the most. Example: A1 resolves to 3 boxes and B1 to
		// 5, so the 5 B1 boxes are returned. Because the test is strict, a tie keeps the earlier
		// reference.
		for (int i = 0; i < crArray.length; i++) {
			if (crArray[i] != null) {
				boxCEs = se.resolveBoxColumnRow(crArray[i], mainBaseBoxCE);
				if (boxCEs.length > baseBoxCEs.length) {
					baseBoxCEs = boxCEs;
				}
			}
		}
		return baseBoxCEs;
	}

	/**
	 * 主要就是找最后一个数据库列所对应的扩展数据集合。
	 * 
	 * @return 一个计算后的扩展区域的list，每个单元格为{@link TemplateCellElement}
	 */
	public List findUnCertainWriteExpandRect() {
		// Sorts template cells into two candidate lists of genealogy nodes, one for DS columns
		// with a qualifying function grouper and one for static cells, and both skip expand
		// direction 2. The DS list is searched first, and the static list is searched only when no
		// DS candidate is picked. The picked top member is the lowest candidate, then the
		// rightmost, and its template cell subtree is returned in pre-order; the result is null
		// when there is no candidate.
		Iterator ceIt = se.getElementCase().cellIterator();
		List ds_top_list = new ArrayList();
		List null_top_list = new ArrayList();
		
		this.createTopList(ceIt, ds_top_list, null_top_list);
		
		FamilyMember topFM = null;
		FamilyMember fm = null;
		// The backup holds the full candidate set, because findFromDSTop removes entries from
		// ds_top_list while it runs but must still recognise ancestors that have already been
		// popped.
		List backup_top_list = new ArrayList();
		backup_top_list.addAll(ds_top_list);
		topFM = findFromDSTop(ds_top_list, backup_top_list, fm, topFM);
		// The same backup list is reused for the static candidates before findFromNullTop.
		backup_top_list.clear();
		backup_top_list.addAll(null_top_list);
		if (topFM == null) {
			topFM = findFromNullTop(null_top_list, backup_top_list, fm, topFM);
		}
		if (topFM == null) {
			return null;
		}
		
		List resList = new ArrayList();
		iteratorSon(se.getElementCase(), topFM, resList);
		return resList;
	}
	
	private void createTopList(Iterator ceIt, List ds_top_list, List null_top_list) {
		while (ceIt.hasNext()) {
			// The iterator yields TemplateCellElement objects, since it walks the template element
			// case and not the result boxes.
			TemplateCellElement ce = (TemplateCellElement) ceIt.next();
			if (ce == null) {
				continue;
			}
			if (ce.getValue() instanceof DSColumn) {
				DSColumn dsc = (DSColumn) ce.getValue();
				RecordGrouper recordGrouper = dsc.getGrouper();
				if (recordGrouper instanceof FunctionGrouper) {
					// With the double-dir import config on, a grouper in divide mode 0 also
					// qualifies; a grouper in divide mode 1 qualifies whatever the config says.
					boolean isGroup = CustomConfigManager.getInstance().isImportDoubleDir() && ((FunctionGrouper) recordGrouper).getDivideMode() == 0;
					if (isGroup || ((FunctionGrouper) recordGrouper).getDivideMode() == 1) {
						CellExpandAttr attr = ce.getCellExpandAttr();
						if (attr != null && attr.getDirection() != 2) {
							// The genealogy array is indexed [row][column], the reverse of the
							// cell's column/row accessors.
							ds_top_list.add(se.getGenealogy()[ce.getRow()][ce.getColumn()]);
						}
					}
				}
			} else if (ce.getValue() == null || ce.getValue() instanceof String || ce.getValue() instanceof Number
					|| ce.getValue() instanceof BufferedImage || ce.getValue() instanceof Formula) {
				CellExpandAttr attr = ce.getCellExpandAttr();
				if (attr != null && attr.getDirection() != 2) {
					null_top_list.add(se.getGenealogy()[ce.getRow()][ce.getColumn()]);
				}
			}
		}
	}
	
	private FamilyMember findFromDSTop(List ds_top_list, List backup_top_list, FamilyMember fm, FamilyMember topFM) {
		// Pops candidates from the front of the list. A node that has both a left and an up parent
		// is skipped. Otherwise it climbs the one parent chain it has (left, else up) and selects
		// the farthest ancestor that is also a candidate with the same dataset name. Each matched
		// ancestor is removed from the queue so it is not processed again, and each selection is
		// then ranked against the current top.
		FamilyMember selectFM;
		while (!ds_top_list.isEmpty()) {
			fm = (FamilyMember) ds_top_list.get(0);
			ds_top_list.remove(0);
			// The dataset name of the node that started the climb, which every ancestor must match
			// to join the same family.
			String dsName = getDSName4FUCWR(fm);
			if (fm.leftParent != null) {
				if (fm.upParent != null) {
					continue;
				}
				selectFM = fm;
				while ((fm = fm.leftParent) != null) {
					if (isSameFamily(fm, dsName, ds_top_list, backup_top_list)) {
						ds_top_list.remove(fm);
						selectFM = fm;
					}
				}
			} else if (fm.upParent != null) {
				selectFM = fm;
				while ((fm = fm.upParent) != null) {
					if (isSameFamily(fm, dsName, ds_top_list, backup_top_list)) {
						ds_top_list.remove(fm);
						selectFM = fm;
					}
				}
			} else {
				selectFM = fm;
			}
			topFM = __checkFM4findUnCertainWriteExpandRect(topFM, selectFM);
		}
		return topFM;
	}

	private FamilyMember findFromNullTop(List null_top_list, List backup_top_list, FamilyMember fm, FamilyMember topFM) {
		// Uses the same climb as findFromDSTop, but any ancestor that is in the candidate lists
		// qualifies, because static cells have no dataset name to compare.
		FamilyMember checkFM;
		while (!null_top_list.isEmpty()) {
			fm = (FamilyMember) null_top_list.get(0);
			null_top_list.remove(0);
			if (fm.leftParent != null) {
				if (fm.upParent != null) {
					continue;
				}
				checkFM = fm;
				while ((fm = fm.leftParent) != null) {
					if (null_top_list.contains(fm) || backup_top_list.contains(fm)) {
						null_top_list.remove(fm);
						checkFM = fm;
					}
				}
			} else if (fm.upParent != null) {
				checkFM = fm;
				while ((fm = fm.upParent) != null) {
					if (null_top_list.contains(fm) || backup_top_list.contains(fm)) {
						null_top_list.remove(fm);
						checkFM = fm;
					}
				}
			} else {
				checkFM = fm;
			}
			topFM = __checkFM4findUnCertainWriteExpandRect(topFM, checkFM);
		}
		return topFM;
	}
	
	private boolean isSameFamily(FamilyMember fm, String dsName, List ds_top_list, List backup_top_list) {
		// The contains checks come first, so getDSName4FUCWR, with its cast to DSColumn, is
		// reached only for members that are DS candidates.
		return (ds_top_list.contains(fm) || backup_top_list.contains(fm)) && ComparatorUtils.equals(getDSName4FUCWR(fm), dsName);
	}
	
	private FamilyMember __checkFM4findUnCertainWriteExpandRect(FamilyMember topFM, FamilyMember checkFM) {
		// Keeps the member whose template cell is lower down, and breaks row ties with the larger
		// column. Example: with top at column 2 row 5, a check at column 1 row 6 wins, a check at
		// column 4 row 5 wins, and a check at column 1 row 5 leaves the top unchanged.
		if (topFM == null) {
			topFM = checkFM;
		} else {
			if (topFM.current.getRow() < checkFM.current.getRow()) {
				topFM = checkFM;
			} else if (topFM.current.getRow() == checkFM.current.getRow()) {
				if (topFM.current.getColumn() < checkFM.current.getColumn()) {
					topFM = checkFM;
				}
			}
		}
		return topFM;
	}

	/**
	 * 得到(col,row)下面扩展的单元格的数量(包括这个单元格本身)
	 * 
	 * @param col
	 *            列号
	 * @param row
	 *            行号
	 * @return 扩展数量
	 */
	public int getBoxExpandSize(int col, int row) {
		// The BEB grid is indexed [row][col]. The result adds up the result box counts of every
		// son BE. Example: two son BEs holding 3 and 2 boxes give 5, and a cell with no sons gives
		// 0.
		BEB beb = se.getBe_beb_2D()[row][col];
		BoxElement[] boxs = beb.getSonBoxElement();
		int num = 0;
		if (boxs != null) {
			for (int i = 0; i < boxs.length; i++) {
				BoxCE[] ces = ((BE) boxs[i]).getResultBoxCE();
				if (ces != null) {
					num += ces.length;
				}
			}
		}
		return num;
	}

	/**
	 * 得到(col,row)下面扩展的单元格的数量(包括这个单元格本身)
	 * 
	 * @param col
	 *            列号
	 * @param row
	 *            行号
	 * @param v 是否垂直扩展
	 * @return 扩展数量
	 */
	public int getBoxExpandSize(int col, int row, boolean v) {
		BEB beb = se.getBe_beb_2D()[row][col];
		BoxElement[] boxs = beb.getSonBoxElement();
		// selfV is true for expand direction 0, and isSelf is true when the requested orientation
		// matches the cell's own direction.
		boolean selfV = beb.getCellExpandAttr().getDirection() == 0;
		boolean isSelf = (v && selfV || (!v) && (!selfV));
		if (boxs != null) {
			// On a match, the result is the box count of the first son BE that has a non-null
			// result list. On a mismatch, it is the number of son BEs. Example: for a direction 0
			// cell, v true with a first son holding 4 boxes gives 4, and v false with 3 son BEs
			// gives 3.
			if (isSelf) {
				for (int i = 0; i < boxs.length; i++) {
					BoxCE[] ces = ((BE) boxs[i]).getResultBoxCE();
					if (ces != null) {
						return ces.length;
					}
				}
			} else {
				if (boxs.length > 0) {
					return boxs.length;
				}
			}
		}
		return 0;
	}

	/**
	 * 根据逻辑的column row 得到当前模板的column row
	 * 
	 * @param cr
	 *            逻辑单元格
	 * @return 物理单元格
	 */
	public ColumnRow getResultColumnRow(ColumnRow cr) {
		// A null input gives (-1, -1) instead of a boundary.
		if (cr == null) {
			return ColumnRow.valueOf(-1, -1);
		}
		SE.Box2DCase box2DCase = se.getBoxCase();
		// The given place is a frozen boundary: the rows above it and the columns left of it stay in
		// view. So the template row and column before it are looked up, and the result boundary
		// is just after their last copies. Example: boundary row 3 looks up template row 2; if its
		// last copy is at index 7, the result boundary is 8. No match gives -1 + 1 = 0.
		int row = ArrayUtils.lastIndexOf(box2DCase.getOi_rows(), cr.row - 1);
		int col = ArrayUtils.lastIndexOf(box2DCase.getOi_columns(), cr.column - 1);
		return ColumnRow.valueOf(col + 1, row + 1);
	}

	public int get_oi_column(int col) {
		return se.getBoxCase().get_oi_column(col);
	}

	public int get_oi_row(int row) {
		return se.getBoxCase().get_oi_row(row);
	}

	public TemplateElementCase getElementCase() {
		return se.getElementCase();
	}

    private String getDSName4FUCWR(FamilyMember fm) {
		// Reads the dataset name from the template cell at the member's position; the cast holds
		// only when that cell's value is a DSColumn.
		TemplateCellElement tce = se.getElementCase().getTemplateCellElement(fm.current.getColumn(), fm.current.getRow());
		return ((DSColumn) tce.getValue()).getDSName();
    }
    
    private void iteratorSon(TemplateElementCase elcase, FamilyMember fm, List resList) {
		// Adds the member's template cell first and then recurses into each non-null son in list
		// order, which gives a pre-order list; fm is reused as the loop variable.
		resList.add(elcase.getTemplateCellElement(fm.current.getColumn(), fm.current.getRow()));
		List sons = fm.sons;
		if (sons != null && !sons.isEmpty()) {
			for (int i = 0; i < sons.size(); i++) {
				fm = (FamilyMember) sons.get(i);
				if (fm == null) {
                    continue;
                }
				iteratorSon(elcase, fm, resList);
			}
		}
	}

    /**
     * 设置当前要计算的cell的crArray中的column row的位置属性。
     * 可能是整行的
     * 
     * @param crArray
     *            ColumnRowArray
     * @param baseLocation 
     * @param ca
     *            计算环境
     * @param action
     *            the action
     * @return the action count
     * @throws Exception
     *             if any error occurs
     */
    public int setCurrentColumnRow(ColumnRow[] crArray, ColumnRow baseLocation, Calculator ca, DBWritable.Action action, int groupIdx) throws Exception {
        // Base boxes come from the reference that expands into the most boxes. Their count sets
        // the number of rows and is also the return value, even when some rows are skipped.
        BoxCE[] baseBoxCEs = this.findBaseBoxCEArray(baseLocation, crArray);

        // This namespace over the SE calculator is pushed onto the caller's calculator so the
        // action's formulas can read this sheet. It is removed after the loop.
        CalculatorNameSpace cns = new CalculatorNameSpace(this.se.calculator);
        ca.pushNameSpace(cns);

        DMLConfig dml = (DMLConfig) ca.getAttribute(DMLConfig.class);
        boolean insert = dml instanceof InsertConfig;
        // The progress tracker is optional, and its total is the number of base rows.
        Object pp = ca.getAttribute(ESProgressPercent.ES_PROCESS_TAG);
        if (pp != null) {
        	((ESProgressPercent) pp).setTotalRow(baseBoxCEs.length);
        }

        for (int i = 0; i < baseBoxCEs.length; i++) {
        	if (pp != null) {
        		((ESProgressPercent) pp).setCurrentRow(i);
        	}
            BoxCE boxCE = baseBoxCEs[i];
            // A row is skipped only under an insert config when its box is a WriteCellElement
            // marked deleted. Under any other config, deleted rows still run the action.
            if (!(((BoxCE) boxCE) instanceof WriteCellElement) || !insert || !((WriteCellElement)boxCE).isDel()) {
            	// 保持构建计算环境和逻辑相同
            	ColumnRow cr = ColumnRow.valueOf(boxCE.getColumn(), boxCE.getRow());
	            // Both calculators get the same current position so that relative references
	            // resolve to this expanded row. Both are cleared after the row so that no stale
	            // position reaches the next row.
	            se.calculator.setAttribute(ColumnRow.class, cr);
	            ca.setAttribute(ColumnRow.class, cr);

	            // Dynamic actions go through classJobRun, which exposes each related cell's state
	            // to the action.
	            if (action.isDynamic()) {
	                classJobRun(crArray, baseLocation, ca, boxCE, i, action, groupIdx);
	            } else {
	                action.run(i, ca, groupIdx);
	            }
	
	            ca.removeAttribute(ColumnRow.class);
	            se.calculator.removeAttribute(ColumnRow.class);
            }
        }

        ca.removeNameSpace(cns);

        return baseBoxCEs.length;
    }
    
    /**
     * Runs the action with the value state (normal, inserted, changed or
     * deleted) of each related cell pushed into the calculator.
     *
     * @param crArray the related cells
     * @param baseLocation the base location of this write report
     * @param ca the calculator of runtime.
     * @param boxCE the base boxCE of field
     * @param i the index of action.
     * @param action the action to be executed.
     * @throws Exception if any error occurs.
     */
    private void classJobRun(ColumnRow[] crArray, ColumnRow baseLocation, Calculator ca, BoxCE boxCE,
                             int i, DBWritable.Action action, int groupIdx) throws Exception {
        // The i-th box of each reference is paired with the i-th base box. RECORD_ISDELETED is set
        // only when the base box is a WriteCellElement.
        Map<String, Object> state = new HashMap<String, Object>();
        BoxCE mainBaseBoxCE = null;
        if (ColumnRow.validate(baseLocation)) {
            mainBaseBoxCE = (BoxCE) getCellElement(baseLocation.column, baseLocation.row);
        }

        boolean isDelete = false;
        if (boxCE instanceof WriteCellElement) {
            isDelete = ((WriteCellElement) boxCE).isDel();
            state.put("RECORD_ISDELETED", isDelete);
        }

        // Names of the result cells matched on this row, handed to the action through the
        // columnRowNames attribute.
        List<String> columnRowNames = new ArrayList<String>();

        for (int j = 0; j < crArray.length; j++) {
            int valueState = 0;
            if (crArray[j] == null) {
                continue;
            }

            BoxCE[] boxCEs = se.resolveBoxColumnRow(crArray[j], mainBaseBoxCE);
            // A reference with i boxes or fewer gets neither a name nor a state entry on this row.
            // Example: with 5 base rows, a reference that expands into 1 box is described only on
            // row 0.
            if (boxCEs.length > i) {
                columnRowNames.add(ColumnRow.valueOf(boxCEs[i].getColumn(), boxCEs[i].getRow()).toString());

                // Boxes that are not BCE_WRITE keep state 0. Deleted (3) takes precedence over
                // inserted (1), which takes precedence over changed (2).
                if (boxCEs[i] instanceof BCE_WRITE) {
                    BCE_WRITE bw = (BCE_WRITE) boxCEs[i];

                    if (isDelete) {
                        valueState = 3;
                    } else if (boxCEs[i] instanceof BCE_Insert) {
                        valueState = 1;
                    } else if (valueChanged(bw)) {
                        valueState = 2;
                    }
                }
                state.put(crArray[j].stateDescription(), valueState);
            }
        }

        // The state map becomes a namespace visible only while the action runs, keyed by each
        // reference's stateDescription.
        NameSpace ns = ParameterMapNameSpace.create(state);
        ca.pushNameSpace(ns);
        ca.setAttribute("columnRowNames", columnRowNames.toArray(new String[columnRowNames.size()]));

        action.run(i, ca, groupIdx);
        ca.removeNameSpace(ns);
    }

    private boolean valueChanged(BCE_WRITE bw) {
        // A null original counts as changed whenever the current value is non-null.
        if (bw.getOriValue() == null) {
            return bw.getValue() != null;
        } else {
            // An original whose class is exactly java.lang.Object counts as unchanged; any other
            // original is compared with ComparatorUtils.equals.
            return !ComparatorUtils.equals("java.lang.Object", bw.getOriValue().getClass().getName()) &&
                    !ComparatorUtils.equals(bw.getValue(), bw.getOriValue());
        }
    }

    /**
	 * 通过当前要计算的cell的crArray所有的逻辑column row 得到当前模板扩展的物理column row的列表
	 * 
	 * @param crArray
	 *            ColumnRowArray
	 * @return 当前模板扩展的物理column row的列表
	 */
	public List getExtendedColumnRowList(ColumnRow[] crArray, ColumnRow baseLocation) {
		// BaseBoxCE同setCurrentColumnRow
		BoxCE[] baseBoxCEs = this.findBaseBoxCEArray(baseLocation, crArray);

		// Builds one ColumnRow array per base box, aligned index by index with crArray. Each entry
		// is the single result cell the reference resolves to relative to that base box, or null
		// when the reference is null or resolves to zero or several boxes. Example: a reference
		// that resolves to 3 boxes gives null in every row.
		List returnList = new ArrayList();
		for (int i = 0; i < baseBoxCEs.length; i++) {

			BoxCE baseBox = baseBoxCEs[i];
			// Sets the SE calculator's current position to the base box before resolving, as
			// setCurrentColumnRow does before running the action.
			if (baseBox == null) {
				se.calculator.removeAttribute(ColumnRow.class);
			} else {
				se.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(baseBox.getColumn(),
						baseBox.getRow()));
			}

			ColumnRow[] crs = new ColumnRow[crArray.length];
			for (int j = 0; j < crArray.length; j++) {
				if (crArray[j] == null) {
					crs[j] = null;
					continue;
				}

				BoxCE[] ce_array = this.se.resolveBoxColumnRow(crArray[j], baseBox);
				if (ce_array.length != 1) {
					crs[j] = null;
					continue;
				}

				crs[j] = ColumnRow.valueOf(ce_array[0].getColumn(), ce_array[0].getRow());
			}

			returnList.add(crs);
		}

		return returnList;
	}

	/**
	 * 得到写报表属性信息
	 *
	 * @return 信息
	 */
	public ReportWriteAttrProvider getReportWriteAttr() {
		return ((WorkSheet) this.se.getTplReport()).getReportWriteAttr();
	}

	/**
	 * 检查所有的验证，返回验证的结果数组
	 *
	 * @return 返回的校验结果数组。如果没有，返回长度为0的校验结果数组。
	 */
	public Verifier[] checkVerifiers() {
		// Returns an empty array when the template report is not a WorkSheet or when it defines no
		// verifiers.
		if (!(this.se.getTplReport() instanceof WorkSheet)) {
			return new SimpleVerifier[0];
		}
		ReportWriteAttrProvider reportWriteAttr =
			((WorkSheet) this.se.getTplReport()).getReportWriteAttr();
		if(reportWriteAttr == null || reportWriteAttr.getVerifierCount() == 0) {
			return new SimpleVerifier[0];
		}

		List allVVList = new ArrayList();

		// The check namespace stays pushed on the SE calculator for the whole run of verifiers and
		// is removed afterwards.
		SheetInterval4CheckNameSpace sins = SheetInterval4CheckNameSpace.getInstance();
		this.se.calculator.pushNameSpace(sins);
		checkAllVerifiers(reportWriteAttr, allVVList);
		this.se.calculator.removeNameSpace(sins);

		// The list holds the per-row ValueVerifier clones from the built-in checks plus whatever
		// custom verifiers add through the Verifier attribute.
		return (Verifier[]) (Verifier[]) allVVList.toArray(new Verifier[allVVList.size()]);

	}

	private void checkAllVerifiers(ReportWriteAttrProvider reportWriteAttr, List allVVList) {
		//指示点，主要用来表示计算的进度
		Object pp = this.se.calculator.getAttribute(ESProgressPercent.ES_PROCESS_TAG);
		if (pp != null) {
			((ESProgressPercent) pp).setTotalSubmitter(reportWriteAttr.getVerifierCount());
		}
		// Built-in value verifiers are evaluated row by row on the SE calculator. Every other
		// verifier runs once on a fresh calculator that carries this report as the DMLReport
		// attribute and the shared result list as the Verifier attribute. Its exceptions are
		// logged and the loop moves on.
		int vCount = reportWriteAttr.getVerifierCount();
		for (int ci = 0; ci < vCount; ci++) {
			if (pp != null) {
				((ESProgressPercent) pp).setCurrentSubmitter(ci);
			}

			Verifier verifier = reportWriteAttr.getVerifier(ci);
			if (verifier instanceof ValueVerifier) {
				checkBuildInValueVerifier((ValueVerifier) verifier, allVVList);
			} else {
				try {
					Calculator ca = Calculator.createCalculator();
					ca.setAttribute(DMLReport.class, this);
					ca.setAttribute(Verifier.class, allVVList);
					verifier.execute(ca);
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage());
				}
			}
		}
	}

	private void checkBuildInValueVerifier(ValueVerifier valueVerifier, List allVVList) {
		// A verifier without a formula adds nothing.
		Formula formula = valueVerifier.getFormula();
		if (formula == null) {
			return;
		}
		ColumnRow[] relatedColumnRows = formula.getRelatedColumnRows();
		// Base rows come from the formula's own references, with no base location. When none
		// resolve, a single null entry makes the formula run once with no current position.
		BoxCE[] baseBoxCEs = findBaseBoxCEArray(null, relatedColumnRows);
		if (baseBoxCEs.length == 0) {
			baseBoxCEs = new BoxCE[] { null };
		}

		// 指示点，主要用来表示计算的进度
		Object pp = this.se.calculator.getAttribute(ESProgressPercent.ES_PROCESS_TAG);
		if (pp != null) {
			((ESProgressPercent) pp).setTotalRow(baseBoxCEs.length);
		}

		for (int i = 0; i < baseBoxCEs.length; i++) {
			if (pp != null) {
				((ESProgressPercent) pp).setCurrentRow(i);
			}
			BoxCE baseBoxCE = baseBoxCEs[i];
			// Rows already marked deleted are not verified; the cast treats every base box as a
			// WriteCellElement.
			if (baseBoxCE != null) {
				if (((WriteCellElement) baseBoxCE).isDel()) {
					continue;
				}
			}

			if (baseBoxCE == null) {
				se.calculator.removeAttribute(ColumnRow.class);
			} else {
				se.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(baseBoxCE.getColumn(),
						baseBoxCE.getRow()));
			}

			// Each row is evaluated on a clone, so the per-row type, message and cell lists do not
			// overwrite the template verifier or the other rows.
			ValueVerifier mod_valueVerifier = null;
			try {
				mod_valueVerifier = (ValueVerifier) valueVerifier.clone();
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage());
			}

			doVerify(valueVerifier, mod_valueVerifier);

		    // A row's result is kept unless an earlier result has the same message and cell list.
		    if (!need2Skip(allVVList, mod_valueVerifier)) {
		        allVVList.add(mod_valueVerifier);
			}
		}
	}

	private boolean need2Skip(List allVVList, ValueVerifier mod_valueVerifier) {
		// Compares against every collected result with ComparatorUtils.equals on the messages and
		// on the String[] cell lists. Example: two rows that fail with the same message on the
		// same cells leave only the first entry.
		boolean skip = false;
		for (int j = 0; j < allVVList.size(); j++) {
			Verifier vvt = (Verifier) allVVList.get(j);
			// 校验Verifier message 与对应坐标场景是否在已有列表中重复
			if (ComparatorUtils.equals(mod_valueVerifier.getMessage(), vvt.getMessage()) && ComparatorUtils.equals
					(mod_valueVerifier.getColumnRows(), vvt.getColumnRows())) {
				skip = true;
				break;
			}
		}
		return skip;
	}

	private void doVerify(ValueVerifier valueVerifier, ValueVerifier mod_valueVerifier) {
		try {
			mod_valueVerifier.setMessage(mod_valueVerifier.getMessage());
			try {
				// The formula text is evaluated without its leading character. The related cell
				// names are recorded before evaluation so they are present whatever the outcome.
				String mod_formula = mod_valueVerifier.getFormula().getContent().substring(1);
				mod_valueVerifier.setColumnRows(getRelatedColumnRowNames(mod_formula));

				Object result = se.calculator.evalValue(mod_formula);
				// FALSE gives type 1 and records the related cross-sheet cells. TRUE gives type 0.
				// An array passes only if every element is TRUE. Any other result, including a
				// parse error, gives type 2.
				if (ComparatorUtils.equals(Boolean.FALSE, result)) {
					mod_valueVerifier.setType(1);
					mod_valueVerifier.setSheetColumnRowMap(getRelatedSheetColumnRowNames(mod_formula));
				} else if (ComparatorUtils.equals(Boolean.TRUE, result)) {
					mod_valueVerifier.setType(0);
				} else if (result instanceof FArray) {
					FArray resultArray = (FArray) result;

					// Starts with type 0, so an empty array counts as passing. Example: [TRUE,
					// FALSE, TRUE] stops at index 1 with type 1 and the cross-sheet cell map.
					mod_valueVerifier.setType(0);
					for (int k = 0; k < resultArray.length(); k++) {
						if (!ComparatorUtils.equals(Boolean.TRUE, resultArray.elementAt(k))) {
							mod_valueVerifier.setType(1);
							mod_valueVerifier.setSheetColumnRowMap(getRelatedSheetColumnRowNames(mod_formula));
							return;
						}
					}
				} else {
					mod_valueVerifier.setType(2);
				}
			} catch (UtilEvalError e) {
				mod_valueVerifier.setType(2);
				// On a parse error, the clone's message becomes the template message plus the
				// parse text, so the user sees both.
				mod_valueVerifier.setMessage(valueVerifier.getMessage() + "  Parse Error: " + e.getMessage());
				FRContext.getLogger().error(valueVerifier.getMessage() + "  Parse Error: " + e.getMessage(), e);
			}

		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 得到 statement 语句中有关的CellName，例如COUNT(A1:A5)中的A1,A2,A3,A4,A5五个CellName
	 */
	public String[] getRelatedColumnRowNames(String statement)
			throws Exception {
		// Collects the name of every result box that each referenced range resolves to. Names are
		// deduplicated through a HashSet, so the returned order is not defined. Example: if A1
		// expanded into 3 boxes, a statement using A1 yields three names.
		Set set = new HashSet();
		BoxCE[] bcs;
		ColumnRowRange[] crrs = Calculator.relatedColumnRowRangeArray(statement);
		for (int i = 0, len = crrs.length; i < len; i++) {
			bcs = this.se.resolveColumnRowRange(crrs[i]);
			for (int b = 0, ben = bcs.length; b < ben; b++) {
				set.add(ColumnRow.valueOf(bcs[b].getColumn(), bcs[b].getRow()).toString());
			}
		}

		return (String[]) (String[]) set.toArray(new String[set.size()]);
	}
	
	/**
	 * @param statement
	 * @return	返回map，key为sheet索引，value为ColumnRow对象集合。
	 * @throws Exception
	 */
	private Map getRelatedSheetColumnRowNames(String statement)
			throws Exception {
		
		// A blank statement, or one that parses to null, gives null instead of an empty map.
		if (StringUtils.isBlank(statement)) {
			return null;
		}
		
		Set set = new HashSet();
		Expression ex;
		List list = new ArrayList(4);
		SheetIntervalLiteral sil;
		BoxCE[] ces;
		
		ex = this.se.calculator.parse(statement);
		if(ex == null) {
			return null;
		}
		// Gathers every sheet interval literal from the parsed expression into the list.
		ex.trav4HuntSIL(list);
		
		Map result = new HashMap();
		for (int i = 0, len = list.size(); i < len; i++) {
			sil = (SheetIntervalLiteral) list.get(i);
			
			// Each literal is resolved through the multi-sheet executer, and literals that resolve
			// to null are skipped.
			ces = (BoxCE[]) (BoxCE[]) this.se.resolveIntervalLiteral(se.getSsExecuter(),
					sil.getSheetAtom(), sil.getSheetName());
			
			// 查找不到跨sheet的信息。 
			if (ces == null) {
				continue;
			}
			
			// Literals naming the same sheet share one set under that sheet's index. Without an
			// executer, every literal maps to index 0.
			int sheetIndex = getReportIndexBySheetName(sil.getSheetName());
			set = (Set)result.get(new Integer(sheetIndex));
			if(set == null) {
				set = new HashSet();
				result.put(new Integer(sheetIndex), set);
			}
			
			for (int b = 0, ben = ces.length; b < ben; b++) {
				set.add(ColumnRow.valueOf(ces[b].getColumn(), ces[b].getRow()));
			}
		}
		
		return result;
	}

	/**
	 * 根据表格中的某个单元格，找到关联的单元格，处理查无数据、追加行等按钮。
	 * 
	 * @param curPoint
	 *            当前单元格
	 * @return 关联的单元格
	 */
	public ColumnRow getRelativeColumnRow(ColumnRow curPoint) {
		// Returns null when there is no box at the point.
		BoxCE curBox = se.getBoxCase().getBox(curPoint.getRow(), curPoint.getColumn());
		if (curBox == null) {
			return null;
		}
		// The SE calculator's current position is set to the clicked box, so the button's fix cell
		// below is resolved relative to it.
		se.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(
				curBox.getColumn(),
				curBox.getRow()));
		// The widget is taken from the box's template cell first, and from the box itself when the
		// template has none.
		Widget widget = curBox.getBeFrom().get_ce_from().getWidget();
		// 插值报表的按钮直接放在插值格上而不在Box上，所以从插值格获取按钮
		if (widget == null && curBox instanceof AbstractWriteCellElement) {
			widget = ((AbstractWriteCellElement) curBox).getWidget();
		}
		ColumnRow cr = null;
		//由于删除按钮点击删除后，会有一个删除标识为true而插入标识为false的box，所以，此处也应该过滤该box。
		//考虑到马上进行简单的table插值撤销，需要能够得到cr，就需要获取到false的box
		boolean isAppend = false;
		if (widget instanceof AppendRowButton) {
			cr = ((AppendRowButton) widget).getFixCell();
			isAppend = true;
		} else if (widget instanceof DeleteRowButton) {
			cr = ((DeleteRowButton) widget).getFixCell();
		}
		if (cr == null) {
			return null;
		}
		// Returns null when no button fix cell is found or when it resolves to no box.
		BoxCE[] ce_array = se.resolveBoxColumnRow(cr, curBox);
		if (ce_array.length < 1 || ce_array[0] == null) {
			return null;
		}
		// 倒序，防止追加时，点击多次插入误判为追加
		for (int i = ce_array.length - 1; i >= 0; i--) {
			// Scans from the last resolved box backwards and returns the first box that is not
			// deleted. For an append button, index 0 is returned even when it is deleted. Example:
			// with boxes [alive, deleted, deleted] the result is index 0; with all three deleted,
			// an append button still gets index 0 and a delete button gets null.
			if (!((WriteCellElement) ce_array[i]).isDel() || (isAppend && i == 0)) {
				return ColumnRow.valueOf(
					ce_array[i].getColumn(),
					ce_array[i].getRow());
			}
		}
		return null;
	}

	/**
	 * 点下插入删除等功能按钮所在sheet的选择单元格，获取真正的最后显示的行列，因为目的地是模板。就是所在选择区域左上角的那个节点扩展单元格。
	 *
	 * @param selectedColumnRow
	 *            选择框中的Cell坐标
	 * @return 扩展后的位于最上侧祖先一行中的那个单元格坐标
	 * @throws Exception
	 *             选择的单元格不存在时抛出
	 */
	private ColumnRow getAncestorsColumnRow(ColumnRow selectedColumnRow) throws Exception {
	    // A missing box raises a WriteException.
	    BoxCE selectedBox = se.getBoxCase().getBox(selectedColumnRow.row, selectedColumnRow.column);
	    if (selectedBox == null) {
	        throw new WriteException(selectedColumnRow + Inter.getLocText("Not_Exsit"));
	    }
	    BE be = selectedBox.getBeFrom();
	    // A cell whose direction is not 1 and that has a left parent follows left parents out to
	    // the outermost BoxCE and returns its position. Otherwise, a cell whose direction is not 0
	    // and that has an up parent follows up parents the same way. BE links in a chain are
	    // passed through without moving the position, and a cell with neither parent keeps its own
	    // position.
	    if (be.getLeftPE() != null && be.get_ce_from().getCellExpandAttr().getDirection() != 1) {
	        // 非横向扩展，查找左父格
	        PE lp = be.getLeftPE();
	        int col = selectedColumnRow.getColumn();
	        int ro = selectedColumnRow.getRow();
	        while (lp != null) {
	            if (lp instanceof BoxCE) {
	                col = ((BoxCE) lp).getColumn();
	                ro = ((BoxCE) lp).getRow();
	                lp = ((BoxCE) lp).getBeFrom().getLeftPE();
	            } else if (lp instanceof BE) {
	                lp = lp.getLeftPE();
	            }
	        }
	        selectedColumnRow = ColumnRow.valueOf(col, ro);
	    } else if (be.getUpPE() != null && be.get_ce_from().getCellExpandAttr().getDirection() != 0) {
	        // 非纵向扩展，查找上父格
	        PE lp = be.getUpPE();
	        int col = selectedColumnRow.getColumn();
	        int ro = selectedColumnRow.getRow();
	        while (lp != null) {
	            if (lp instanceof BoxCE) {
	                col = ((BoxCE) lp).getColumn();
	                ro = ((BoxCE) lp).getRow();
	                lp = ((BoxCE) lp).getBeFrom().getUpPE();
	            } else if (lp instanceof BE) {
	                lp = lp.getUpPE();
	            }
	        }
	        selectedColumnRow = ColumnRow.valueOf(col, ro);
	    }
	    return selectedColumnRow;
	}

	/**
	 * @param selectedColumnRow 
	 *				选择的位置
	 * @param count
	 *            the count of the rows will be appended.
	 * @param beforePoint
	 *            if the rows will be appended before selected cell or after one.
	 * @return the record will be inserted.
	 */
	public AppendRowData simpleAppendData(ColumnRow selectedColumnRow, boolean beforePoint, int count, boolean isExcelImport) throws WriteException {
		// A count of zero or less gives null.
		if (count <= 0) {
			return null;
		}
		ColumnRow appendPoint = null;
		try {
			// A failed ancestor lookup is swallowed and leaves appendPoint null, so manageAddData
			// returns null and nothing is appended.
			appendPoint = getAncestorsColumnRow(selectedColumnRow);
		} catch (Exception e) {
		}
		AppendRowData retData = manageAddData(appendPoint, beforePoint, count, isExcelImport);
		if (retData != null) {
			// Replaces the append cell on the result with the ancestor point. manageAddDataByBoxes
			// has already read the first inserted cell from it for presentation.
			retData.setAppendCell(appendPoint);
		}
		return retData;
	}

	/**
	 * 新增加数据
	 * 
	 * @param curPoint
	 *            当前单元格
	 * @param count
	 *            the count of the rows will be appended.
	 * @param beforePoint
	 *            if the rows will be appended before selected cell or after one.
	 * @return 创建的数据
	 */
	public AppendRowData appendData(ColumnRow curPoint, boolean beforePoint, int count) throws WriteException {
		if (count <= 0) {
			return null;
		}
		// The append point is the target of the append button's fix cell on the clicked cell, not
		// the clicked cell itself.
		ColumnRow appendPoint = getRelativeColumnRow(curPoint);
		AppendRowData retData = manageAddData(appendPoint, beforePoint, count, false);
		if (retData != null) {
			retData.setAppendCell(appendPoint);
		}
		return retData;
	}

	private AppendRowData manageAddData(ColumnRow appendPoint, boolean beforePoint, int count, boolean isExcelImport)
			throws WriteException {
		// A null point gives null. A point without a box raises an exception, and so does a
		// template cell with no expand attribute or with direction 2.
		if (appendPoint == null) {
			return null;
		}
		int col = appendPoint.column;
		int row = appendPoint.row;
		BoxCE parent_box = se.getBoxCase().getBox(row, col);
		if (parent_box == null) {
			throw new WriteException(appendPoint + Inter.getLocText("Not_Exsit"));
		}
		TemplateCellElement original_cell = parent_box.getBeFrom().get_ce_from();

		CellExpandAttr original_expand_attr = original_cell.getCellExpandAttr();
		if (original_expand_attr == null || original_expand_attr.getDirection() == 2) {
			throw new WriteException(appendPoint + Inter.getLocText("Not_Appendable"));
		}
		List be_rect_list = new ArrayList();
		List af_rect_list = new ArrayList();
		List base_box_list = new ArrayList();
		// Collects the box at the point together with its descendants, each with its template rect
		// and its result rect, as the block to copy.
		co_son_box_region(parent_box, base_box_list, be_rect_list, af_rect_list, true);

		if (isExcelImport) {
			// For Excel import, the block is widened to the right along the row of its last box.
			modifyBaseBoxList(base_box_list, be_rect_list, af_rect_list, appendPoint);
		}
		if (base_box_list.isEmpty()) {
			throw new WriteException(Inter.getLocText("No_Element_Need_Append") + appendPoint);
		}
		return manageAddDataByBoxes(original_expand_attr, be_rect_list, af_rect_list, base_box_list, beforePoint, count,
				isExcelImport, parent_box);
	}

	private AppendRowData manageAddDataByBoxes(CellExpandAttr original_expand_attr, List be_rect_list, List af_rect_list,
			List base_box_list, boolean beforePoint, int count, boolean isExcelImport, BoxCE parent_box) {
		// Cross-sheet links are saved first, because afterAppend clears the relation map and
		// rebuilds it.
		Map shouldStoreRelationMap = storeRelativeSheet();
		ColumnRow first_edit_cell = null;
		AppendRowData retData = null;
		// Direction 0 inserts with T2BAPP and direction 1 with L2RAPP; both take the before/after
		// flag, the count and the SE.
		switch (original_expand_attr.getDirection()) {
		case 0:
			retData = app(be_rect_list, af_rect_list, base_box_list, new T2BAPP(beforePoint, count,se));
			first_edit_cell = retData.getAppendCell();
			break;
		case 1:
			retData = app(be_rect_list, af_rect_list, base_box_list, new L2RAPP(beforePoint, count,se));
			first_edit_cell = retData.getAppendCell();
			break;
		default:
			break;
		}

		// The rebuild runs before dealWithPresent, which then looks up the new box at the first
		// edit cell in the rebuilt grid.
		afterAppend(shouldStoreRelationMap, isExcelImport);
		dealWithPresent(first_edit_cell, parent_box);
		retData.setDirector(original_expand_attr.getDirection());
		return retData;
	}

	/**
	 * 构建的baseBoxList 只从原始位置向右收集，不包括自身。不往下收集。
	 */
	private void modifyBaseBoxList(List base_box_list, List be_rect_list, List af_rect_list, ColumnRow appendPoint) {
		if (base_box_list.isEmpty()) {
			return;
		}
		// Starts from the last collected box and adds every cell to its right in the same row, up
		// to the grid's column count.
		CellElement ce = (CellElement) base_box_list.get(base_box_list.size() - 1);
		CellElement ori = getCellElement(appendPoint.column, appendPoint.row);
		boolean h = ori.getCellExpandAttr().getDirection() == 1;
		// 最后一个并不在最右边
		for (int i = ce.getColumn() + 1, len = se.getBoxCase().getColumnCount(); i < len; i++) {
			CellElement next = getCellElement(i, ce.getRow());
			// Skips empty cells and cells whose direction conflicts with the append point's:
			// direction 0 when the point's direction is 1, and direction 1 otherwise.
			if (needSkipCellCollect(next, h)) {
				continue;
			}
			base_box_list.add(next);
			// Each added cell gets one Rect, shared by the template and result rect lists.
			Rect rect = new Rect(next.getColumn(), next.getRow(), 1, 1);
			be_rect_list.add(rect);
			af_rect_list.add(rect);
		}
	}

	private boolean needSkipCellCollect(CellElement ce, boolean h) {
		if (ce == null) {
			return true;
		}
		int dir = ce.getCellExpandAttr().getDirection();
		return (h && dir == 0) ||
				 (!h && dir == 1);
	}

	private Map storeRelativeSheet() {
		Map shouldStoreRelationMap = new HashMap();
		Set entrySet = se.getWrite_relation_map().entrySet();
		Iterator entryIt = entrySet.iterator();
		// Without a multi-sheet executer, the current sheet index is 0.
		int cur_sheetindex = (se.getSsExecuter() == null) ? 0 : se.getSsExecuter().getCurrentExeIndex(se);
		while (entryIt.hasNext()) {
			ArrayList ss_list = null;
			Map.Entry entry = (Map.Entry) entryIt.next();
			FormulaRelation fr = (FormulaRelation) entry.getValue();
			// Only links to other sheets are saved, keyed by the box object currently at the
			// entry's position. That lets afterAppend tell whether the same box still stands there
			// after the rebuild.
			if (fr.getLinkRelation() != null) {
				List ss_lr_list = fr.getLinkRelationAsList();
				int ss_lr_size = ss_lr_list.size();
				for (int i = 0; i < ss_lr_size; i++) {
					RelationElem ss_re = (RelationElem) ss_lr_list.get(i);
					if (ss_re.getSheetIndex() != cur_sheetindex) {
						if (ss_list == null) {
							ss_list = new ArrayList(8);
						}
						ss_list.add(ss_re);
					}
				}
				if (ss_list != null) {
					ColumnRow cr = (ColumnRow) entry.getKey();
					BoxCE ss_ce = (BoxCE) se.getBoxCase().getBox(cr.getRow(),
							cr.getColumn());
					shouldStoreRelationMap.put(ss_ce, ss_list);
				}
			}
		}
		return shouldStoreRelationMap;
	}

	private void afterAppend(Map shouldStoreRelationMap, boolean isExcelImport) {
		// Clears the relation map and rebuilds the report with the write actor, which re-creates
		// the relations for this sheet.
		se.getWrite_relation_map().clear();
		se.getBoxCase().dealWithReport(this, (WorkSheet) se.getElementCase(),
				ActorFactory.getActor("write"), isExcelImport);
		if (!shouldStoreRelationMap.isEmpty()) {
			Set entrySet;
			Iterator entryIt;
			entrySet = shouldStoreRelationMap.entrySet();
			entryIt = entrySet.iterator();
			while (entryIt.hasNext()) {
				Map.Entry entry = (Map.Entry) entryIt.next();
				BoxCE ss_ce = (BoxCE) entry.getKey();
				// Identity check: links are restored only for boxes that still sit at their own
				// position after the rebuild, and the others are dropped.
				if (ss_ce == se.getBoxCase().getBox(ss_ce.getRow(),
						ss_ce.getColumn())) {
					FormulaRelation fr;
					Object obj = se.getWrite_relation_map().get(
							ColumnRow
									.valueOf(ss_ce.getColumn(), ss_ce.getRow()));
					if (obj == null) {
						// Reuses the relation the rebuild created for the cell, or creates one if
						// there is none.
						fr = new FormulaRelation();
						se.getWrite_relation_map().put(
								ColumnRow.valueOf(ss_ce.getColumn(),
										ss_ce.getRow()), fr);
					} else {
						fr = (FormulaRelation) obj;
					}
					ArrayList ss_list = (ArrayList) entry.getValue();
					if (ss_list != null) {
						for (int i = 0; i < ss_list.size(); i++) {
							RelationElem ss_re = (RelationElem) ss_list.get(i);
							fr.addLinkRelation(ss_re.getCell(), ss_re
									.getSheetIndex());
							ResultFormula tf = (ResultFormula) ss_re.getCell()
									.getValue();
							// Each linked cell on another sheet gets its transfer content
							// rewritten by that sheet's calculator, relative to the linked cell's
							// position.
							tf.setTransferContent(se.getSsExecuter()
									.getExecuter(ss_re.getSheetIndex()).calculator
									.exStatement(ColumnRow.valueOf(ss_re
											.getCell().getColumn(), ss_re
											.getCell().getRow()), tf
											.getContent().substring(1)));
						}
					}
				}
			}
		}
	}

	/**
	 * 如果存在展现属性，对插入单元格和TOP单元格进行展现
	 * 
	 * @param first_edit_cell
	 *            第一个编辑的单元格
	 * @param parent_box
	 *            TOP单元格
	 */
	private void dealWithPresent(ColumnRow first_edit_cell, BoxCE parent_box) {
		if (first_edit_cell != null) {
			BoxCE new_box = (BoxCE) se.getBoxCase().getBox(
					first_edit_cell.getRow(), first_edit_cell.getColumn());
			Present basePresent = parent_box.getBeFrom().get_ce_from()
					.getPresent();
			// Only a newly inserted box whose parent template has a present is presented. A
			// formula value is executed first, and the present is then applied with the SE
			// calculator at the new cell.
			if ((new_box instanceof BCE_Insert) && (basePresent != null)) {
				ColumnRow new_cr = ColumnRow.valueOf(
						first_edit_cell.getColumn(), first_edit_cell.getRow());
				Object new_cv = new_box.getValue();
				if (new_cv instanceof Formula) {
					new_cv = ScriptUtils.executeNormalFormula(se.calculator,
							(Formula) new_cv);
				}
				Object present_value = basePresent.present(new_cv,
						se.calculator, new_cr);
				((DynamicAttrElem) new_box).setPresent(basePresent);
				((PresentValueElem) new_box).setPresentValue(present_value);
			}
		}
	}

	private void co_son_box_region(BoxCE parent_box_ce, final List base_box_list,
			final List be_rect_list, final List af_rect_list, boolean current_included) {
		// Adds the box, then recursively the last box of every family array that
		// iterateFamilyMembers reports.
		if (parent_box_ce == null) {
			return;
		}
		CellElement parent_ce_from = parent_box_ce.getBeFrom().get_ce_from();
		if (current_included) {
			base_box_list.add(parent_box_ce);
			// The template rect uses inclusive bounds over the template cell's span. Example: a
			// cell at column 2, row 3 spanning 2 columns gives (2, 3, 3, 3).
			be_rect_list.add(new Rect(parent_ce_from.getColumn(),
					parent_ce_from.getRow(), parent_ce_from.getColumn()
							+ parent_ce_from.getColumnSpan() - 1, parent_ce_from
							.getRow()
							+ parent_ce_from.getRowSpan() - 1));
			af_rect_list.add(new Rect(parent_box_ce.getColumn(), parent_box_ce
					.getRow(), parent_box_ce.getColumn()
					+ parent_box_ce.getColumnSpan() - 1, parent_box_ce.getRow()
					+ parent_box_ce.getRowSpan() - 1));
		}
		final List fBase_box_list = base_box_list;
		final List fBe_rect_list = be_rect_list;
		final List fAf_rect_list = af_rect_list;
		se.iterateFamilyMembers(parent_box_ce, new FamilyMemberAction() {
			public void runArray(BoxCE[] ce_array) {
				co_son_box_region(ce_array[ce_array.length - 1], fBase_box_list, fBe_rect_list,
						fAf_rect_list, true);
			}
		});
	}

	
	private AppendRowData app(List be_rect_list, List af_rect_list, List base_box_list,
		APP app) {
		// The template rects and the result rects are each united into one bounding rect, and the
		// APP inserts blank rows or columns between them and returns how many it inserted.
		Rect be_rect = Rect.initMinimum().unitAll(be_rect_list);
		Rect af_rect = Rect.initMinimum().unitAll(af_rect_list);

		int inserted = app.insertBlank(af_rect, be_rect);

		Map mod_fm_map = new HashMap();
		AppendRowData retData = new AppendRowData();
		List totalList = new ArrayList();
		// Nails the new BCE_Insert boxes into the grid and groups them by copy index in totalList,
		// recording formula values in mod_fm_map.
		collectList(base_box_list, be_rect_list, af_rect_list, totalList, mod_fm_map,  retData, app, be_rect, af_rect);
		
		Map<BE, List<BoxCE>> delayBEMap = new HashMap<BE, List<BoxCE>>();
		Map<BEB, List<BE>> delayBEBMap = new HashMap<BEB, List<BE>>();
		for (int i = 0; i < totalList.size(); i++) {
			// Each entry is a pair of lists, base boxes and new boxes, aligned by index for one
			// copy.
			List[] base_new_ce_list = (List[]) (List[]) totalList.get(i);
			List base_ce_list = base_new_ce_list[0];
			List new_ce_list = base_new_ce_list[1];
			// Both arrays are sized from the base list, which matches the new list because every
			// add puts one item into each.
			mod_parent_son_relation((BoxCE[]) (BoxCE[]) base_ce_list
					.toArray(new BoxCE[base_ce_list.size()]), (BoxCE[]) (BoxCE[]) new_ce_list
					.toArray(new BoxCE[base_ce_list.size()]), delayBEMap, delayBEBMap);
		}
		
		// Queued boxes and BEs are handed over only after every group is linked.
		dealDelayMap(delayBEMap, delayBEBMap);
		
		// Formula values are converted after linking, so each new box already has its place.
		dealModFormula(mod_fm_map);
		// 增了几行
		retData.setInsertRowCount(inserted);
		return retData;
	}
	
	private void dealModFormula(Map mod_fm_map) {
		Iterator entryIt;
		entryIt = mod_fm_map.entrySet().iterator();
		while (entryIt.hasNext()) {
			Map.Entry entry = (Map.Entry) entryIt.next();
			ColumnRow cr = (ColumnRow) entry.getKey();
			CellElement ce = (CellElement) entry.getValue();
			Formula fm = (Formula) ce.getValue();
			// Wraps each inserted formula in a ResultFormula. Its transfer content is the formula
			// text, minus the leading character, rewritten by exStatement for the new cell's
			// position.
			ResultFormula rf = new ResultFormula(fm);
			rf.setTransferContent(se.calculator.exStatement(cr, fm.getContent()
					.substring(1)));
			ce.setValue(rf);
		}
	}

	private void dealDelayMap(Map<BE, List<BoxCE>> delayBEMap,
			Map<BEB, List<BE>> delayBEBMap) {
		for (Map.Entry<BE, List<BoxCE>> entry : delayBEMap.entrySet()) {
			BE be = entry.getKey();
			List<BoxCE> boxCEs = entry.getValue();
			be.insert_more_ce(boxCEs);
		}
		for (Map.Entry<BEB, List<BE>> entry : delayBEBMap.entrySet()) {
			BEB beb = entry.getKey();
			List<BE> bes = entry.getValue();
			beb.add_more_be(bes);
		}
	}

	private void collectList(List base_box_list, List be_rect_list, List af_rect_list,
			List totalList, Map mod_fm_map, AppendRowData retData, APP app, Rect be_rect, Rect af_rect) {
		for (int i = 0, len = base_box_list.size(); i < len; i++) {
			BoxCE base_box_ce = (BoxCE) base_box_list.get(i);
			if (base_box_ce == null) {
				continue;
			}

			Object cv = null;
			TemplateCellElement ce_from = (TemplateCellElement) base_box_ce.getBeFrom().get_ce_from();
			// Without an insert policy the new value is null. The copy policy clones the base
			// box's value, except for formulas not flagged reserve-on-write, which leave null. The
			// default policy takes the configured default value.
			if (ce_from.getCellInsertPolicyAttr() != null) {
				if (ComparatorUtils.equals(
						CellInsertPolicyAttr.INSERT_POLICY_COPY,
						ce_from.getCellInsertPolicyAttr().getInsertPolicy())) {

					Object value = base_box_ce.getValue();
					if ((value instanceof Formula)
							&& (!((Formula) value).isReserveOnWriteOrAnaly())) {
					} else {
						try {
							// If cloning fails under the copy policy, the error is logged and the
							// value stays null.
							cv = BaseUtils.cloneObject(value);
						} catch (CloneNotSupportedException e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}
				} else if (ComparatorUtils.equals(
						CellInsertPolicyAttr.INSERT_POLICY_DEFAULT,
						ce_from.getCellInsertPolicyAttr().getInsertPolicy())) {
					cv = ce_from.getCellInsertPolicyAttr()
							.getDefaultInsertValue();
					// A default value that is not FCloneable is used as is, and a cloned Formula
					// is executed at once. If cloning fails, the uncloned default is kept.
					if (cv instanceof FCloneable) {
						try {
							cv = ((FCloneable) cv).clone();
							if (cv instanceof Formula) {
								cv = ScriptUtils.executeNormalFormula(
										se.calculator, (Formula) cv);
							}
						} catch (CloneNotSupportedException e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}
				} else {
					cv = null;
				}
			}

			_collectList(be_rect_list, af_rect_list, totalList, retData, cv, i, app, af_rect, be_rect, mod_fm_map, base_box_ce, ce_from);
		}
	}

	private void _collectList(List be_rect_list, List af_rect_list, List totalList,
			AppendRowData retData, Object cv, int i, APP app, Rect af_rect, Rect be_rect, Map mod_fm_map,
			BoxCE base_box_ce, TemplateCellElement ce_from) {
		Rect be_cell_rect = (Rect)be_rect_list.get(i);
		Rect af_box_rect = (Rect)af_rect_list.get(i);
			// Asks the APP for the result positions of this base box's copies. The k-th position
			// goes into the k-th totalList group, created on first use, so boxes from different
			// base boxes that belong to the same copy share a group. Example: a count of 2 gives
			// positions for groups 0 and 1.
			ColumnRow[] crs = app.boxColumnRow(af_box_rect, be_cell_rect, af_rect, be_rect);
			// The first position of the first base box whose template widget is a FieldEditor
			// becomes the feCell.
			if (retData.getFeCell() == null
					&& ce_from.getWidget() instanceof FieldEditor
					&& crs.length > 0) {
				retData.setFeCell(crs[0]);
			}
			for (int cr_i = 0; cr_i < crs.length; cr_i++) {
				List base_ce_list;
				List new_ce_list;
				if (totalList.size() > cr_i) {
					List[] base_new_ce_list = (List[]) (List[]) totalList.get(cr_i);
					base_ce_list = base_new_ce_list[0];
					new_ce_list = base_new_ce_list[1];
				} else {
					base_ce_list = new ArrayList();
					new_ce_list = new ArrayList();
					totalList.add(new List[] { base_ce_list, new_ce_list });
				}
				ColumnRow cr = crs[cr_i];
				BoxCE new_ce = new BCE_Insert(cv);
				// The new box is placed in the grid at once, with the chosen value shared across
				// all copies of this base box.
				se.getBoxCase().__nail(new_ce, cr.row, cr.column);
				base_ce_list.add(base_box_ce);
				new_ce_list.add(new_ce);
				if (cv instanceof Formula) {
					mod_fm_map.put(cr, new_ce);
				}
			}
	}

	/**
	 * 计算expression结果 calculator 的Attribute 中的ColumnRow可能变化哟
	 *
	 * @param crr
	 *            ColumnRowRange
	 * @param baseLocation
	 * @return Object 计算结果
	 */
	public Object resolveColumnRowRange(ColumnRowRange crr, ColumnRow baseLocation) {
		// The position is left set on the SE calculator after the call returns.
		this.se.calculator.setAttribute(ColumnRow.class, baseLocation);
		return this.se.calculator.resolveVariable(crr);
	}

    private void mod_parent_son_relation(BoxCE[] base_ce_array, BoxCE[] new_ce_array,
                                         Map<BE, List<BoxCE>> delayBEMap, Map<BEB, List<BE>> delayBEBMap) {
        // For each new box, the base box's left and up parents are looked up among this copy's
        // base boxes. If neither parent is there, the new box joins the base box's own BE.
        // Otherwise a new BE in the same BEB is created, pointing to the matching new box for each
        // copied parent and to the original parent otherwise. Example: with base boxes A (no
        // parents) and B (left parent A), A' joins A's BE and B' gets a fresh BE whose left parent
        // is A'.
        for (int i = 0; i < base_ce_array.length; i++) {
            BoxCE base_ce = (BoxCE) base_ce_array[i];
            BoxCE new_ce = new_ce_array[i];
            BoxCE base_ce_left = (BoxCE) base_ce.getBeFrom().getLeftPE();
            BoxCE base_ce_up = (BoxCE) base_ce.getBeFrom().getUpPE();
            int leftI = base_ce_left == null ? -1 : Arrays.asList(base_ce_array)
                    .indexOf(base_ce_left);
            int upI = base_ce_up == null ? -1 : Arrays.asList(base_ce_array)
                    .indexOf(base_ce_up);
            BE new_be;
            if (leftI == -1 && upI == -1) {
                new_be = base_ce.getBeFrom();
            } else {
                // New BEs are queued per BEB and added by dealDelayMap, not inserted during this
                // loop.
                new_be = se.getBoxFactory().createBE(null, null);
                BEB beb = base_ce.getBeFrom().getBEB();
                List<BE> beList = delayBEBMap.get(beb);
                if (beList == null) {
                    beList = new ArrayList<BE>();
                    delayBEBMap.put(beb, beList);
                }
                beList.add(new_be);
                new_be.setBEB(base_ce.getBeFrom().getBEB());
				if (leftI == -1) {
                    new_be.setLeftPE(base_ce_left);
                } else {
					new_be.setLeftPE(new_ce_array[leftI]);
                }
                if (upI == -1) {
                    new_be.setUpPE(base_ce_up);
                } else {
					new_be.setUpPE(new_ce_array[upI]);
                }
            }
			new_ce.setBeFrom(new_be);
			// A BE that already holds more than MAX_BOXCE_LEN boxes gets the box queued for a
			// later batch insert; otherwise it is inserted at once.
			if (new_be.getResultBoxCE() != null && new_be.getResultBoxCE().length > MAX_BOXCE_LEN) {
                List<BoxCE> boxCEs = delayBEMap.get(new_be);
                if (boxCEs == null) {
                    boxCEs = new ArrayList<BoxCE>();
                    delayBEMap.put(new_be, boxCEs);
                }
                boxCEs.add(new_ce);
            } else {
				new_be.insert_more_ce(new_ce);
            }
        }
    }

	////// 删除

	/**
	 * 根据表格中的某个单元格，删除关联的单元格。处理查无数据、删除行等按钮
	 * 
	 * @param curPoint
	 *            当前单元格
	 * @throws WriteException
	 *             写数据针对此处的操作抛出的异常
	 */
	public java.awt.Rectangle deleteData(ColumnRow curPoint) throws WriteException {
		ColumnRow deletePoint = getRelativeColumnRow(curPoint);
		// An empty Rectangle means nothing was deleted.
		if (deletePoint == null) {
			return new java.awt.Rectangle();
		}
		int col = deletePoint.column;
		int row = deletePoint.row;
		BoxCE ori_box = se.getBoxCase().getBox(row, col);
		// Marks deleted every box in the target's row or column, depending on its direction,
		// before the affected area is measured.
		changeBoxColumnRowStatus(ori_box);
		BoxCE parent_box = getLastColumnCE(se.getBoxCase(), row);
		List be_rect_list = new ArrayList();
		// The fourth argument receives the result rects, not the template rects, of the rightmost
		// box in the row and of its family.
		co_son_box_region(parent_box, new ArrayList(), new ArrayList(), be_rect_list, true);
		
		Rect rect = Rect.initMinimum().unitAll(be_rect_list);

		// Rect bounds are inclusive, so width and height add 1. Example: left 2 and right 4 give
		// width 3.
		return new java.awt.Rectangle(rect.left, rect.top, rect.right - rect.left + 1,
				rect.bottom - rect.top + 1);
	}

	private BoxCE getLastColumnCE(SE.Box2DCase box2DCase, int row){
		// Scans from the rightmost column leftwards and returns the first box found in the row, or
		// null if none is found.
		for(int i = box2DCase.getColumnCount() - 1; i > 0; i--){
			BoxCE ce = box2DCase.getBox(row, i);
			if(ce != null) return ce;
		}
		return null;
	}

	private void changeBoxColumnRowStatus(BoxCE box) {
		int col = box.getColumn(), row = box.getRow();
		// Looks up the box that the grid holds at the same position, to compare spans against.
		BoxCE ori_box = se.getBoxCase().getBox(row, col);
		TemplateCellElement cell = (TemplateCellElement)box.getBeFrom().get_ce_from();
		CellExpandAttr attr = cell.getCellExpandAttr();
		if (attr == null) {
			return;
		}
		// For direction 0, each box in the row whose row span does not exceed the target's is
		// deleted. For direction 1, each box in the column whose column span does not exceed the
		// target's is deleted. Other directions do nothing.
		if (attr.getDirection() == 0) {
			for (int i = 0; i < se.getBoxCase().getColumnCount(); i++) {
				BoxCE parent_box = se.getBoxCase().getBox(row, i);
				if (parent_box != null && parent_box.getRowSpan() <= ori_box.getRowSpan()) {
					changeBoxDeleteStatus(parent_box, true);
				}
			}
		} else if (attr.getDirection() == 1) {
			for (int i = 0; i < se.getBoxCase().getRowCount(); i++) {
				BoxCE parent_box = se.getBoxCase().getBox(i, col);
				if (parent_box != null && parent_box.getColumnSpan() <= ori_box
						.getColumnSpan()) {
					changeBoxDeleteStatus(parent_box, true);
				}
			}
		}

	}

	public void shrinkTOFit(){
		// Delegates shrink-to-fit to the box grid with the inherited block and the write actor.
		se.getBoxCase().shrinktofit_postfix_if_not_cloned(block, ActorFactory.getActor("write"));
	}

	/**
	 * 删除数据
	 *
	 * @param selectedColumnRow 选择的位置
	 * @throws WriteException 删除异常
	 */
	public void simpleDeleteData(ColumnRow selectedColumnRow) throws WriteException {
		// A null selection is ignored, and a missing box raises a WriteException.
		if (selectedColumnRow == null) {
			return;
		}
		int col = selectedColumnRow.column;
		int row = selectedColumnRow.row;
		BoxCE parent_box = se.getBoxCase().getBox(row, col);
		if (parent_box == null) {
			throw new WriteException(selectedColumnRow + Inter.getLocText("Not_Exsit"));
		}
		// 向左找到行高一致的最左父格
		while (true) {
			// Walks left while the box has a left parent, its result index is below 2 and the
			// parent's row span equals its own. The box reached, with its family, is then marked
			// deleted.
			if (parent_box.getLeftPE() == null || parent_box.get_result_index() >= 2 || ((BoxCE) parent_box
					.getLeftPE()).getRowSpan() != parent_box
					.getRowSpan()) {
				break;
			}
			parent_box = (BoxCE) parent_box.getLeftPE();
		}
		changeBoxDeleteStatus(parent_box, true);
	}

	/**
	 * 撤销删除
	 *
	 * @param undoDeletePoint 撤销删除的 位置
	 * @throws WriteException 单元格不存在时抛出
	 */
	public void unDeleteData(ColumnRow undoDeletePoint) throws WriteException {
		int col = undoDeletePoint.column;
		int row = undoDeletePoint.row;
		BoxCE parent_box = se.getBoxCase().getBox(row, col);
		if (parent_box == null) {
			throw new WriteException(undoDeletePoint + Inter.getLocText("Not_Exsit"));
		}
		// Only boxes currently marked deleted are restored.
		if (((WriteCellElement)parent_box).isDel()) {
			changeBoxDeleteStatus(parent_box, false);
		}
	}

	private void changeBoxDeleteStatus(BoxCE parent_box_ce, boolean delete) {
		// Direction 1 deletes as a column and direction 0 as a row. A box without a BE or an
		// expand attribute, or with another direction, is left unchanged.
		if (parent_box_ce.getBeFrom() == null) {
			return;
		}
		TemplateCellElement cell = parent_box_ce.getBeFrom().get_ce_from();
		CellExpandAttr attr = cell.getCellExpandAttr();
		if (attr == null) {
			return;
		}
		if (attr.getDirection() == 1) {
			changeBoxDeleteStatus(parent_box_ce, delete, false);
		} else if (attr.getDirection() == 0) {
			changeBoxDeleteStatus(parent_box_ce, delete, true);
		}
	}
	
	private void changeBoxDeleteStatus(final BoxCE parent_box_ce, final boolean delete, final boolean isrow) {
		((WriteCellElement)parent_box_ce).setDel(delete);
		((WriteCellElement)parent_box_ce).setColDel(!isrow);
		// 设置为删除的真实属性，设置隐藏行列
		if (isrow) {
			// Deleting hides each row or column the box spans by giving it zero size. Restoring
			// gives each one the size of the template row or column it maps to. Example: result
			// rows 4 and 5 mapped to template rows 2 and 3 get those two heights back. Family
			// members are then handled recursively with the same orientation.
			for (int i = 0; i < parent_box_ce.getRowSpan(); i++) {
				setRowHeight(parent_box_ce.getRow() + i, delete ? UNIT.ZERO : se.getElementCase().getRowHeight(getRowMappingArray()[parent_box_ce.getRow() + i]));
			}
		} else {
			for (int i = 0; i < parent_box_ce.getColumnSpan(); i++) {
				setColumnWidth(parent_box_ce.getColumn() + i, delete ? UNIT.ZERO : se.getElementCase().getColumnWidth(getColumnMappingArray()[parent_box_ce.getColumn() + i]));
			}
		}
		final boolean fDelete = delete;
		se.iterateFamilyMembers(parent_box_ce, new FamilyMemberEachAction() {
			public void run(BoxCE ce) {
				changeBoxDeleteStatus(ce, fDelete, isrow);
			}
		});
	}

	public Map getRelationMap() {
		return se.getWrite_relation_map();
	}

	public int getCurrentSheetIndex() {
		// Without a multi-sheet executer, this is 0.
		return (se.getSsExecuter() == null) ? 0 : se.getSsExecuter()
				.getCurrentExeIndex(se);
	}

	public int getReportIndexBySheetName(String name) {
		// Without a multi-sheet executer, every name maps to index 0.
		return (se.getSsExecuter() == null) ? 0 : se.getSsExecuter()
				.getTargetIndexByTargetName(name);
	}
	
	/**
	 *  插值撤销时，取消功能新增
	 *  需要重新计算的单元格的value保存上去  
	 *  @param ce 需要保存原始值value的插入单元格
	 *  
	 */
	public void dealWithValue4Recal(CellElement ce) {
		WriteCellElement wce = (WriteCellElement) ce;
		// The original value is captured only while it is still the INIT_NULL marker, compared by
		// identity, so later calls keep the first value captured.
		if (wce.getOriValue() == Constants.INIT_NULL) {
			wce.setOriValue(wce.getValue());
		}
	}
	
	protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
		return UnSupportCellCaseCreator.getInstance(); //cellElement 不是TemplateCellElement
	}
	
	
	//以下都是dbreport需要支持的方法
	public WriteCellElement getWriteCellElement(int column, int row){
		// Casts the inherited cell to WriteCellElement.
		return (WriteCellElement)super.getCellElement(column, row);
	}
	
	public void addCellElement(CellElement cellElement) {
		// Structural editing of the result sheet is rejected here and in the overloads below; rows
		// change through the append and delete methods.
		throw new UnsupportedOperationException();
	}
	
	public void addCellElement(CellElement cellElement, boolean refreshBounds) {
		throw new UnsupportedOperationException();		
	}
	
	public void removeAllCellElements(){
		throw new UnsupportedOperationException();	
	}

    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void insertColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        throw new UnsupportedOperationException();
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void removeColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void removeRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }
    
	public void addCellElement(WriteCellElement cell) {
		throw new UnsupportedOperationException();
	}

	public void addCellElement(WriteCellElement cell, boolean refreshBounds) {
		throw new UnsupportedOperationException();
	}
	
	public boolean removeCellElement(WriteCellElement cell) {
		throw new UnsupportedOperationException();
	}
	
	public WriteCellElement removeWriteCellElement(int column, int row) {
		throw new UnsupportedOperationException();
	}

	public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
		// Paging works on the copy from processWidgetAsImage, which has widgets replaced by images
		// when widget printing is enabled.
		WriteECReport cloneWB = (WriteECReport) processWidgetAsImage(this);
		
		return super.generateReportPageSet(cloneWB, paperSetting);
	}
	
	public ResultECReport processWidgetAsImage(final ResultECReport resultbook) {
        // When widget printing is off, the argument itself is returned. Otherwise it is cloned,
        // falling back to the same object if cloning is not supported, and each cell's widget is
        // turned into an image.
        if (!CustomConfigManager.getInstance().isPrintWidget()) {
			return resultbook;
		}
        WB cloneWB;
        try {
			cloneWB = (WB)resultbook.clone();
		} catch (CloneNotSupportedException e) {
			cloneWB = (WB)resultbook;
		}
        
        Iterator it = cloneWB.cellIterator();
        
        // Row heights and column widths come from this sheet, not from the argument.
        DynamicUnitList rowHeightList = this.getRowHeightList_DEC();
        DynamicUnitList columnWidthList = this.getColumnWidthList_DEC();
        while (it.hasNext()) {
        	// Each cell is cast to BCE_WRITE.
        	BCE_WRITE ce = (BCE_WRITE)it.next();
        	Widget widget = (Widget)ce.getOptionalAttributes().get(WriteCellElementAttribute.WIDGET);
        	processWidgetAsImage(widget, rowHeightList, columnWidthList, ce);
        }
        
        return cloneWB;
	}

	private void processWidgetAsImage(Widget widget, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, BCE_WRITE ce) {
		if (widget == null) {
			return;
		}
		// Sizes are converted to pixels at 96 dpi, spanning from the cell's first row or column to
		// that index plus its span.
		int resolution = 96;
		int pxHeight =  rowHeightList.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(resolution);
		int pxWidth =  columnWidthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(resolution);
		BufferedImage image = widget.toImage(ce.getValue(), pxWidth, pxHeight, ce.getStyle());
		// When no image is produced, the value is kept, but the widget attribute is still removed.
		if (image != null) {
			ce.setValue(image);
			ce.setPresentValue(image);
		}
		ce.getOptionalAttributes().remove(WriteCellElementAttribute.WIDGET);
	}
	
	/**
     * 公式重新计算
     *
     * @param report     公式计算的单元格所在的主计算环境的上下文组件
     * @param parameMap  运行环境
     */
	public void recalculate(Report report, Map parameMap) {
		// Recalculates without the extra reCalRF pass.
		recalculate(report, parameMap, false);
	}
	
	public List recalculate(Report report, Map parameMap, boolean reCalRF) {		
		// 将上一次计算的公式结果清空
		ReportHelper.clearFormulaResult(this);
		Iterator ceIt = cellIterator();
		Calculator ca = this.se.calculator;
		// Removes the SEQ map attribute from the calculator before recalculating.
		ca.removeAttribute(SEQ.SEQMAP);
		return ReportUtils.recalculate(this, ca, parameMap, ceIt, reCalRF);
	}
	
	public void importStashData(JSONObject cellValues, JSONArray rows, JSONArray insertRows, JSONArray  deleteRows) {
		//先做增删行操作，删除无状态保存。
		try {
			// rows maps each stash row to the original row used as the button key, and insertRows
			// and deleteRows hold indexes into rows. Example: with rows [0, 0, 5] and insertRows
			// [2], stash row 2 uses original row 5 to find an append button whose fix cell is on
			// row 5.
			Map<Integer, BCE_WRITE> ins = collectInsDelBtnCell(true);
			for (int i = 0; i < insertRows.length(); i++) {
				int row = insertRows.getInt(i);
				int oriRow = rows.getInt(row);
				BCE_WRITE ce = ins.get(oriRow);
				//插值按钮
				if (ce != null) {
					this.appendData(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), false, 1);
				} else {
					//普通插值单元格
					this.simpleAppendData(ColumnRow.valueOf(0, row), false, 1, false);
				}
			}
			// Delete buttons are collected after the inserts, because appending changes the grid.
			Map<Integer, BCE_WRITE> del = collectInsDelBtnCell(false);
			for (int i = 0; i < deleteRows.length(); i++) {
				int row = deleteRows.getInt(i);
				int oriRow = rows.getInt(row);
				BCE_WRITE ce = del.get(oriRow);
				if (ce != null) {
					this.deleteData(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
				} else {
					this.simpleDeleteData(ColumnRow.valueOf(0, row));
				}
			}
			// Each key is a cell name. A ResultFormula gets its result set directly, and any other
			// cell gets its value replaced.
			for (Iterator it = cellValues.keys(); it.hasNext(); ) {
				String crStr = Utils.objectToString(it.next());
				Object value = cellValues.get(crStr);
				ColumnRow cr = ColumnRow.valueOf(crStr);
				Object object = this.getCellValue(cr.column, cr.row);
				if (object instanceof ResultFormula) {
					((Formula)object).setResult(value);
				} else {
					this.setCellValue(cr.column, cr.row, value);
				}
			}
			this.recalculateCellCase();
		} catch (Exception e) {
        	// Any exception is logged and stops the rest of the import, and recalculation is then
        	// skipped.
        	FRContext.getLogger().error(e.getMessage());
        }
	}
	
	private Map<Integer, BCE_WRITE> collectInsDelBtnCell(boolean isInsert) {
		// Buttons are keyed by their fix cell's row, and a later button with the same row replaces
		// an earlier one; every cell is cast to BCE_WRITE.
		Map<Integer, BCE_WRITE> ins = new HashMap<Integer, BCE_WRITE>();
		Iterator it = this.cellIterator();
		while (it.hasNext()) {
			BCE_WRITE ce = (BCE_WRITE) it.next();
			Widget w = ce.getWidget();
			if (isInsert && w instanceof AppendRowButton) {
				ins.put(((AppendRowButton)w).getFixCell().row, ce);
			} else if (!isInsert && w instanceof DeleteRowButton) {
				ins.put(((DeleteRowButton)w).getFixCell().row, ce);
			}
		}
		return ins;
	}
	
	/**
	 * 从 xml 文件中读入自己的信息。
	 * 
	 * @param reader
	 *            xml读取器
	 */
	public void readXML(XMLableReader reader) {
		// The result sheet is not read from XML.
		throw new UnsupportedOperationException();
	}

	/**
	 * 输出自己的描述信息（放到文件流中）
	 * 
	 * @param writer
	 *            描述信息的输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The result sheet is not written to XML.
		throw new UnsupportedOperationException();
	}
}
