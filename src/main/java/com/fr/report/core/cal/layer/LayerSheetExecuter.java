/*
 * Base for layered execution of a single worksheet. The constructor records repeating header and
 * footer row ranges, prepares a calculator carrying the report, workbook, live data map and
 * parameters, and logs settings the layered mode does not handle. buildGenealogy links each
 * template cell to its left and up parents as LayerFamilyMember objects in a [row][column] grid;
 * dealwith_layer reads that grid, so it must run afterwards, collecting root members, loading the
 * data set named by the first root DSColumn and widening each root's rect over its subtree.
 * iterateFamilyMemberArray then hands groups of row-overlapping members to an action.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.FRContext;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.FamilyMember;
import com.fr.report.core.cal.FamilyMemberIteratorAction;
import com.fr.report.core.cal.Rect;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 分层报表.现在分层格式只支持单数据集的情况。
 */

public abstract class LayerSheetExecuter extends SheetExecuter {
    protected TableData data = null;
    protected DataModel resultSet = null;
    protected DSColumn dsColumn = null;
    protected WorkSheet report;

    protected int report_shrink_mode = 3;

    protected LayerFamilyMember[][] genealogy;


    protected FT repeat_page_head_rows = null;
    protected FT repeat_page_foot_rows = null;


    protected LayerSheetExecuter(WorkSheet report, Map parameterMap) {
        super(parameterMap);
        this.report = report;
        ReportPageAttrProvider _attr = report.getReportPageAttr();

        if (_attr != null) {
            int repeatHeadRowFrom = _attr.getRepeatHeaderRowFrom();
            int repeatHeadRowTo = _attr.getRepeatHeaderRowTo();
            // A range is kept only when it is non-empty and starts at zero or above; the end is
            // passed one past the last row, so rows 2 to 4 give FT(2, 5).
            if (repeatHeadRowTo >= repeatHeadRowFrom && repeatHeadRowFrom >= 0) {
                repeat_page_head_rows = new FT(repeatHeadRowFrom, repeatHeadRowTo + 1);
            }

            int repeatFootRowFrom = _attr.getRepeatFooterRowFrom();
            int repeatFootRowTo = _attr.getRepeatFooterRowTo();

            if (repeatFootRowTo >= repeatFootRowFrom && repeatFootRowFrom >= 0) {
                repeat_page_foot_rows = new FT(repeatFootRowFrom, repeatFootRowTo + 1);
            }
        }

        calculator = Calculator.createCalculator();
        /** 此状态用来判断是在分层报表环境*/
        calculator.setAttribute("isLayerTypeReport", true);
        calculator.setAttribute(Report.class, report);
        calculator.setAttribute(TableDataSource.class, report.getTemplateWorkBook());

        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);

        report_shrink_mode = ReportUtils.getReportSettings(report).getShrinkToFitMode();

        try {
            // Both page-number variables are bound to strings equal to their own names; a failure
            // here is logged and construction continues.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // Parameters are pushed as a namespace so formulas evaluated with this calculator can
        // resolve them by name.
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));

        checkUnSupportedFunction();

    }

    /**
     * 分层报表不支持的设置（非纵向扩展方向、悬浮元素）只记录错误日志
     */
    private void checkUnSupportedFunction() {
        WorkSheetAttr wsa  = report.getWorkSheetAttr();
        // Any direction other than 2 is logged as an error; a null WorkSheetAttr skips the check,
        // and neither case stops construction.
        if (wsa != null && wsa.getDirection() != 2) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_columns"));
        }

        Iterator flotIt = report.floatIterator();
        if (flotIt.hasNext()) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_float"));
        }
    }

    /**
     * 构建分层格子的扩展关系
     */
    protected void buildGenealogy() {
        // One slot per template cell position, indexed [row][column]; ce_ccing is the shared path
        // of cells currently being resolved, used to detect parent cycles.
        genealogy = new LayerFamilyMember[report.getRowCount()][report.getColumnCount()];
        List ce_ccing = new ArrayList();

        for (Iterator ceIt = report.cellIterator(); ceIt.hasNext(); ) {
            TemplateCellElement ce = (TemplateCellElement) ceIt.next();
            buildFamilyMember(ce, ce_ccing);
        }
    }

    /**
     * 递归调用构建所有分层格子的扩展关系
     */
    protected LayerFamilyMember buildFamilyMember(TemplateCellElement ce, List ce_ccing) {
        // Returns the cached member when the cell's top-left slot is already filled; otherwise
        // parents are built first (left, then up) and then the member. A null cell, e.g. a parent
        // position without a template cell, yields a null parent. Example: if A1's left parent is
        // B1 and B1's left parent is A1, the path grows to [A1, B1, A1] and a DeathCycleException
        // listing it is thrown.
        if (ce == null || ce_ccing == null) {
            return null;
        }
        if (genealogy[ce.getRow()][ce.getColumn()] != null) {
            return genealogy[ce.getRow()][ce.getColumn()];
        } else {

            // Reaching a cell already on the path means a cycle; the cell is appended again so the
            // message shows where the loop closes, and the path is not cleared on throw.
            if (ce_ccing.contains(ce)) {
                ce_ccing.add(ce);
                throw new DeathCycleException("Death cycle exists when calculate parent: " + ce_ccing);
            } else {
                ce_ccing.add(ce);

                CellExpandAttr attr = ce.getCellExpandAttr();

                TemplateCellElement parent;
                ColumnRow parent_columnrow;
                LayerFamilyMember leftParent = null;
                LayerFamilyMember upParent = null;

                // 父节点(左边扩展).
                if ((parent_columnrow = attr.getLeftParentColumnRow()) != null) {
                    parent = report.getTemplateCellElement(parent_columnrow.column, parent_columnrow.row);
                    leftParent = buildFamilyMember(parent, ce_ccing);
                }

                // 父节点（上边扩展）.
                if ((parent_columnrow = attr.getUpParentColumnRow()) != null) {
                    parent = report.getTemplateCellElement(parent_columnrow.column, parent_columnrow.row);
                    upParent = buildFamilyMember(parent, ce_ccing);
                }

                TableDataColumn column = null;
                boolean isGroup = false;

                Object ce_v = ce.getValue();
                if (ce_v instanceof DSColumn) {
                    column = ((DSColumn) ce_v).getColumn();
                    RecordGrouper rg = ((DSColumn) ce_v).getGrouper();
                    if (rg instanceof FunctionGrouper) {
                        // isGroup is true for a FunctionGrouper whose divide mode is anything but
                        // 1; other groupers and non-DSColumn values leave it false.
                        isGroup = ((FunctionGrouper) rg).getDivideMode() != 1;
                    }
                }

                LayerFamilyMember member = new LayerFamilyMember(ce, leftParent, upParent, column, isGroup);
                // The member is cached before being removed from the path, so later lookups of
                // this cell return it instead of rebuilding it.
                genealogy[ce.getRow()][ce.getColumn()] = member;

                ce_ccing.remove(ce);

                // A child is appended to each parent it has, so a cell with both a left and an up
                // parent appears in two sons lists and refresh_rect can reach it twice.
                if (leftParent != null) {
                    if (leftParent.sons == null) {
                        leftParent.sons = new ArrayList();
                    }
                    leftParent.sons.add(member);
                }
                if (upParent != null) {
                    if (upParent.sons == null) {
                        upParent.sons = new ArrayList();
                    }
                    upParent.sons.add(member);
                }

                return member;
            }
        }
    }

    /**
     * 把扩展矩阵中行有重合部分的元素，全部传递给FamilyMemberIteratorAction来进行扩展
     *
     * @param fm_array genealogy中的分层格子
     */
    protected void iterateFamilyMemberArray(LayerFamilyMember[] fm_array, FamilyMemberIteratorAction itAction) {
        sort_FamilyMemberArray(fm_array);

        // After sorting by top row, a group keeps absorbing the next member while that member's
        // top is at or above the group's running bottom, which grows to the largest bottom seen.
        // Example: rows 0-1, 1-3 and 4-4 form {0-1, 1-3} with bottom 3 and {4-4} with bottom 4. _i
        // advances inside the inner loop, so each member lands in exactly one group.
        for (int _i = 0; _i < fm_array.length; ) {
            //行重合的元素集合
            List concurrent_family_member_list = new ArrayList();
            LayerFamilyMember fmw = fm_array[_i];
            int bottom = fmw.rect.bottom;
            for (LayerFamilyMember below_next = fmw; below_next.rect.top <= bottom; ) {
                bottom = Math.max(bottom, below_next.rect.bottom);
                concurrent_family_member_list.add(below_next);

                if ((++_i) >= fm_array.length) {
                    break;
                } else {
                    below_next = fm_array[_i];
                }
            }

            // The action receives the group's first member, the whole group and its bottom row;
            // returning true skips all remaining groups.
            if (itAction.run(fmw, concurrent_family_member_list, bottom)) {
                break;
            }
        }
    }

    protected void dealwith_row_height(CellElement cell, Report report) {
        if (cell == null || report == null) {
            return;
        }
        CellGUIAttr gui_attr = cell.getCellGUIAttr();
        if (gui_attr == null) {
            gui_attr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        // Row height is shrunk when the cell's adjust mode is 1, or when it is 3 and the
        // report-wide shrink mode is 1; a cell without GUI attributes uses the default one, and a
        // report that is not an ElementCase is left alone.
        if ((report_shrink_mode == 1 && gui_attr.getAdjustMode() == 3)
                || gui_attr.getAdjustMode() == 1) {
            if (report instanceof ElementCase) {
                ((ElementCase) report).shrinkTOFitRowHeightForCellElement(cell);
            }
        }
    }

    protected void sort_FamilyMemberArray(LayerFamilyMember[] fm_array) {
        if (fm_array == null) {
            return;
        }

        // Sorts in place by ascending top row; Arrays.sort on objects is stable, so members with
        // the same top keep their previous relative order.
        Arrays.sort(fm_array, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((LayerFamilyMember) o1).rect.top - ((LayerFamilyMember) o2).rect.top;
            }
        });
    }

    /**
     * 遍历分层格子矩阵获取顶级分层格子
     *
     * @param layer_one_list 收集顶级分层格子的列表
     */
    protected void dealwith_layer(List layer_one_list) {
        // Roots are members with neither a left nor an up parent, collected row by row and left to
        // right within each row.
        if (layer_one_list == null) {
            return;
        }

        for (int ri = 0; ri < genealogy.length; ri++) {
            LayerFamilyMember[] array = genealogy[ri];
            int clen = (array == null ? 0 : array.length);
            for (int ci = 0; ci < clen; ci++) {
                LayerFamilyMember fmw = array[ci];
                if (fmw == null) {
                    continue;
                }
                if (fmw.leftParent == null && fmw.upParent == null) {
                    layer_one_list.add(fmw);
                    // Data is loaded for the first root with a DSColumn value whose lookup gives a
                    // non-null resultSet; after that, later roots change neither dsColumn nor
                    // resultSet.
                    if (resultSet == null) {
                        CellElement fm_ce = fmw.current;
                        Object ce_v = fm_ce.getValue();
                        if (ce_v instanceof DSColumn) {
                            dsColumn = (DSColumn) ce_v;
                            dealwith_data(dsColumn.getDSName());
                        }
                    }

                }
            }
        }

        // Widening each root's rect over all its descendants means a root's rect spans its whole
        // subtree once this loop ends.
        int len = layer_one_list.size();
        for (int i = 0; i < len; i++) {
            ((LayerFamilyMember) layer_one_list.get(i)).refresh_rect();
        }
    }

    protected void dealwith_data(String name) {
        resultSet = __us_name2ResultSet(name);
    }

    public static class LayerFamilyMember extends FamilyMember {
        protected TableDataColumn column;    // 查询得到column.
        protected int columnIndex = Integer.MIN_VALUE; // 所在resultSet的列索引.

        protected Rect rect;    // 区域.
        protected boolean isGroup = false; // 是否为分组
        protected ColumnRow current_cr;

        private boolean isDelay;

        protected LayerFamilyMember(TemplateCellElement current, LayerFamilyMember left, LayerFamilyMember up, TableDataColumn column, boolean isGroup) {
            super(current, left, up);
            this.column = column;
            this.isGroup = isGroup;
            this.current_cr = ColumnRow.valueOf(current.getColumn(), current.getRow());
            // Bounds are inclusive: a cell at column 2, row 3 spanning two columns and one row
            // gives Rect(2, 3, 3, 3).
            this.rect = new Rect(
                    current.getColumn(),
                    current.getRow(),
                    current.getColumn() + current.getColumnSpan() - 1,
                    current.getRow() + current.getRowSpan() - 1
            );
        }

        public int getColumnIndex(DataModel resultSet) {
            if (resultSet == null || column == null) {
                return Integer.MIN_VALUE;
            } else {
                // Integer.MIN_VALUE marks an index not yet looked up; any value from -1 upward is
                // cached and reused, even when a different resultSet is passed later. A failed
                // lookup returning MIN_VALUE is logged and not cached, so it is retried on the
                // next call.
                if (columnIndex >= -1) {
                    return columnIndex;
                } else {
                    columnIndex = column.getColumnIndex(resultSet, null);
                    if (columnIndex == Integer.MIN_VALUE) {
                        FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_MultiDs"));
                    }
                    return columnIndex;
                }
            }
        }

        /**
         * Recursively unions each son's refreshed rect into this one in place; a member without
         * sons returns its own cell area.
         */
        public Rect refresh_rect() {
            if (sons != null) {
                int len = sons.size();
                for (int i = 0; i < len; i++) {
                    rect.union(((LayerFamilyMember) sons.get(i)).refresh_rect());
                }
            }
            return rect;
        }

        public boolean isDelay() {
            return isDelay;
        }

        public void setDelay(boolean delay) {
            isDelay = delay;
        }
    }
}
