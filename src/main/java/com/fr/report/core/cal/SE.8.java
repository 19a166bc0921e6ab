package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.impl.RowsDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SE extends SheetExecuter {

    private TemplateElementCase elementCase;
    // 单元格的血缘关系, 按 [row][column] 存放
    private FamilyMember[][] genealogy;

    // 正在执行的单元格 ColumnRow 列表
    private List executing_columnrow_list = new ArrayList();

    /**
     * Plain objects used as identity keys for calculator attributes, so they cannot clash with any
     * other attribute key.
     */
    private static final Object CUR_SE = new Object();
    private static final Object PE_CC_LIST = new Object();
    private static final Object BE_CC_SET = new Object();
    private static final Object BE_CC_ROWS_MAP = new Object();

    /**
     * true表示支持高级报表分析(如单元格的左右父格定位), 由授权决定
     */
    private static boolean advancedAnalysis = true;

    static {
        // Evaluated once when the class loads, so a licence change only takes effect in a new
        // class loader.
        advancedAnalysis = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.ADVANCED_FORMULA.support();
    }


    /**
     * 解析一个片段
     *
     * @param range 片段
     * @return 单元格数组
     */
    public BoxCE[] resolveColumnRowRange(ColumnRowRange range) {
        ColumnRowLiteral from = range.getFrom(), to = range.getTo();
        if (to == null) {
            return resolveColumnRowLiteral(from);
        }
        ColumnRow from_columnrow = from.getTargetColumnRow();
        ColumnRow to_columnrow = to.getTargetColumnRow();
        BoxCE[] from_ce_array = resolveColumnRowLiteral(from);
        BoxCE[] to_ce_array = resolveColumnRowLiteral(to);
        List res_ce_list = new ArrayList();

        // Both ends name the same cell, so the range runs across the BEs of one BEB, even across
        // groups.
        if (ComparatorUtils.equals(from_columnrow, to_columnrow)) {
            // in the same beb
            // 可以处理数据集下面的范围选择跨所有的组
            Map be_indexList_map = new HashMap();
            // These start out of range so that empty endpoint arrays leave the loop below with
            // nothing to do.
            int min_be_index_in_beb = Integer.MAX_VALUE, max_be_index_in_beb = -1;

            int len = from_ce_array.length;
            for (int i = 0; i < len; i++) {
                BE be_from = from_ce_array[i].getBeFrom();
                min_be_index_in_beb = Math.min(min_be_index_in_beb, be_from.index_in_beb());
                max_be_index_in_beb = Math.max(max_be_index_in_beb, be_from.index_in_beb());
                if (be_indexList_map.containsKey(be_from)) {
                    IntList intList = (IntList) be_indexList_map.get(be_from);
                    // Result indexes are 1-based and the box arrays are 0-based, hence the -1.
                    intList.add(from_ce_array[i].get_result_index() - 1);
                } else {
                    IntList intList = new IntList();
                    be_indexList_map.put(be_from, intList);
                    intList.add(from_ce_array[i].get_result_index() - 1);
                }
            }
            int len1 = to_ce_array.length;
            for (int i = 0; i < len1; i++) {
                BE be_from = to_ce_array[i].getBeFrom();
                min_be_index_in_beb = Math.min(min_be_index_in_beb, be_from.index_in_beb());
                max_be_index_in_beb = Math.max(max_be_index_in_beb, be_from.index_in_beb());
                if (be_indexList_map.containsKey(be_from)) {
                    IntList intList = (IntList) be_indexList_map.get(be_from);
                    intList.add(to_ce_array[i].get_result_index() - 1);
                } else {
                    IntList intList = new IntList();
                    be_indexList_map.put(be_from, intList);
                    intList.add(to_ce_array[i].get_result_index() - 1);
                }
            }

            // With no BEB for the cell, nothing is selected.
            BEB beb = getBEB5BEB2D(from_columnrow.getColumn(), from_columnrow.getRow(), true);
            if (beb == null) {
                return new BoxCE[0];
            }
            BE[] be_array = beb.get_be_array();
            // A BE hit by an endpoint contributes only the boxes between its lowest and highest
            // hit. A BE lying between hit BEs contributes all of its boxes. For example, hits at
            // result index 2 of BE 1 and result index 4 of BE 3 give box 1 of BE 1, all of BE 2
            // and box 3 of BE 3.
            for (int i = min_be_index_in_beb; i <= max_be_index_in_beb; i++) {
                BE be_from = be_array[i];
                if (be_indexList_map.containsKey(be_from)) {
                    IntList intList = (IntList) be_indexList_map.get(be_from);
                    int min = Integer.MAX_VALUE;
                    int max = -1;
                    for (int j = 0; j < intList.size(); j++) {
                        min = Math.min(min, intList.get(j));
                        max = Math.max(max, intList.get(j));
                    }
                    for (int k = min; k <= max; k++) {
                        res_ce_list.add(be_from.ce_array[k]);
                    }

                } else {
                    res_ce_list.addAll(Arrays.asList(be_from.ce_array));
                }
            }
        } else {
            // 如果不在一个BEB中，只能按原始的方式运算
            int min_column = Math.min(from_columnrow.column, to_columnrow.column);
            int max_column = Math.max(from_columnrow.column, to_columnrow.column);
            int min_row = Math.min(from_columnrow.row, to_columnrow.row);
            int max_row = Math.max(from_columnrow.row, to_columnrow.row);
            Map location = cc_columnrow_index_map_default();
            Set ceset = new HashSet();
            for (int c = min_column; c <= max_column; c++) {
                for (int r = min_row; r <= max_row; r++) {
                    CellElement ce = elementCase.getCellElement(c, r);
                    // A cell covering several positions is met more than once. The set makes sure
                    // it is resolved only once.
                    if (ce == null || ceset.contains(ce)) {
                        continue;
                    } else {
                        ceset.add(ce);
                    }
                    // The endpoints reuse the arrays already resolved with their locations and
                    // conditions. The cells in between use the default locations.
                    if (c == from_columnrow.getColumn() && r == from_columnrow.getRow()) {
                        res_ce_list.addAll(Arrays.asList(from_ce_array));
                    } else if (c == to_columnrow.getColumn() && r == to_columnrow.getRow()) {
                        res_ce_list.addAll(Arrays.asList(to_ce_array));
                    } else {
                        BoxCE[] resolve_ce_array = resolveColumnRow(ColumnRow.valueOf(c, r), location);
                        res_ce_list.addAll(Arrays.asList(resolve_ce_array));
                    }
                }
            }

        }
        return (BoxCE[]) res_ce_list.toArray(new BoxCE[res_ce_list.size()]);
    }

    /**
     * 解析Literal
     *
     * @param literal 单元格对象
     * @return 单元格数组
     */
    private BoxCE[] resolveColumnRowLiteral(ColumnRowLiteral literal) {
        // A plain column-row reference first tries resolving through the parent of the current PE.
        // Only a null result falls back to the location-based resolution.
        if (literal.isPureColumnRow()) {
            BoxCE[] boxes = resolveColumnRowFromParentOfPE(current_cc_PE(), literal.getTargetColumnRow());
            if (boxes != null) {
                return boxes;
            }
        }
        Map default_columnrow_index_map = cc_columnrow_index_map_default();
        return resolveColumnRow(literal.getTargetColumnRow(),
                literal.getLeftLocation(),
                literal.getUpLocation(),
                literal.getCondition(),
                literal.getStart(),
                literal.getEnd(),
                default_columnrow_index_map);
    }

    /**
     * 根据默认位置解析
     *
     * @param columnrow 单元格
     * @return 单元格数组
     */
    protected BoxCE[] resolveColumnRowByDefaultLocation(ColumnRow columnrow) {
        return resolveColumnRow(columnrow, cc_columnrow_index_map_default());
    }

    /**
     * 解析单元格
     *
     * @param columnrow 单元格对象
     * @param location  位置
     * @return 单元格数组
     */
    BoxCE[] resolveColumnRow(ColumnRow columnrow, Map location) {
        return resolveColumnRow(columnrow, null, null, null, null, null, location);
    }


    /**
     * 解析单元格
     *
     * @param tar_columnrow    单元格
     * @param leftLocation     左位置
     * @param upLocation       上位置
     * @param con              过滤条件
     * @param start_ex         开始位置
     * @param end_ex           结束位置
     * @param default_columnrow_index_map 默认位置
     * @return 单元格数组
     */
    private BoxCE[] resolveColumnRow(ColumnRow tar_columnrow,
                                     ColumnRowLocation leftLocation, ColumnRowLocation upLocation, Node con,
                                     Node start_ex, Node end_ex, Map default_columnrow_index_map) {
        TemplateCellElement tar_ce = elementCase.getTemplateCellElement(tar_columnrow.column, tar_columnrow.row);
        if (tar_ce == null) {
            return new BoxCE[0];
        }
        // The cell may be found from any position it covers, so the element's own column and row
        // are used for the genealogy lookup and the paths.
        tar_columnrow = ColumnRow.valueOf(tar_ce.getColumn(), tar_ce.getRow());
        // Cells already being executed are not calculated again. This keeps a cell that refers
        // back into its own calculation from recursing.
        if (!executing_columnrow_list.contains(tar_columnrow)) {
            // 不在执行中的单元格先求值
            calculateCellElement(tar_ce, false);
        }
        FamilyMember member = genealogy[tar_ce.getRow()][tar_ce.getColumn()]; // 找血缘对象
        List left_parent_columnrowPath = new ArrayList();        // 左父格路径
        left_parent_columnrowPath.add(tar_columnrow);
        FamilyMember parent = member;

        while (parent != null && parent.leftParent != null) {
            parent = parent.leftParent;
            left_parent_columnrowPath.add(ColumnRow.valueOf(parent.current.getColumn(), parent.current.getRow()));
        }
        //left_parent_columnrowPath 反转为从顶层祖先开始
        Collections.reverse(left_parent_columnrowPath);

        //up_parent_columnrowPath 沿着up标签走到顶层血缘

        List up_parent_columnrowPath = new ArrayList();
        up_parent_columnrowPath.add(tar_columnrow);
        parent = member;
        while (parent != null && parent.upParent != null) {
            parent = parent.upParent;
            up_parent_columnrowPath.add(ColumnRow.valueOf(parent.current.getColumn(), parent.current.getRow()));
        }
        Collections.reverse(up_parent_columnrowPath);
        // Without advanced analysis, any explicit left or up location is rejected.
        if (!advancedAnalysis) {
            if (leftLocation != null || upLocation != null) {
                throw new RegistEditionException(VT4FR.ADVANCED_FORMULA, false, Inter
                        .getLocText("the_target_cell_is_at") + " " + tar_columnrow + ".");//"目标单元格在"
            }
        }

        //只给了一边的位置时, 用其中指向目标单元格本身的那一维补出另一边的位置
        if (leftLocation != null && upLocation == null) {
            if (leftLocation != ColumnRowLocation.ALL) {
                LocationDim[] dims = leftLocation.getDims();
                for (int i = 0, len = dims.length; i < len; i++) {
                    if (dims[i].getColumnrow().equals(tar_columnrow)) {
                        upLocation = new ColumnRowLocation(new LocationDim[]{new LocationDim(dims[i].getColumnrow(),
                                dims[i].getOp(), dims[i].getIndex())});

                        break;
                    }
                }
            }
        } else if (leftLocation == null && upLocation != null) {
            if (upLocation != ColumnRowLocation.ALL) {
                LocationDim[] dims = upLocation.getDims();
                for (int i = 0, len = dims.length; i < len; i++) {
                    if (dims[i].getColumnrow().equals(tar_columnrow)) {
                        leftLocation = new ColumnRowLocation(new LocationDim[]{new LocationDim(dims[i].getColumnrow(),
                                dims[i].getOp(), dims[i].getIndex())});
                        break;
                    }
                }
            }
        }

        List ce_list = new ArrayList();

        // the columnIndex default 0 means all the elements.
        int ce_index = 0;

        BE[] be_array;

        if (leftLocation == ColumnRowLocation.ALL && upLocation == ColumnRowLocation.ALL) {
            // m10-->all.m10-->all
            be_array = cc_be_list_all(tar_columnrow);

        } else if (leftLocation != ColumnRowLocation.ALL && upLocation == ColumnRowLocation.ALL) {
            // m10-->left.m10-->all

            int[] left_parent_indexs = cc_location_columnrow_path_indexs(leftLocation,
                    default_columnrow_index_map, left_parent_columnrowPath);
            be_array = cc_be_array_from_one_side(left_parent_indexs, cc_be_list_all(tar_columnrow), true);
            // The last path index belongs to the target cell, so it picks the box within each BE.
            ce_index = left_parent_indexs[left_parent_indexs.length - 1];

        } else if (leftLocation == ColumnRowLocation.ALL && upLocation != ColumnRowLocation.ALL) {
            // m10-->all.m10-->top
            int[] up_parent_indexs = cc_location_columnrow_path_indexs(upLocation,
                    default_columnrow_index_map, up_parent_columnrowPath);
            be_array = cc_be_array_from_one_side_trackFromTail(up_parent_indexs, cc_be_list_all(tar_columnrow), false);
            ce_index = up_parent_indexs[up_parent_indexs.length - 1];
        } else {
            // m10-->left.m10-->top

            int[] left_parent_indexs = cc_location_columnrow_path_indexs(leftLocation,
                    default_columnrow_index_map, left_parent_columnrowPath);
            int[] up_parent_indexs = cc_location_columnrow_path_indexs(upLocation,
                    default_columnrow_index_map, up_parent_columnrowPath);

            // The left side narrows the full BE list first, and the up side then narrows that
            // result from the tail.
            be_array = cc_be_array_from_one_side(left_parent_indexs, cc_be_list_all(tar_columnrow), true);
            be_array = cc_be_array_from_one_side_trackFromTail(up_parent_indexs, be_array, false);

            // 左边没有指定序号时取上边的序号
            ce_index = left_parent_indexs[left_parent_indexs.length - 1];
            // An index of 0 on the left side means none was given, so the up side's index is used
            // instead.
            ce_index = (ce_index == 0) ? up_parent_indexs[up_parent_indexs.length - 1] : ce_index;
        }

        Set be_cc_set = (Set) calculator.getAttribute(BE_CC_SET);
        LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
        SE current_se = (SE) calculator.getAttribute(CUR_SE);
        for (int i = 0; i < be_array.length; i++) {
            BoxCE[] ce_array = be_array[i].cc_ce_array(calculator, be_cc_set, pe_cc_list, current_se);
            // A box index of 0 takes every box of each BE. A positive index is 1-based from the
            // head, and a negative one counts from the tail, so -1 is the last box. A BE with too
            // few boxes adds nothing.
            if (ce_index == 0) {
                ce_list.addAll(Arrays.asList(ce_array));
            } else if (ce_index > 0 && ce_index <= ce_array.length) {
                ce_list.add(ce_array[ce_index - 1]);
            } else if (ce_index < 0 && ce_index + ce_array.length >= 0) {
                ce_list.add(ce_array[ce_index + ce_array.length]);
            }
        }

        // Filter for the condition.
        if (con != null) {
            // This name space exists only for the condition and is removed after the loop.
            NameSpace hiConNameSpace = new HiConNameSpace(cc_columnrow_index_map_default(), this);
            calculator.pushNameSpace(hiConNameSpace);
            List survivors = new ArrayList();
            LinkedList cur_pe_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
            for (int i = 0, len = ce_list.size(); i < len; i++) {
                BoxCE ce = (BoxCE) ce_list.get(i);
                // The candidate is pushed as the current PE so the condition is evaluated relative
                // to it. It is removed again after each evaluation, including one that logged an
                // error.
                cur_pe_list.add(ce);
                try {
                    // Only an exact Boolean TRUE keeps a box. Other values, and a failed
                    // evaluation, drop it.
                    if (Boolean.TRUE.equals(calculator.evalValue(con))) {
                        survivors.add(ce);
                    }
                } catch (UtilEvalError e) {
                    String message = "error happens at calculate formula\n" + "formula expression is " + con
                            + "\nerror message is " + e.getMessage();

                    FRContext.getLogger().error(message, e);
                }
                cur_pe_list.removeLast();
            }
            ce_list = survivors;
            calculator.removeNameSpace(hiConNameSpace);
        }
        //Filter for the start and end
        int start = 1, end = -1;
        if (start_ex != null) {
            try {
                Object re = calculator.evalValue(start_ex);
                if (re instanceof Number) {
                    // A start index given without an end index also becomes the end, so it selects
                    // one element; start 3 alone gives end 3.
                    end = start = ((Number) re).intValue();
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        if (end_ex != null) {
            try {
                Object re = calculator.evalValue(end_ex);
                if (re instanceof Number) {
                    end = ((Number) re).intValue();
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        List res_list;
        // The defaults 1 and -1 mean the whole list, so the copy is skipped. Indexes are 1-based,
        // and negative ones count from the tail: with 5 elements, start -2 becomes 3 and end -1
        // becomes 4, keeping the last two.
        if (start == 1 && end == -1) {
            res_list = ce_list;
        } else {
            if (start < 0) {
                start = ce_list.size() + start;
            } else {
                start = start - 1;
            }
            // Out-of-range bounds are clamped to the list. If start ends up after end, the result
            // is empty.
            start = Math.max(start, 0);
            if (end < 0) {
                end = ce_list.size() + end;
            } else {
                end = end - 1;
            }
            end = Math.min(end, ce_list.size() - 1);
            res_list = new ArrayList();
            for (int i = start; i <= end; i++) {
                res_list.add(ce_list.get(i));
            }
        }
        return (BoxCE[]) res_list.toArray(new BoxCE[res_list.size()]);
    }

    /**
     * 单元格地址对象
     *
     * @param columnrow_address 地址对象
     * @return 位置索引
     */
    protected Object resolveCRAddress(CRAddress columnrow_address) {
        ColumnRow target = columnrow_address.getTarget();
        BoxCE target_ce = resolveCEParentColumnRow(target);
        if (target_ce != null) {
            // The 1-based result index of the resolved box. 0 is returned when no box is found.
            return new Integer(target_ce.get_result_index());
        }
        return new Integer(0);
    }

    /**
     * 根据单元格计算出其值
     *
     * @param target      单元格
     * @param calculator  计算器
     * @return  单元格的值
     */
    protected Object resolveCRValue(ColumnRow target, CalculatorProvider calculator) {
        BoxCE target_ce = resolveCEParentColumnRow(target);
        if (target_ce != null) {
            return target_ce.getValue();
        }
        return null;
    }

    private SOURCE xsource = new SOURCE();

    private SOURCE nsource = new SOURCE() {
        @Override
        public int[] getSourceRows(DataModel model) {
            PE current_pe = current_cc_PE();
            // A RowsDataModel attribute for this same model takes priority. After that, the
            // current box or BE limits the rows, and with no current PE the default source is
            // used.
            if (calculator.getAttribute(RowsDataModel.class) != null
                    && model == ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
                return ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
            } else if (current_pe instanceof BoxCE) {
                return cc_ce_source((BoxCE) current_pe, model);
            } else if (current_pe != null) {
                return cc_be_source((BE) current_pe, model);
            } else {
                return super.getSourceRows(model);
            }
        }
    };

}
