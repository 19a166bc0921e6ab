package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.base.TemplateUtils;
import com.fr.cache.list.IntList;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.performance.PerformanceManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.core.sheet.SheetSequenceExecuter;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import com.fr.third.antlr.ANTLRException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 格子运算引擎。以单元格为计算单位，并且自己维护计算顺序。
 */
public class SE extends SheetExecuter {

	// Sheet实例
	private TemplateElementCase elementCase;

	// 格子的族谱。
	private FamilyMember[][] genealogy;

	// 每个格子对应的BEB
	private BEB[][] be_beb_2D;

	// 标记，表示当前该格子是否已计算完毕。
	private boolean[][] states;

	// 整个sheet的Box二维数组
	private Box2DCase boxCase;

	// 正在计算的格子,用于检测死循环
	private List executing_columnrow_list = new ArrayList();

	// 带参数的数据集名及其已用过的参数列表
	private Map new_ds_map = new HashMap();

	// Box的工厂
	private BoxFactory boxFactory;

	private SheetSequenceExecuter ssExecuter;

	private BlockSequenceExecuter bsExecuter;

	private Map write_relation_map = new HashMap();

	private ExTool ex_tool = new ExToolExecutor(this);

	private static final Object CUR_SE;
	private static final Object PE_CC_LIST;
	private static final Object BE_CC_SET;
	private static final Object BE_CC_ROWS_MAP;

	// 释放结构，便于垃圾回收器回收
	public void releaseSE(boolean exportFull) {

		this.elementCase = null;
		this.calculator = null;
		this.parameterMap = null;
		// 击溃族谱
		this.genealogy = null;

		// 释放计算状态
		this.states = null;

		// With exportFull the box links, be_beb_2D and write_relation_map are kept; everything
		// else is released either way.
		if (!exportFull && boxCase != null) {
			int boxs2D_len = this.boxCase.boxs2D.length;
			for (int row = 0; row < boxs2D_len; row++) {
				int boxs2D_row_len = this.boxCase.boxs2D[row].length;
				for (int col = 0; col < boxs2D_row_len; col++) {
					BoxCE box_ce = this.boxCase.boxs2D[row][col];
					// A box may fill several slots of boxs2D. Only the slot at its own column and
					// row clears it, so each box is cleared once.
					if (box_ce != null && box_ce.getColumn() == col && box_ce.getRow() == row) {
						box_ce.setBeFrom(null);
						box_ce.setLeftSonBe(null);
					}
				}
			}
            this.be_beb_2D = null;
            this.write_relation_map = null;
        }

        this.ssExecuter = null;
        this.bsExecuter = null;
        this.ex_tool = null;
        this.boxCase = null;
        this.executing_columnrow_list = null;
        this.new_ds_map = null;
    }

	/**
	 * 预读SheetElementCase的每个格子,创建族谱。<br/>
	 * <p/>
	 * 1. 检查权限控件。<br/>
	 * 2. 创建族谱。<br/>
	 *
	 * @return 公式中找到的SIL及BIL列表
	 */
	List[] buildGenealogyAndCheckSheetExecuteSequence() {

		// 创建族谱，树状图
		genealogy = new FamilyMember[elementCase.getRowCount()][elementCase
				.getColumnCount()];

		Set<CellElement> ce_ccing = new HashSet<CellElement>();

		// 遍历所有的格子
		Iterator ceIt = elementCase.cellIterator();

		List silList = new ArrayList();
		List bilList = new ArrayList();

		// 检查权限控件,得到执行的SIL Index 及Block Index List
		String[] roleList = PrivilegeManager.getRoleFromCalculator(calculator);

		// Column, row and float privileges are applied before any cell is read.
		checkElementCasePrivilege(roleList);

		while (ceIt.hasNext()) {

			TemplateCellElement ce = (TemplateCellElement) ceIt.next();

			// 检查权限控件.
			if (ce != null) {

				CellPrivilegeControl cpc = ce.getCellPrivilegeControl();

				// A cell the roles may not see becomes an empty unstyled value, and its formula is
				// not scanned for SIL/BIL.
				if (cpc.checkInvisible(roleList)) {// 没有权限
					// 格子设成无格式和空格.
					ce.setValue("");
					ce.setStyle(Style.DEFAULT_STYLE);

				} else {

					Object new_value;
					// A role-specific value replaces the cell value before the scan, so its
					// formula is what gets scanned.
					if ((new_value = cpc.getNewValueFromRole(roleList)) != null) {// 有新公式类型
						// 设置新公式
						ce.setValue(new_value);

					}

					Object value = ce.getValue();

					if (value instanceof Formula) {
						try {
							Expression ex = calculator.parse(((Formula) value).getContent());
							ex.trav4HuntSIL(silList);
							ex.trav4HuntBIL(bilList);
						} catch (ANTLRException e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}

				}

			}

			// Runs for every cell, hidden or not; a null cell yields null.
			buildFamilyMember(ce, ce_ccing);

		}

		return new List[]{silList, bilList};
	}

	private void checkElementCasePrivilege(String[] roleList) {
		// 隐藏没权限的行,列
		hideNoPrivilegeColumnRow(roleList);
		removeNoPrivilegeFloatElement(roleList);
	}

	/*
	 * 隐藏没权限的行,列
	 */
	private void hideNoPrivilegeColumnRow(String[] roleList) {
		int len = elementCase.getColumnCount();
		for (int i = 0; i < len; i++) {
			ColumnRowPrivilegeControl cpc = elementCase.getColumnPrivilegeControl(i);
			if (cpc.checkInvisible(roleList)) {
				elementCase.setColumnWidth(i, UNIT.ZERO);
			}
		}
		int len1 = elementCase.getRowCount();
		for (int j = 0; j < len1; j++) {
			ColumnRowPrivilegeControl cpc = elementCase.getRowPrivilegeControl(j);
			if (cpc.checkInvisible(roleList)) {
				elementCase.setRowHeight(j, UNIT.ZERO);
			}
		}
	}

	private void removeNoPrivilegeFloatElement(String[] roleList) {
		Iterator it = elementCase.floatIterator();
		// Names are collected first and removed after the loop, so the collection is not changed
		// while its iterator is in use.
		ArrayList<String> to_be_remove = new ArrayList<String>();
		while (it.hasNext()) {
			FloatElement fe = (FloatElement) it.next();
			if (fe.getFloatPrivilegeControl().checkInvisible(roleList)) {
				to_be_remove.add(fe.getName());
			}
		}

		int len = to_be_remove.size();
		for(int i = 0; i < len; i++){
			elementCase.removeFloatElement(to_be_remove.get(i));
		}

	}


	/**
	 *
	 * 递归的建立一个Cell的族谱。<br/>
	 * 是一个递归方法.<br/>
	 *
	 * @param ce         格子单元.
	 * @param ce_ccing 正在建立,检测哪个cell死循环的.以前正在建立的Cell,不应该是此次建立的对象.<br/>
	 * @throws DeathCycleException 解析族谱时,死循环异常.
	 * @return 返回本格的族谱.
	 */
	private FamilyMember buildFamilyMember(TemplateCellElement ce,
										   Set<CellElement> ce_ccing) {

		if (ce == null) {
			return null;
		}

		// 如果已经建立这个格子的族谱了
		if (genealogy[ce.getRow()][ce.getColumn()] != null) {
			return genealogy[ce.getRow()][ce.getColumn()];
		}

		// 检测死循环包括进去
		if (ce_ccing.contains(ce)) {// 建立本格子族谱时遇到了自己,必死循环.
			// The repeated cell is added again so the message shows the loop closing on itself.
			ce_ccing.add(ce);
			throw new DeathCycleException(Inter
					.getLocText("NS_exception_deathCircle")
					+ ce_ccing);
		}

		ce_ccing.add(ce);

		// 得到扩展的属性引用,例如定义了父亲格子.
		CellExpandAttr attr = (CellExpandAttr) ce.getCellExpandAttr();
		FamilyMember leftParent = null;
		FamilyMember upParent = null;

		ColumnRow parent_columnrow;

		if ((parent_columnrow = attr.getLeftParentColumnRow()) != null) {// 有左父格子
			TemplateCellElement parent = elementCase.getTemplateCellElement(
					parent_columnrow.column, parent_columnrow.row);

			leftParent = buildFamilyMember(parent, ce_ccing);

		}

		if ((parent_columnrow = attr.getUpParentColumnRow()) != null) {// 有上父格子
			TemplateCellElement parent = elementCase.getTemplateCellElement(
					parent_columnrow.column, parent_columnrow.row);

			upParent = buildFamilyMember(parent, ce_ccing);

		}

		FamilyMember member = new FamilyMember(ce, leftParent, upParent);

		// 建立完毕
		genealogy[ce.getRow()][ce.getColumn()] = member;

		// 从死循环侦测器中移除 该CELL
		ce_ccing.remove(ce);

		// 给父兄赋值.
		if (leftParent != null) {
			// 左老爸收养新孩子
			if (leftParent.sons == null) {
				leftParent.sons = new ArrayList();
			}

			leftParent.sons.add(member);
		}
		if (upParent != null) {
			// 上老爸收养新孩子
			if (upParent.sons == null) {
				upParent.sons = new ArrayList();
			}

			upParent.sons.add(member);
		}

		return member;
	}

	/**
	 *
	 * 递归的初始化BE,并关联其左父、上父的BE.<br/>
	 *
	 * @param member 作为儿子的单元格
	 * @return 该格子对应的BEB
	 */
    private BEB initBEB(FamilyMember member) {

        if (member == null) {
            return null;
        }

        TemplateCellElement current = member.current;

        BEB be_beb = this.be_beb_2D[current.getRow()][current.getColumn()];

        if (be_beb != null) {

            return be_beb;
        }


        BE left_be = null;
        BE up_be = null;
        int left_index = -1;
        int up_index = -1;

        if (member.leftParent != null) {
            // 得到左老爸的BE,收养我.这就是爸爸了.
            left_be = this.initBEB(member.leftParent).get_be_array()[0];
            // The same member is added to a parent's sons twice when its left and up parent are
            // the same cell, left first. indexOf finds the left slot here and lastIndexOf below
            // finds the up slot, so the two links never overwrite each other.
            left_index = member.leftParent.sons.indexOf(member);
        }

        if (member.upParent != null) {
            // 得到上老爸的BE,收养我.这就是爸爸了.
            up_be = this.initBEB(member.upParent).get_be_array()[0];
            // lastIndexOf pairs with the second add in buildFamilyMember; with distinct parents
            // the member occurs once and both calls give the same index.
            up_index = member.upParent.sons.lastIndexOf(member);
        }

        // 创建一个此格子对应的身体元素,并有上左爸爸收养.
        BE be = boxFactory.createBE(left_be, up_be);

        be_beb = this.be_beb_2D[current.getRow()][current.getColumn()] = new BEB(new BE[]{be}, current);

        be_beb.setTemplateElementCase(elementCase);
        // 生成他的孩子数组.
        if (member.sons != null) {

            // Sized to match member.sons so the indices from indexOf/lastIndexOf in each child's
            // initBEB land in range.
            be.sons = new BE[member.sons.size()];
        }

        if (left_be != null) {
            // 左爸爸用左孩子收养,我为BE.
            left_be.sons[left_index] = be;
        }

        // 上爸爸用上孩子收养,我为BE.
        if (up_be != null) {
            up_be.sons[up_index] = be;
        }

        return be_beb;
    }


    /**
     * @param ce         cell对象值
     * @param isPreLoad 是否为预加载,预加载时不刷新BE的关联
     */
	private void calculateCellElement(TemplateCellElement ce, boolean isPreLoad) {

		if (ce == null) {
			return;
		}

		if (states[ce.getRow()][ce.getColumn()]) {// 这个格子计算完了.
			return;
		}

		ColumnRow columnrow = ColumnRow.valueOf(ce.getColumn(), ce.getRow());

		calculator.setCurrentColumnRow(columnrow); // 告诉运算器,目前正在计算xx

		if (executing_columnrow_list.contains(columnrow)) { // 检测死循环包括进去
			// Same as in buildFamilyMember: the repeated position is appended so the reported
			// chain ends where it began.
			executing_columnrow_list.add(columnrow);
			throw new DeathCycleException(Inter
					.getLocText("NS_exception_deathCircle")
					+ executing_columnrow_list);
		}

		executing_columnrow_list.add(columnrow);

		List parameterList = new ArrayList();

		__getCellElementParameters(ce, parameterList);

		__setParameterValues(parameterList);

		parameterList.clear();

		FamilyMember ce_member = genealogy[ce.getRow()][ce.getColumn()];

		// 先计算左边
		if (ce_member != null && ce_member.leftParent != null) {
			calculateCellElement(ce_member.leftParent.current, isPreLoad);
		}

		// 再算上边.
		if (ce_member != null && ce_member.upParent != null) {
			calculateCellElement(ce_member.upParent.current, isPreLoad);
		}

		BEB beb = getBEB5BEB2D(columnrow, false);

		BE[] be_array = beb.get_be_array();

		Set be_cc_set = (Set) calculator.getAttribute(BE_CC_SET);

		LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);

		SE current_se = (SE) calculator.getAttribute(CUR_SE);

		String cellName = calculator.getCurrentSheetColumnRow();

		PerformanceManager.getRecorder().beginRecordCellCalculateTime(cellName);

		long begin = System.nanoTime();
		int len = be_array.length;
		for(int i = 0; i < len; i++){
			be_array[i].cc_ce_array(calculator, be_cc_set, pe_cc_list, current_se);
		}
		long end = System.nanoTime();

		PerformanceManager.getRecorder().endRecordCellCalculateTime(cellName, end - begin);

		// During preload the BE relations are left unrefreshed.
		if (!isPreLoad) {
			refresh_be_array_relation(be_array);
		}

		this.executing_columnrow_list.remove(columnrow);

		// Marked done only after all BEs are computed and the cell has left the executing list.
		this.states[columnrow.row][columnrow.column] = true;
	}

	/**
	 * 计算扩展单元格的排序.
	 * 此时已经计算了该单元格的值了.<br>
	 *
	 * @param ce         需要排序的单元格。
	 */
	private void dealWithSortAfterCalculate(TemplateCellElement ce) {

		if (ce == null) {
			return;
		}

		CellExpandAttr attr = ce.getCellExpandAttr();

		String statement = attr.getSortFormula();

		// The sort formula may be stored with a leading "="; it is stripped before the blank
		// check.
		if (statement != null && statement.startsWith("=")) {
			statement = statement.substring(1);
		}

		if (StringUtils.isBlank(statement)) {
			return;
		}

		BEB beb = this.getBEB5BEB2D(ce.getColumn(), ce.getRow(), false);

		BE[] be_array = beb.get_be_array();

		if (ArrayUtils.isEmpty(be_array)) {
			return;
		}

		for (int i = 0; i < be_array.length; i++) {

			BoxCE[] ces = be_array[i].ce_array;
			BoxCEComparable[] comparables;

			// Zero or one element needs no sorting.
			if (ces == null || ces.length <= 1) {
				continue;
			}

			comparables = new BoxCEComparable[ces.length];

			LinkedList cur_pe_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
			CurrentValueNameSpace cvns = new CurrentValueNameSpace(null);
			calculator.pushNameSpace(cvns);

			int len = ces.length;
			for(int j = 0; j < len; j++){

				Object comparable = null; // 比较因子

				// The element being sorted is pushed on PE_CC_LIST during evaluation and popped
				// right after, so the formula resolves against it.
				cur_pe_list.add(ces[j]);//用于保存当前expand结果的详细引用

				cvns.setCurrentValue(ces[j].getValue());

				try {
					comparable = calculator.evalValue(statement);

				} catch (UtilEvalError e) {
					String message = "error happens at After-Expand.sort" + "\nformula expression is "
										+ statement + "\nerror message is " + e.getMessage();
					FRContext.getLogger().error(message , e);
				}

				cur_pe_list.removeLast();

				// If evaluation failed, the comparable stays null and the element is still sorted.
				comparables[j] = new BoxCEComparable(ces[j], comparable); //封闭Cell 对应前值
			}

			calculator.removeNameSpace(cvns);
			Arrays.sort(comparables, new BoxCEComparableComparator(attr.getOrder()));//按照格式

			int len1 = comparables.length;
			for(int j = 0; j < len1; j++){

				ces[j] = comparables[j].getCe();
				// 基于单个be重新排序后，需要纪录重排序以后的序号
				ces[j].mark_result_index(j + 1);
			}

		}
	}

	private boolean needSortedAfterCal(TemplateCellElement ce) {

		if (ce != null) {

			CellExpandAttr attr = ce.getCellExpandAttr();
			// Order 0 means no sort after calculation.
			return attr != null && attr.getOrder() != 0;
		}

		return false;
	}

	/**
	 * 处理条件属性。
	 *
	 * @param be  对应的BE
	 * @param dsColumn 对应的bedsColumn代表 条件属性
	 * @return 经过过滤后的BoxCE数组
	 */
	protected BoxCE[] dealWithBEDSColumn(BE be, DSColumn dsColumn) {

		String dsName = dsColumn.getDSName();

		// 看看这个DSColumn的cell是否有具体的数据集名，有就改成具体的数据集名
		Object[] res = dealWithDsName(dsName);
		dsName = (String) res[0];
		DataModel rs = (DataModel) res[1];

		//对于从条件属性获得的只是名字还没有对应DataSet的，需要按照一定顺序来寻找其具体的数据集
		if (rs == null) {
			// 1.不要求重选时，看是不是从左父、上父的扩展cell得到的数据集
			// 2.数据集带参数时，按参数取得对应的数据集
			// 3.否则直接按名字取得数据集
			if (!dsColumn.isReselect()) {
				rs = cc_be_source_resultset(be, dsName);
			}
			if (rs == null) {
				if (dsColumn.getParameters().length > 0) {
					long begin = System.nanoTime();

					rs = __nameParameter2TableData(dsName, dsColumn.getParameters());

					PerformanceManager.getRecorder().recordDataModel(dsName + "(动态)", rs);

					long end = System.nanoTime();
					PerformanceManager.getRecorder().addCellDynamicParameter(calculator.getCurrentSheetColumnRow(), end - begin);
				} else {
					rs = __s_name2ResultSet(dsName);
				}
			}
		}

		int columnCount = 0;
		try {
			columnCount = rs.getColumnCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}

		int columnIndex = dsColumn.getColumn().getColumnIndex(rs, calculator);
		int[] sourceRows;
		// An index of -1 is let through. Anything below it, or at or above the column count,
		// yields no source rows, and the BE gets no source dataset.
		if (columnIndex < -1 || columnIndex >= columnCount) {
			// 列不存在在当前数据集中
			sourceRows = new int[0];
		} else {
			sourceRows = dealWithBEDSColumn_source_rows(be, rs, dsColumn);
			be.setSourceDSName(dsName);
			be.setSourceResultSet(rs);
		}
		com.fr.report.cell.cellattr.core.group.Group gs[] = dsColumn
				.dealwith_condition_group_sort_select_result(rs, columnIndex, sourceRows, calculator);

		int gs_len = gs.length;
		// Zero groups still produce one element with NULL value and no rows, so the cell keeps a
		// place.
		if (gs_len == 0) {// 定义了BoxElement的但是结果确为0行
			return new BoxCE[]{boxFactory.createBoxCEExtend(new int[0],
					Primitive.NULL, be)};
		} else {

			BoxCE_Extend[] ce_array = new BoxCE_Extend[gs_len];
			for (int i = 0; i < gs_len; i++) {
				ce_array[i] = boxFactory.createBoxCEExtend(gs[i].getArray(),
						gs[i].getValue(), be);
			}

			return ce_array;
		}

	}

	// 根据名称和参数取得数据集,相同参数的数据集只生成一次
	private DataModel __nameParameter2TableData(String dsName, Parameter[] ps) {

		Map params = new HashMap();
		int len = ps.length;
		for(int i = 0; i < len; i++){

			Object value = ps[i].getValue();

			if (value instanceof Formula && StringUtils.isNotBlank(((Formula) value).getContent())) {
				try {
					// substring(1) drops the leading "=". On an evaluation error the Formula
					// object itself stays as the parameter value.
					value = calculator.evalValue(((Formula) value).getContent().substring(1));
				} catch (UtilEvalError e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}

			params.put(ps[i].getName(), value);
		}

		// 若没有，就添加到liveDataModelMap中,格式为 DS1_$_0,DS1_$_1...
		// 否则还是只得到数据集

		DataModel rs;

		if (!new_ds_map.containsKey(dsName)) {
			new_ds_map.put(dsName, new ArrayList());
		}

		List ds_param_list = (List) new_ds_map.get(dsName);

		int index;

		// Lookup uses Map equality, so the same name/value pairs reuse the dataset already built
		// for them.
		if ((index = ds_param_list.indexOf(params)) > -1) {

			rs = liveDataModelMap.get(dsName + "_$_" + index);

		} else {

			rs = __us_name2New_ResultSet(dsName, params);

			ds_param_list.add(params);

			// The key index equals the position of params just added: a second distinct parameter
			// set for DS1 is stored as "DS1_$_1".
			liveDataModelMap.put(dsName + "_$_" + (ds_param_list.size() - 1), rs);

		}

		return rs;

	}

	/**
	 * 根据数据集名称寻找扩展的源数据集
	 *
	 * @param be        源be
	 * @param dsName 数据集名称
	 * @return 找到的数据集,没有则为null
	 */
	private DataModel cc_be_source_resultset(BE be, String dsName) {

		if (be == null || dsName == null) {
			return null;
		}

		DataModel leftData = cc_ce_source_resultset((BoxCE) be.left, dsName);
		DataModel upData = cc_ce_source_resultset((BoxCE) be.up, dsName);

		if (leftData == null && upData == null) {
			return null;
		} else if (leftData == null) {
			return upData;
		} else if (upData == null) {
			return leftData;
		} else {

			// When both left and up supply the dataset, direction 0 picks left and 1 picks up. Any
			// other direction, or no expand attribute, gives null.
			if (be.get_ce_from().getCellExpandAttr() != null) {

				if (be.get_ce_from().getCellExpandAttr().getDirection() == 0) {
					return leftData;
				} else if (be.get_ce_from().getCellExpandAttr().getDirection() == 1) {
					return upData;
				}

			}

			// 左边和上边都有该数据集,又无法按扩展方向决定时,返回null
			return null;
		}
	}

	// 从扩展格子所在的BE寻找源数据集
	private DataModel cc_ce_source_resultset(BoxCE ce, String dsName) {

		if (ce == null || dsName == null) {
			return null;
		}

		// Only extended cells carry a source dataset. Otherwise the search continues through the
		// BE the cell came from.
		if (!(ce instanceof BoxCE_Extend)) {
			return null;
		}

		if (ce.getBeFrom().getSourceDSName() != null && ce.getBeFrom().getSourceDSName().equals(dsName)) {
			return ce.getBeFrom().getSourceResultSet();
		} else {
			return cc_be_source_resultset(ce.getBeFrom(), dsName);
		}
	}

	@Override
	public Calculator getCurrentCalculator() {
		return calculator;
	}

	private int[] dealWithBEDSColumn_source_rows(BE be, DataModel rs, DSColumn dsColumn) {

		if (rs == null) {
			return new int[0];
		}

		int[] sourceRows;

		if (dsColumn.isReselect()) {// 被条件属性要求重新选取了。
			try {
				// Reselect takes a range built from the dataset's row count instead of the rows
				// inherited from parent cells. A row-count error gives no rows.
				sourceRows = IntList.getRangeFromCache(rs.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				sourceRows = new int[0];
			}
		} else {
			sourceRows = cc_be_source(be, rs);
		}

		// Callers never receive null.
		return sourceRows == null ? new int[0] : sourceRows;
	}

	/**
	 * 处理普通值,包括（计算公式、数组、字符、以及斜线文本），总之已经剥离掉条件属性部分。<br/>
	 *
	 * @param be    处理的单元格Box
	 * @param normal 该单元格的普通属性.计算公式、数组、字符、以及斜线文本
	 * @return 运算结果BoxCE数组
	 */
    protected BoxCE[] dealWithBENormal(BE be, Object normal) {

        // 如果normal是公式,那么计算
        if (normal instanceof Formula) {

            String content = ((Formula) normal).getContent();

            Object result = null;
            try {

                this.calculator.setCurrentColumnRow(be.getColumnRowFrom());

                // Content is expected to start with "=", which substring(1) drops.
                result = this.calculator.evalValue(content.substring(1));

            } catch (PageCalRelationRuntimeException pce) {
                // 需要分页计算的公式,先做标记
                result = PageCalObj.MARK;
            } catch (UtilEvalError e) {
                String message = "error happens at calculating formula" + "\ncell is "
                        + be.get_ce_from() + "\nformula expression is "
                        + content + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(message);
            }

            // An array result replaces the formula, and the BEB is flagged for temporary
            // expansion.
            if (result instanceof FArray) {

                //成为临时展开公式的mark

                normal = result;
                be.getBEB().leftLeadBEB = BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA;

            } else if (!((Formula) normal).isReserveInResult() && !((Formula) normal).isReserveOnWriteOrAnaly() && result != PageCalObj.MARK) { // 释放公式


                normal = result;

            } else {
                //保留,应该克隆一份出来,不该影响原始的值

                try {
                    // The kept formula is cloned so setting its result leaves the template's
                    // Formula untouched; if cloning fails, the bare result is used.
                    normal = ((Formula) normal).clone();

                    ((Formula) normal).setResult(result);

                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(),e);
                    normal = result;
                }

            }

        } else if (normal instanceof RichText) {

            normal = TemplateUtils.rederExtendTpl(calculator, (String) normal.toString());
        }

        if (normal instanceof FArray) {//普通数组

            FArray array = (FArray) normal;

            // When non-null, ce_array is expected to hold BoxCE_Extend elements; otherwise this
            // cast fails.
            BoxCE_Extend[] be_ce_array = (BoxCE_Extend[]) be.ce_array;

            int array_len = array.length();

            if (be_ce_array == null) { // box 无展开属性的

                BoxCE[] ce_array = new BoxCE[array_len];

                for(int i = 0; i < array_len; i++){
                    ce_array[i] = boxFactory.createBoxCE(array
                            .elementAt(i), be);
                }
                // An empty array still gives one NULL element, so the cell keeps a place.
                if (ce_array.length == 0) {//空数组，给个NULL
                    ce_array = new BoxCE[]{boxFactory.createBoxCE(Primitive.NULL, be)};
                }
                return ce_array;
            } else {

                int bece_array_len = be_ce_array.length;
                // Equal lengths assign element by element. If the lengths differ, only the first
                // element takes the first value and its rows are cleared. If either side is empty,
                // nothing changes.
                if (bece_array_len == array_len) {

                    for(int i = 0; i < bece_array_len; i++){

                        be_ce_array[i].setValue(array.elementAt(i));
                    }

                } else if (bece_array_len > 0 && array_len > 0) {

                    be_ce_array[0].setValue(array.elementAt(0));
                    be_ce_array[0].setRows(new int[0]);
                }

                return be_ce_array;

            }
        } else if (normal instanceof Formula) {

            Map be_cc_rows_map = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);

            // The rows for this BE come from the map kept on the calculator under BE_CC_ROWS_MAP.
            return new BoxCE[]{boxFactory.createBoxCEExtend((int[]) be_cc_rows_map.get(be), normal, be)};

        } else if (normal instanceof BiasTextPainter) {

            // 渲染斜线文本中的模板标记
            String text = ((BiasTextPainter) normal).getText();

            ((BiasTextPainter) normal).setText(TemplateUtils.renderTpl(calculator, text));

            return new BoxCE[]{boxFactory.createBoxCE(normal, be)};

        } else {
            return new BoxCE[]{boxFactory.createBoxCE(normal, be)};
        }
    }

}
