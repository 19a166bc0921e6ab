package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.sheet.SequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.ColumnRowRange;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SE extends SheetExecuter {
    private TemplateElementCase elementCase;

    private FamilyMember[][] genealogy;
    private BoxFactory boxFactory;

    abstract class Helper {
        private CellHelper cellHelper;
        private CellElementCaseHelper cellElementCaseHelper;
        private StaticCEListHelper staticCEListHelper;
        private Box2DCaseHelper box2DCaseHelper;
        private boolean isTop2Bottom;


        Helper(CellHelper cHelper, CellElementCaseHelper ccHelper, StaticCEListHelper sHelper, Box2DCaseHelper bHelper,
               boolean isTop2Bottom) {
            this.cellHelper = cHelper;
            this.cellElementCaseHelper = ccHelper;
            this.staticCEListHelper = sHelper;
            this.box2DCaseHelper = bHelper;
            this.isTop2Bottom = isTop2Bottom;
        }

        public CellHelper getCellHelper() {
            return this.cellHelper;
        }

        public CellElementCaseHelper getCellElementCaseHelper() {
            return this.cellElementCaseHelper;
        }

        public Box2DCaseHelper getBox2DCaseHelper() {
            return this.box2DCaseHelper;
        }

        protected abstract BoxCE getScaleBox(BE be);

        protected abstract ResultCellElement getExampleCellByEndIndex(PageRWorkSheet fromSheet, int endIndex, int c);

        private void lets_do_ex(List s_rectcelist_list, Box2DCase boxer2D) {
            if (s_rectcelist_list.size() == 0) {
                return;
            }

            //按照Family序号排序
            StaticCEList[] static_celist_array = (StaticCEList[]) (StaticCEList[]) s_rectcelist_list.toArray(new StaticCEList[s_rectcelist_list.size()]);
            Arrays.sort(static_celist_array, this.staticCEListHelper.getGenComparator());

            int units_inserted = 0;// 已填充了多少行/列
            List insert_info_list = new ArrayList();// boxer2D需要插入的行/列信息
            List empty_ce_list = new ArrayList();

            int len = static_celist_array.length;
            for (int bi = 0; bi < len; ) {
                List concurrent_staticcelist_list = new ArrayList();//并发数组
                StaticCEList br = static_celist_array[bi];
                int lastLine = this.staticCEListHelper.getRightOrBottom(br);
                // Groups chain by overlap: a list joins while its left/top is at or before the
                // furthest right/bottom seen so far, so the spans 1-2, 2-4 and 4-5 form one group.
                // The break stops the read past the end of the array in the loop update.
                for (StaticCEList next = br; this.staticCEListHelper.getLeftOrTop(next) <= lastLine; next = static_celist_array[bi]) {
                    lastLine = Math.max(lastLine, this.staticCEListHelper.getRightOrBottom(next));
                    concurrent_staticcelist_list.add(next);
                    if (++bi >= len) {
                        break;
                    }
                }

                // Each group is passed the units already inserted by earlier groups, so its
                // positions are shifted past those inserted rows or columns.
                units_inserted += lets_do_ex_concurrent_list(concurrent_staticcelist_list, units_inserted, insert_info_list, empty_ce_list);
            }

            //boxer2D插入行列
            this.box2DCaseHelper.insertRowsOrColumns(boxer2D, insert_info_list);

            //boxer2D中填入ce
            for (int bi = 0; bi < len; bi++) {
                StaticCEList br = static_celist_array[bi];
                int ce_len = br.ce_array.length;
                for (int ci = 0; ci < ce_len; ci++) {
                    boxer2D.boxs2D[br.ce_array[ci].getRow()][br.ce_array[ci].getColumn()] = br.ce_array[ci];
                }
            }

            //boxer2D中填入空格子
            for (Iterator it = empty_ce_list.iterator(); it.hasNext(); ) {
                BoxCE box_ce = (BoxCE) it.next();
                boxer2D.boxs2D[box_ce.getRow()][box_ce.getColumn()] = box_ce;
            }
        }

        /**
         * 某一并发组的填充
         * 需要给每个BoxCE箱子指出一个具体的位置
         *
         * @param concurrent_staticcelist_list 某一并发组
         * @param units_inserted               当前行列填充至多少行/列
         * @param insert_info_list             新的项Adder到list中
         * @param empty_ce_list                新的项Adder到list中
         * @return 当前concurrent_staticcelist_list插入了多少行/列
         */
        private int lets_do_ex_concurrent_list(List concurrent_staticcelist_list, int units_inserted,
                                               List insert_info_list, List empty_ce_list) {
            int max_count = 0;//并发组中长度最大的staticcelist子长度
            int concurrent_LT = Integer.MAX_VALUE;
            int concurrent_RB = Integer.MIN_VALUE;

            int len = concurrent_staticcelist_list.size();

            for (int i = 0; i < len; i++) {
                StaticCEList br = (StaticCEList) concurrent_staticcelist_list.get(i);
                max_count = Math.max(max_count, br.ce_array.length);
                concurrent_LT = Math.min(concurrent_LT, this.staticCEListHelper.getLeftOrTop(br));
                concurrent_RB = Math.max(concurrent_RB, this.staticCEListHelper.getRightOrBottom(br));
            }

            // Each entry after the first is placed one whole group span further on. For a group
            // covering units 2..4 (distance 3) whose longest list has 5 entries, 12 units are
            // inserted and the info is {5, 2, 4, 4}.
            int distance = concurrent_RB - concurrent_LT + 1;
            int current_unit_inserted = 0;
            if (max_count > 1) {
                current_unit_inserted = (concurrent_RB - concurrent_LT + 1) * (max_count - 1);
                insert_info_list.add(new int[]{concurrent_RB + 1, concurrent_LT, concurrent_RB, max_count - 1});
            }

            //一个并发组结束，确定了插入信息

            //填充条目
            for (int t = 0; t < max_count; t++) {

                int cclen = concurrent_staticcelist_list.size();
                for (int cc_idx = 0; cc_idx < cclen; cc_idx++) {
                    StaticCEList staticcelist = (StaticCEList) concurrent_staticcelist_list.get(cc_idx);
                    BoxCE ce = null;
                    // Lists shorter than the longest list in the group get empty boxes for the
                    // missing entries. The empty boxes are built from the first box's BE, so a
                    // list with no entries gets nothing.
                    if (staticcelist.ce_array.length > t) {
                        ce = staticcelist.ce_array[t];
                    } else if (staticcelist.ce_array.length > 0) {
                        //此时要新建一个空的格子
                        //同时将后续都填空格子
                        BoxCE firstCE = staticcelist.ce_array[0];
                        if (firstCE != null) {
                            BE be = firstCE.getBeFrom();
                            ce = SE.this.boxFactory.createBoxCE(Primitive.NULL, be);
                            // The empty box is kept in empty_ce_list because its row and column
                            // are set below. The caller writes it into the grid only after the
                            // rows or columns have been inserted.
                            empty_ce_list.add(ce);
                            be.insert_more_ce(ce);
                            insertEmptyCE(be, ce);
                        }
                    }


                    // A position is computed even when ce stays null, but it is only applied to a
                    // box that exists.
                    int summaryOfDistance = distance * t;
                    int box_row = this.staticCEListHelper.cc_box_row_by_staticcelist(staticcelist,
                            units_inserted, summaryOfDistance);
                    int box_column = this.staticCEListHelper.cc_box_column_by_staticcelist(staticcelist,
                            units_inserted, summaryOfDistance);
                    if (ce != null) {
                        ce.setRow(box_row);
                        ce.setColumn(box_column);
                    }
                }
            }

            return current_unit_inserted;
        }

        /**
         * Gives every descendant of the template cell an empty child box under the new empty box,
         * recursing down the genealogy. A son is skipped when getBEB5BEB2D finds nothing for it,
         * and the recursion stops at members with no sons.
         */
        private void insertEmptyCE(BE be, BoxCE ce) {
            CellElement cellElement = be.get_ce_from();
            //递归
            FamilyMember member = genealogy[cellElement.getRow()][cellElement.getColumn()];
            List sons_list = member.sons;
            if (sons_list != null) {
                Iterator sonIt = sons_list.iterator();
                for (; sonIt.hasNext(); ) {
                    Object family = sonIt.next();
                    FamilyMember sonMember = (FamilyMember) family;
                    BE son_be = null;
                    // In top-to-bottom mode the empty box is passed as the first parent argument
                    // of the new BE; otherwise it is passed as the second.
                    if (isTop2Bottom) {
                        son_be = boxFactory.createBE(ce, null);
                    } else {
                        son_be = boxFactory.createBE(null, ce);
                    }
                    BEB beb = getBEB5BEB2D(sonMember.current.getColumn(), sonMember.current.getRow(), true);
                    if (beb != null) {
                        BoxCE newCE = boxFactory.createBoxCE(Primitive.NULL, son_be);
                        son_be.insert_more_ce(newCE);
                        son_be.beb = beb;
                        son_be.beb.add_more_be(son_be);
                        insertEmptyCE(son_be, newCE);
                    }
                }
            }
        }

        /**
         * 针对合并单元格的边界行列,寻找到对应的能决定扩展方向的row/col
         *
         * @param be        给定的箱子
         * @param o_index   原始的索引值
         * @param boxer2D   2维数组
         */
        public int __be_row_or_column(BE be, int o_index, Box2DCase boxer2D) {
            int index = o_index;

            BoxCE scale_box = getScaleBox(be);
            int[] oi_indices = this.box2DCaseHelper.getOiUnits(boxer2D);

            if (scale_box == null) {
                int len = oi_indices.length;
                // Without a scale box the search starts at o_index itself, which relies on units
                // only being inserted, never removed, before an original index.
                for (int i = o_index; i < len; i++) {
                    if (oi_indices[i] == o_index) {
                        index = i;
                        break;
                    }
                }
                return index;
            }
            CellHelper cHelper = cellHelper;
            int oi_index = oi_indices[cHelper.getIndex(scale_box)];
            if (o_index == oi_index) {
                index = cHelper.getIndex(scale_box);
            } else if (o_index > oi_index) {
                // Starts from the scale box's expanded index, offset by the original distance,
                // because the expanded distance can only be as large or larger. If the start falls
                // outside the array, the loop does not run and o_index is kept.
                int i = cHelper.getIndex(scale_box) + (o_index - oi_index);
                int len = oi_indices.length;
                for (; i < len; i++) {
                    if (oi_indices[i] == o_index) {
                        index = i;
                        break;
                    }
                }
            } else if (o_index < oi_index) {
                for (int i = cHelper.getIndex(scale_box) - (oi_index - o_index); i >= 0; i--) {
                    if (oi_indices[i] == o_index) {
                        index = i;
                        break;
                    }
                }
            }

            return index;
        }

        public PageRWorkSheet __break(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr, Box2DCase boxer2D) {
            // The older generator is used when either opposite index is -1.
            if (workSheetAttr.getOppoStartIndex() == -1 || workSheetAttr.getOppoEndIndex() == -1) {
                return (new ColumnRowBreak()).generateNewSheet_old(res_report, workSheetAttr, boxer2D, this);
            } else {
                return (new ColumnRowBreak()).generateNewSheet(res_report, workSheetAttr, boxer2D, this, elementCase);
            }

        }

        /**
         * 根据需要横向/纵向extend
         *
         * @param box_ce     一个BoxCE
         * @param boxer2D    2D数组
         * @param start_row  起始
         * @param end_row    结束
         * @return box_ce应该的rowspan(合并的情况下)
         */
        public int resizeSpanByExtendable(BoxCE box_ce, Box2DCase boxer2D, int start_row, int end_row) {
            CellHelper cHelper = cellHelper;
            int rowspan = 1;

            int[] oi_rows = box2DCaseHelper.getOiUnits(boxer2D);
            int box_column = cHelper.getOppositeIndex(box_ce);
            BoxCE[][] boxs2D = boxer2D.boxs2D;
            for (int i = cHelper.getIndex(box_ce) + 1,
                         len = oi_rows.length;
                 i < len; i++) {
                if (box2DCaseHelper.getBoxCEByPosition(boxs2D, i, box_column) == box_ce) {
                    rowspan++;
                } else {
                    if ((box2DCaseHelper.getBoxCEByPosition(boxs2D, i, box_column) == null)
                            && (oi_rows[i] <= end_row) && (oi_rows[i] >= start_row)) {
                        box2DCaseHelper.setBoxCEByPosition(boxs2D, i, box_column, box_ce);
                        rowspan++;
                    } else {
                        break;
                    }

                }
            }

            return rowspan;
        }
    }

    final Helper ROW_HELPER = new Helper(CellHelper.ROW_LEAD_Helper, CellElementCaseHelper.ROW_LEAD_HELPER,
            StaticCEListHelper.ROW_LEAD_HELPER, Box2DCaseHelper.ROW_LEAD_HELPER, true) {
        @Override
        public BoxCE getScaleBox(BE be) {
            if (be.left instanceof BoxCE) {
                return (BoxCE) be.left;
            }
            if (be.up instanceof BoxCE) {
                return (BoxCE) be.up;
            }
            return null;
        }

        @Override
        public ResultCellElement getExampleCellByEndIndex(PageRWorkSheet fromSheet, int endIndex, int c) {
            // getCellElement takes the column first, so endIndex is used as the row here and as
            // the column in COL_HELPER.
            return (ResultCellElement) fromSheet.getCellElement(c, endIndex);
        }
    };

    private final Helper COL_HELPER = new Helper(CellHelper.COL_LEAD_HELPER, CellElementCaseHelper.COL_LEAD_HELPER,
            StaticCEListHelper.COL_LEAD_HELPER, Box2DCaseHelper.COL_LEAD_HELPER, false) {
        @Override
        public BoxCE getScaleBox(BE be) {
            if (be.up instanceof BoxCE) {
                return (BoxCE) be.up;
            }
            if (be.left instanceof BoxCE) {
                return (BoxCE) be.left;
            }
            return null;
        }

        @Override
        public ResultCellElement getExampleCellByEndIndex(PageRWorkSheet fromSheet, int endIndex, int c) {
            return (ResultCellElement) fromSheet.getCellElement(endIndex, c);
        }
    };

    /**
     * @param rectcelist_list 矩阵单元格集合
     * @param boxer2D         填充结果放到这
     */
    private void ex_steady(List rectcelist_list, Box2DCase boxer2D) {
        Iterator rectcelistIt = rectcelist_list.iterator();
        while (rectcelistIt.hasNext()) {
            StaticCEList rectcelist = (StaticCEList) rectcelistIt.next();
            // A single box is nailed through the single-element overload, and longer lists through
            // the array overload.
            if (rectcelist.ce_array.length == 1) {
                boxer2D.__nail(rectcelist.ce_array[0], rectcelist.row, rectcelist.column);
            } else {
                boxer2D.__nail(rectcelist.ce_array, rectcelist.row, rectcelist.column);
            }

        }
    }

    private void __getCellElementParameters(TemplateCellElement ce, List parameterList) {

        this.__getHighlightGParameters(ce.getHighlightGroup(), parameterList);
        this.__getValueParameters(ce.getValue(), parameterList);
    }

    private void __getHighlightGParameters(HighlightGroup highlights, List parameterList) {

        if (highlights == null) {
            return;
        }

        int count = highlights.size();

        for (int i = 0; i < count; i++) {
            Highlight highlight = highlights.getHighlight(i);

            if (highlight instanceof AbstractHighlight) {
                Condition con = ((AbstractHighlight) highlight).getCondition();
                ConditionUtils.getAllParameters(con, parameterList);
            }
        }
    }

    private void __getValueParameters(Object val, List parameterList) {
        if (val instanceof DSColumn) {
            DSColumn dsColumn = (DSColumn) val;
            ConditionUtils.getAllParameters(dsColumn.getCondition(), parameterList);

            // Besides the column's own filter condition, the conditions of every condition group
            // of a custom grouper also contribute parameters.
            if (parameterList != null && dsColumn.getGrouper() instanceof CustomGrouper) {
                ConditionGroup[] cg_array = ((CustomGrouper) dsColumn.getGrouper()).
                        getConditionGroups();

                if (cg_array != null) {
                    int len = cg_array.length;
                    for (int i = 0; i < len; i++) {
                        ConditionUtils.getAllParameters(cg_array[i].getCondition(), parameterList);
                    }
                }
            }
        }
    }

    private void __setParameterValues(List parameterList) {
        int len = parameterList.size();
        for (int i = 0; i < len; i++) {
            Parameter p = (Parameter) parameterList.get(i);
            Object val = parameterMap.get(p.getName());

            // Parameters with no value in parameterMap, or whose mapped value is null, keep their
            // current value.
            if (val == null) {
                continue;
            }

            p.setValue(val);
        }
    }

    /**
     * 寻找组成be的那个按行(或列)块正好是rs的行(列)块
     * 求得源行记录值
     *
     * @param be 给定的箱子
     * @param rs 数据集
     * @return 源行
     */
    private static int[] cc_be_source(BE be, DataModel rs) {
        // A null result set gives no rows. When neither parent limits the rows, every row index
        // 0..rowCount-1 is returned.
        if (rs == null) {
            return new int[0];
        }
        int[] leftRows = cc_ce_source((BoxCE) be.left, rs);
        int[] upRows = cc_ce_source((BoxCE) be.up, rs);

        if (leftRows == null && upRows == null) {
            try {
                return IntList.getRangeFromCache(rs.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return new int[0];
            }
        } else if (leftRows == null) {
            return upRows;
        } else if (upRows == null) {
            return leftRows;
        } else {
            // The merge intersection needs both arrays sorted ascending. For example, [1,3,5,7]
            // and [3,4,5] give [3,5].
            return intersect_int_array_4_sorted(leftRows, upRows);
        }
    }

    /**
     * Sorts the shorter array in place, so the caller's array is reordered. The result keeps the
     * order of the longer array.
     */
    private static int[] intersect_int_array_4_unsorted(int[] array1, int[] array2) {
        int[] long_array = array1;
        int[] short_array = array2;
        if (array1.length < array2.length) {
            short_array = array1;
            long_array = array2;
        }
        Arrays.sort(short_array);

        IntList res = new IntList();

        int len = long_array.length;
        for (int i = 0; i < len; i++) {
            int idx = long_array[i];
            if (Arrays.binarySearch(short_array, idx) >= 0) {
                res.add(idx);
            }
        }

        return res.toArray();
    }

    private static int[] intersect_int_array_4_sorted(int[] array1, int[] array2) {
        int[] a1, a2;
        a1 = array1;
        a2 = array2;

        IntList res = new IntList(Math.max(8, Math.max(a1.length, a2.length)));

        for (int i = 0, j = 0; i < a1.length && j < a2.length; ) {
            if (a1[i] > a2[j]) {
                j++;
            } else if (a1[i] < a2[j]) {
                i++;
            } else {//a1[i] == a2[j]
                res.add(a1[i]);
                i++;
                j++;
            }
        }
        return res.toArray();
    }


    /**
     * 求得ce在数据集rs中对应的源行，不可扩展的ce返回null
     */
    private static int[] cc_ce_source(BoxCE ce, DataModel rs) {
        if (ce == null
                || rs == null) {
            return null;
        }
        if (!(ce instanceof BoxCE_Extend)) {
            return null;
        } else {
            if (ce.getBeFrom().getSourceResultSet() == rs) {
                return ((BoxCE_Extend) ce).getRows();// CE_Extend返回的源行
            } else {
                return cc_be_source(ce.getBeFrom(), rs);
            }
        }
    }

    /**
     * @param executer
     * @param var      Atom columnRowRange
     * @param name     目标sheet的名字
     * @return 目标区域中的单元格数组
     */
    public Object resolveIntervalLiteral(SequenceExecuter executer, Atom var, String name) {
        if (executer == null) {
            //没有设置过Sequence直接返回
            return null;
        }

        // 如果是本sheet，则直接返回当前的值
        int index = executer.getTargetIndexByTargetName(name);

        BoxCE[] result = null;
        if (index > -1) {
            if (!(var instanceof ColumnRowRange)) {
                return null;
            }
            // The current sheet and a sheet still being executed are resolved from their live
            // boxes, while a finished sheet is read from its result through the row and column
            // mappings.
            if (index == executer.getCurrentExeIndex(this)) {
                result = resolveColumnRowRange((ColumnRowRange) var);
            } else if (executer.isExecuting(index)) {
                result = ((SE) executer.getExecuter(index)).resolveColumnRowRange((ColumnRowRange) var);
            } else {
                int[] crr_area = ExecutedReportNameSpaceUtils.dealWithColumnRowRange((ColumnRowRange) var);
                // An area whose first value is Integer.MAX_VALUE resolves to Primitive.NULL rather
                // than to an empty array.
                if (crr_area[0] == Integer.MAX_VALUE) {
                    return Primitive.NULL;
                }
                result = resolveOtherSheetColumnRowIntersect(executer.getTemplateByIndex(index), executer.getResultByIndex(index),
                        crr_area[0], crr_area[1],
                        crr_area[2], crr_area[3]);
            }
        }
        return result;
    }

    /**
     * Every result row mapped from the template row is combined with every result column mapped
     * from the template column. When resEC is null, both mapping lengths are 0, so resEC is never
     * read.
     */
    private BoxCE[] resolveOtherSheetColumnRowIntersect(TemplateElementCase tplEC, ResultElementCase resEC,
                                                        int column, int row, int width, int height) {
        Iterator ceIt = tplEC.intersect(column, row, width, height);

        int[] row_mapping_index = resEC == null ? null : resEC.getRowMappingArray();
        int[] col_mapping_index = resEC == null ? null : resEC.getColumnMappingArray();

        List res_ce_list = new ArrayList();

        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();
            //ce有可能为null
            if (ce == null) {
                continue;
            }

            int ri = ce.getRow();
            int ci = ce.getColumn();

            //对于一个已经执行的sheet来说，得到的模板单元格-》实际单元格  这个映射关系组
            IntList rowList = new IntList(128);
            IntList colList = new IntList(128);

            int len = row_mapping_index == null ? 0 : row_mapping_index.length;
            for (int i = 0; i < len; i++) {
                if (row_mapping_index[i] == ri) {
                    rowList.add(i);
                }
            }
            int len1 = col_mapping_index == null ? 0 : col_mapping_index.length;
            for (int i = 0; i < len1; i++) {
                if (col_mapping_index[i] == ci) {
                    colList.add(i);
                }
            }
            /* 从结果Sheet中，找到目标区域中的所有单元格*/
            int len2 = rowList.size();
            for (int i = 0; i < len2; i++) {
                int jlen = colList.size();
                for (int j = 0; j < jlen; j++) {
                    CellElement tar_ce = resEC.getCellElement(colList.get(j), rowList.get(i));
                    if (tar_ce == null) {
                        continue;
                    }
                    // A merged cell is returned at each position it covers, so it is kept only at
                    // its own anchor cell, which avoids adding the same cell more than once.
                    if (tar_ce.getRow() != rowList.get(i) || tar_ce.getColumn() != colList.get(j)) {
                        continue;
                    }
                    res_ce_list.add(tar_ce);
                }
            }
        }
        return (BoxCE[]) (BoxCE[]) res_ce_list.toArray(new BoxCE[res_ce_list.size()]);
    }

}
