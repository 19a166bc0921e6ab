package com.fr.report.core.cal;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.data.impl.RowsDataModel;
import com.fr.form.FormElementCaseProvider;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.cal.elementcase.FormECSequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SE extends SheetExecuter {

    private Box2DCase boxCase;

    private BoxFactory boxFactory;

    /**
     * 元素集计算集合
     */
    private FormECSequenceExecuter ecExecuter;

    private static final Object PE_CC_LIST;

    /**
     * Follows the left or up parent chain to its top and returns the BE that produced it; a BoxCE
     * maps to its source BE. Any other PE type throws ClassCastException.
     */
    BE getAncestor(PE be, boolean isLeft) {
        if (isLeft) {
            if (be.getLeftPE() != null) {
                return getAncestor(be.getLeftPE(), isLeft);
            }
        } else {
            if (be.getUpPE() != null) {
                return getAncestor(be.getUpPE(), isLeft);
            }
        }
        if (be instanceof BoxCE) {
            return ((BoxCE) be).getBeFrom();
        } else if (be instanceof BE) {
            return (BE) be;
        } else {
            throw new ClassCastException("be");
        }
    }

    FamilyMember[] getParentsPath(BE be, boolean isLeft) {
        return this.getParentsPath0(be, isLeft, new ArrayList());
    }

    /**
     * pe and each of its left/up parents add one FamilyMember, child first, all into one shared
     * list. The call that finds no further parent reverses it once, so for a chain C under B under
     * A the result is [A, B, C].
     */
    private FamilyMember[] getParentsPath0(PE pe, boolean isLeft, List parents) {
        BE be = null;
        if (pe instanceof BoxCE) {
            be = ((BoxCE) pe).getBeFrom();
        } else if (pe instanceof BE) {
            be = (BE) pe;
        }

        if (be == null) {
            new ClassCastException(pe + " \u4e0d\u80fd\u8f6c\u5316\u6210BoxCE\u6216BE");
        }

        //将当前结果be加入父亲
        FamilyMember parent_fm = getFamilyMember(be);
        parents.add(parent_fm);

        //获取父亲中的左/上
        if (isLeft) {
            if (pe.getLeftPE() != null) {
                return getParentsPath0(pe.getLeftPE(), isLeft, parents);
            }
        } else {
            if (pe.getUpPE() != null) {
                return getParentsPath0(pe.getUpPE(), isLeft, parents);
            }
        }

        Collections.reverse(parents);

        return (FamilyMember[]) parents.toArray(new FamilyMember[parents.size()]);
    }

    /**
     * Filters resources by a path of parent result indexes. Entries from the second-to-last down
     * to 0 are checked against successive left/up parent boxes, and the last entry is never
     * compared. A 0 entry matches any parent at that level. If every entry is 0, the same array
     * comes back unfiltered.
     */
    BE[] cc_be_array_from_one_side_trackFromTail(int[] parent_indexs, BE[] resources, boolean isLeft) {
        boolean is_all = true;
        for (int i = 0, len = parent_indexs.length; i < len; i++) {
            if (parent_indexs[i] != 0) {
                is_all = false;
                break;
            }
        }
        if (is_all) {
            return resources;
        }

        List res_list = new ArrayList();
        boolean match = true;
        for (int i = 0, len = resources.length; i < len; i++) {
            BoxCE ce = isLeft ? (BoxCE) resources[i].left : (BoxCE) resources[i].up;
            int prei = parent_indexs.length - 2;
            for (int pi = prei; pi >= 0; pi--) {
                if (parent_indexs[pi] == 0) {
                    ce = ce == null ? null : (isLeft ? (BoxCE) ce.getBeFrom().left : (BoxCE) ce.getBeFrom().up);
                } else if (ce == null
                        || ((ce.get_result_index() != parent_indexs[pi])
                        && ((ce.get_result_index() - ce.getBeFrom().ce_array.length - 1) != parent_indexs[pi]))) {
                    match = false;
                    break;
                } else {
                    ce = ce == null ? null : (isLeft ? (BoxCE) ce.getBeFrom().left : (BoxCE) ce.getBeFrom().up);
                }
            }
            if (match) {
                res_list.add(resources[i]);
            }
            // Reset for each resource, so one failed resource does not drop the ones after it.
            match = true;
        }

        return (BE[]) res_list.toArray(new BE[res_list.size()]);
    }

    BE[] cc_be_list_all(ColumnRow columnrow) {
        BEB beb = this.getBEB5BEB2D(columnrow, false);
        return beb.get_be_array();
    }

    /**
     * The PE list under PE_CC_LIST must already be stored on the calculator; its last element is
     * the PE being calculated, and an empty list gives null.
     */
    private PE current_cc_PE() {
        LinkedList list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
        if (list.size() > 0) {
            return (PE) list.getLast();
        } else {
            return null;
        }
    }

    /**
     * Scans from the newest entry and skips PEs that are not BEs; null when none is found.
     */
    private BE last_cur_cc_BE() {
        LinkedList list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof BE) {
                return (BE) list.get(i);
            }
        }
        return null;
    }

    /**
     * Null when no current cell is set or it lies outside the grid.
     */
    private BoxCE current_cc_Box() {
        ColumnRow current_columnrow = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        if (current_columnrow == null) {
            return null;
        }
        return this.boxCase.getBox(current_columnrow.row, current_columnrow.column);
    }

    /**
     * 解析以固定表名/列名形式显示的DS
     */
    protected Object resolveAnDSColumn(String dsName, TableDataColumn column) {
        DataModel resultSet = this.__us_name2ResultSet(dsName);

        try {
            // A missing dataset, one with no columns or no rows, or one whose counts cannot be
            // read resolves to null.
            if (resultSet == null || resultSet.getColumnCount() == 0 || resultSet.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }

        PE current_pe = this.current_cc_PE();

        int[] sourceRows;

        // 这个datamodel不为空,并且它和上级模板传过来的datamodel是同一个,
        // 则直接取该数据集的行号.
        if (calculator.getAttribute(RowsDataModel.class) != null && resultSet == ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
            sourceRows = ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
        } else if (current_pe instanceof BoxCE) {
            sourceRows = cc_ce_source((BoxCE) current_pe, resultSet);
        } else {
            sourceRows = cc_be_source((BE) current_pe, resultSet);
        }

        if (sourceRows == null) {
            return null;
        }

        // 从resultSet里获得对应列的列号
        int columnIndex = column.getColumnIndex(resultSet, calculator);
        // A row whose value cannot be read is logged and left null in its slot.
        Object[] objs = new Object[sourceRows.length];
        for (int i = 0, len = sourceRows.length; i < len; i++) {
            try {
                objs[i] = resultSet.getValueAt(sourceRows[i], columnIndex);
            } catch (TableDataException e) {
                // 取值出错时只记录日志,不抛出异常
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // No rows yield null, one row yields the bare value and more rows yield an FArray.
        if (objs.length == 0) {
            return null;
        } else if (objs.length == 1) {
            return objs[0];
        } else {
            return new FArray(objs);
        }
    }

    public BoxCE[] resolveBoxColumnRow(ColumnRow tarColumnRow, BoxCE baseBox) {
        Map columnrow_index_map = new HashMap();

        // Without a base box the map stays empty and the target is resolved with no location
        // context.
        if (baseBox != null) {
            this.cc_ce_location(baseBox, columnrow_index_map);
        }

        return resolveColumnRow(tarColumnRow, columnrow_index_map);
    }

    /**
     * @param parent       当前的pe, 沿其左/上父格向上查找.
     * @param tarColumnRow 目标列行.
     * @return 找到目标列行对应的pe时返回其结果BoxCE数组, 否则返回null.
     */
    private static BoxCE[] resolveColumnRowFromParentOfPE(PE parent, ColumnRow tarColumnRow) {
        if (parent != null && tarColumnRow != null) {
            if (tarColumnRow.equals(parent.getColumnRowFrom())) {
                return parent.getResultBoxCE();
            }

            BoxCE[] resultFromParent = resolveColumnRowFromParentOfPE(parent.getLeftPE(), tarColumnRow);
            if (resultFromParent == null) {
                resultFromParent = resolveColumnRowFromParentOfPE(parent.getUpPE(), tarColumnRow);
            }

            return resultFromParent;
        } else {
            return null;
        }
    }


    /**
     * A grid of result boxes indexed [row][column]. oi_rows[i] and oi_columns[j] hold the template
     * row and column that result row i and column j came from; they start as the identity, so 3
     * rows give [0, 1, 2]. oi_rows.length must equal boxs2D.length, and oi_columns.length must
     * equal each row's length.
     */
    public final class Box2DCase implements CellCase {
        private static final long serialVersionUID = 1L;
        //在模板case上,元素的重复情况.
        int[] oi_rows;
        //在模板case上,元素的重复情况.
        int[] oi_columns;
        private BoxCE[][] boxs2D;

        private List args4Chart = new ArrayList();

        Box2DCase(int row_count, int column_count) {
            oi_rows = new int[row_count];
            for (int i = 0; i < row_count; i++) {
                oi_rows[i] = i;
            }
            oi_columns = new int[column_count];
            for (int j = 0; j < column_count; j++) {
                oi_columns[j] = j;
            }
            boxs2D = new BoxCE[row_count][column_count];
        }

        public int[] getOi_rows() {
            return oi_rows;
        }

        public int[] getOi_columns() {
            return oi_columns;
        }

        public BoxCE[][] getBoxs2D() {
            return boxs2D;
        }

        public BoxCE getBox(int row, int column) {
            if (row >= 0 && row < boxs2D.length) {
                if (column >= 0 && column < boxs2D[row].length) {
                    return boxs2D[row][column];
                }
            }
            return null;
        }

        /**
         * The coordinates are always set on the box, but it is stored only when the position is
         * valid.
         */
        public BoxCE __nail(BoxCE box_ce, int row, int column) {
            box_ce.setColumn(column);
            box_ce.setRow(row);
            if (validColRowIndex(row, column)) {
                boxs2D[row][column] = box_ce;
            }
            return box_ce;
        }

        /**
         * Only the first row's length is checked for the column, so this relies on every row
         * having the same width.
         */
        private boolean validColRowIndex(int row, int column) {
            return row >= 0 && row < boxs2D.length && column < boxs2D[0].length;
        }

        /**
         * Merges ce_array into one BoxCE, which becomes the only element of its BE's ce_array.
         * ce_array must be non-empty. Unlike the public overload, no bounds check is made before
         * storing.
         */
        private BoxCE __nail(BoxCE[] ce_array, int row, int column) {
            Object cv = CellElementValueConverter.cv_of_ce_array(ce_array, true);
            BoxCE box_ce = boxFactory.createBoxCE(cv, ce_array[0].getBeFrom());
            box_ce.getBeFrom().ce_array = new BoxCE[]{box_ce};
            box_ce.setColumn(column);
            box_ce.setRow(row);

            //会有很多和box_ce.getBeFrom()属于同一个family的BoxCE.
            if (box_ce.getBeFrom().sons != null) {
                for (int i = 0; i < box_ce.getBeFrom().sons.length; i++) {
                    BE son_be = box_ce.getBeFrom().sons[i];
                    if (son_be.left instanceof BoxCE) {
                        if (((BoxCE) son_be.left).getBeFrom() == box_ce.getBeFrom()) {
                            son_be.setLeftPE(box_ce);
                        }
                    }
                    if (son_be.up instanceof BoxCE) {
                        if (((BoxCE) son_be.up).getBeFrom() == box_ce.getBeFrom()) {
                            son_be.setUpPE(box_ce);
                        }
                    }
                }
            }

            boxs2D[row][column] = box_ce;
            return box_ce;
        }

        /**
         * Each entry is {old row to insert before, first source row, last source row, repeat
         * count}, and entries must be ascending by their first value. With 5 old rows, {2, 0, 1,
         * 3} inserts (1 - 0 + 1) * 3 = 6 rows before old row 2, giving 11 rows. The new rows take
         * oi_rows values old_rows[0], old_rows[1] three times over and start with empty box rows.
         */
        protected void insertRows(List insert_info_list) {
            int[][] insert_info_array = (int[][]) insert_info_list.toArray(new int[insert_info_list.size()][]);
            //插整行,oi_columns不会变.
            int insert_len = 0;//插入的数量
            for (int i = 0; i < insert_info_array.length; i++) {
                insert_len += (insert_info_array[i][2] - insert_info_array[i][1] + 1) * insert_info_array[i][3];
            }

            int[] old_rows = this.oi_rows;
            this.oi_rows = new int[old_rows.length + insert_len];

            BoxCE[][] oldBoxs2D = this.boxs2D;
            this.boxs2D = new BoxCE[oldBoxs2D.length + insert_len][];

            //复制old_rows
            int insert_index = 0;
            int old_insert_index = 0;
            for (int i = 0; i < insert_info_array.length; i++) {
                // Copies the oi_rows gap before this insert point; the loop below moves the same
                // gap of box rows and renumbers their boxes, keeping both arrays the same length.
                System.arraycopy(old_rows, old_insert_index, this.oi_rows, insert_index, insert_info_array[i][0] - old_insert_index);
                while (old_insert_index < insert_info_array[i][0]) {
                    //序列中row的数量和oi_rows中的数量必须是一致的
                    this.boxs2D[insert_index] = oldBoxs2D[old_insert_index];
                    for (int cj = 0; cj < this.boxs2D[insert_index].length; cj++) {
                        if (this.boxs2D[insert_index][cj] != null) {
                            this.boxs2D[insert_index][cj].setRow(insert_index);
                        }
                    }
                    old_insert_index++;
                    insert_index++;
                }
                for (int t = 0; t < insert_info_array[i][3]; t++) {
                    for (int inst = insert_info_array[i][1]; inst <= insert_info_array[i][2]; inst++) {
                        this.oi_rows[insert_index] = old_rows[inst];
                        this.boxs2D[insert_index] = new BoxCE[this.oi_columns.length];
                        insert_index++;
                    }
                }
            }
            //把剩余的复制完
            System.arraycopy(old_rows, old_insert_index, oi_rows, insert_index, old_rows.length - old_insert_index);
            while (old_insert_index < old_rows.length) {
                //序列中row的数量和oi_rows中的数量必须是一致的
                this.boxs2D[insert_index] = oldBoxs2D[old_insert_index];
                for (int cj = 0; cj < this.boxs2D[insert_index].length; cj++) {
                    if (this.boxs2D[insert_index][cj] != null) {
                        this.boxs2D[insert_index][cj].setRow(insert_index);
                    }
                }
                old_insert_index++;
                insert_index++;
            }

        }

        /**
         * Inserts insert_count copies of o_mark at rowIndex and returns the height of one copy,
         * not the total. With o_mark {3, 4} and a count of 2, 4 rows are inserted and oi_rows
         * gains 3, 4, 3, 4.
         */
        protected int insertRows(int rowIndex, int[] o_mark, int insert_count) {
            int insert_len = o_mark.length * insert_count;
            int[] old_rows = this.oi_rows;
            this.oi_rows = new int[old_rows.length + insert_len];//计算出oi_rows
            System.arraycopy(old_rows, 0, this.oi_rows, 0, rowIndex);
            for (int i = 0; i < insert_count; i++) {
                System.arraycopy(o_mark, 0, this.oi_rows, rowIndex + i * o_mark.length, o_mark.length);
            }
            System.arraycopy(old_rows, rowIndex, this.oi_rows, rowIndex + insert_len, old_rows.length - rowIndex);

            BoxCE[][] oldBoxs2D = this.boxs2D;
            this.boxs2D = new BoxCE[oldBoxs2D.length + insert_len][];

            System.arraycopy(oldBoxs2D, 0, this.boxs2D, 0, rowIndex);
            for (int i = rowIndex, len = rowIndex + insert_len; i < len; i++) {
                this.boxs2D[i] = new BoxCE[this.oi_columns.length];
            }
            System.arraycopy(oldBoxs2D, rowIndex, this.boxs2D,
                    rowIndex + insert_len, oldBoxs2D.length - rowIndex);

            // Shifted boxes with a row span of 1 take their new row directly. A spanning box
            // occupies several grid cells, so it is shifted by insert_len only from its top-left
            // cell, and the list keeps it from being shifted twice. Spanning boxes that start
            // above rowIndex are left unmoved.
            List collect_spanbox_list = new ArrayList();
            for (int i = rowIndex + insert_len, len = this.oi_rows.length; i < len; i++) {
                for (int j = 0; j < this.boxs2D[i].length; j++) {
                    if (this.boxs2D[i][j] != null) {
                        if (this.boxs2D[i][j].getRowSpan() > 1) {
                            if (this.boxs2D[i][j].getRow() >= rowIndex) {
                                if (!collect_spanbox_list.contains(this.boxs2D[i][j])) {
                                    if (this.boxs2D[i][j].getRow() == i - insert_len
                                            && this.boxs2D[i][j].getColumn() == j) {//只取一格
                                        this.boxs2D[i][j].setRow(this.boxs2D[i][j].getRow() + insert_len);
                                        collect_spanbox_list.add(this.boxs2D[i][j]);
                                    }
                                }
                            }
                        } else {
                            this.boxs2D[i][j].setRow(i);
                        }
                    }
                }
            }

            return o_mark.length;
        }

        /**
         * Uses the same entry layout as insertRows(List). Every row is rebuilt to the new width;
         * inserted slots stay null and surviving boxes take their new column index.
         */
        protected void insertColumns(List insert_info_list) {
            int[][] insert_info_array = (int[][]) insert_info_list.toArray(new int[insert_info_list.size()][]);
            int insert_len = 0;
            for (int i = 0; i < insert_info_array.length; i++) {
                insert_len += (insert_info_array[i][2] - insert_info_array[i][1] + 1) * insert_info_array[i][3];
            }

            int[] old_columns = this.oi_columns;
            this.oi_columns = new int[old_columns.length + insert_len];

            int insert_index = 0;
            int old_insert_index = 0;
            for (int i = 0; i < insert_info_array.length; i++) {
                System.arraycopy(old_columns, old_insert_index, this.oi_columns, insert_index, insert_info_array[i][0] - old_insert_index);
                insert_index += (insert_info_array[i][0] - old_insert_index);
                old_insert_index = insert_info_array[i][0];
                for (int t = 0; t < insert_info_array[i][3]; t++) {
                    for (int inst = insert_info_array[i][1]; inst <= insert_info_array[i][2]; inst++) {
                        this.oi_columns[insert_index] = old_columns[inst];
                        insert_index++;
                    }
                }
            }
            System.arraycopy(old_columns, old_insert_index, this.oi_columns, insert_index, old_columns.length - old_insert_index);


            for (int row = 0; row < this.boxs2D.length; row++) {
                BoxCE[] old_boxs = this.boxs2D[row];
                this.boxs2D[row] = new BoxCE[old_columns.length + insert_len];
                insert_index = 0;
                old_insert_index = 0;
                for (int i = 0; i < insert_info_array.length; i++) {
                    while (old_insert_index < insert_info_array[i][0]) {
                        this.boxs2D[row][insert_index] = old_boxs[old_insert_index];
                        if (this.boxs2D[row][insert_index] != null) {
                            this.boxs2D[row][insert_index].setColumn(insert_index);
                        }
                        old_insert_index++;
                        insert_index++;
                    }
                    // Skips the slots reserved for inserted columns so the old boxes land after
                    // them.
                    insert_index += insert_info_array[i][3] * (insert_info_array[i][2] - insert_info_array[i][1] + 1);
                }
                while (old_insert_index < old_boxs.length) {
                    this.boxs2D[row][insert_index] = old_boxs[old_insert_index];
                    if (this.boxs2D[row][insert_index] != null) {
                        this.boxs2D[row][insert_index].setColumn(insert_index);
                    }
                    old_insert_index++;
                    insert_index++;
                }
            }
        }


        /**
         * Inserts o_mark.length columns once at columnIndex and returns that count.
         */
        protected int insertColumns(int columnIndex, int[] o_mark) {
            int[] insert_boxc_array = o_mark;
            int insert_len = insert_boxc_array.length;

            int[] old_columns = this.oi_columns;
            this.oi_columns = new int[old_columns.length + insert_len];
            System.arraycopy(old_columns, 0, this.oi_columns, 0, columnIndex);
            System.arraycopy(insert_boxc_array, 0, this.oi_columns, columnIndex, insert_len);
            System.arraycopy(old_columns, columnIndex, this.oi_columns, columnIndex + insert_len, old_columns.length - columnIndex);


            for (int i = 0; i < this.boxs2D.length; i++) {
                BoxCE[] old_boxs = this.boxs2D[i];
                this.boxs2D[i] = new BoxCE[old_columns.length + insert_len];
                System.arraycopy(old_boxs, 0, this.boxs2D[i], 0, columnIndex);
                System.arraycopy(old_boxs, columnIndex, this.boxs2D[i], columnIndex + insert_len, old_boxs.length - columnIndex);

                int add_mark = 0;
                // A box spanning several columns fills colSpan consecutive cells. add_mark counts
                // the position inside that run, so each cell gets the start column j + 1 -
                // add_mark. For a span of 3 at j = 5, 6, 7 this gives column 5 every time, and the
                // counter resets after the last cell.
                for (int j = columnIndex + insert_len, len = this.boxs2D[i].length; j < len; j++) {
                    if (this.boxs2D[i][j] != null) {
                        if (this.boxs2D[i][j].getColumnSpan() > 1) {
                            add_mark++;
                            int colSpan = this.boxs2D[i][j].getColumnSpan();
                            if (add_mark <= colSpan) {
                                this.boxs2D[i][j].setColumn(j + 1 - add_mark);
                            }
                            if (add_mark == colSpan) {
                                add_mark = 0;
                            }
                        } else {
                            this.boxs2D[i][j].setColumn(j);
                        }
                    }
                }
            }
            return o_mark.length;
        }


        ResultECReport toReport(WorkSheet original_ws, Actor actor) {
            AbstractResECWorkSheet res_report = actor.createResultECWorkSheet(SE.this);
            try {
                // The template sheet is copied without its cells; a clone failure is rethrown
                // unchecked.
                original_ws.cloneWithoutCellCase(res_report);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            res_report = dealWithReport(res_report, original_ws, actor, false);
            actor.cacheCellElement(res_report, 800, 1, false);

            return res_report;
        }

        private ResultECBlock toBlock(PolyECBlock tplBlock, Actor actor) {
            ResultECBlock res_block = actor.createResultECBlock();
            try {
                tplBlock.cloneWithoutCellCase(res_block);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            res_block = dealWithBlock(res_block, tplBlock, actor);
            res_block.cacheCellElement(800, 1, false);

            return res_block;
        }

        /**
         * Chart arguments are kept as maps with the keys box, element, width and height.
         */
        private void add2ChartList(BoxCE box, Object elem, int width, int height) {
            Map map = new HashMap();
            map.put("box", box);
            map.put("element", elem);
            map.put("width", width);
            map.put("height", height);
            this.args4Chart.add(map);
        }

        /**
         * 处理其中的chart对象
         */
        private void dealWithChartCollection(ResultElementCase res_report) {
            DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(res_report);
            DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(res_report);

            for (int ri = 0; ri < this.boxs2D.length; ri++) {
                BoxCE[] box1d = this.boxs2D[ri];
                for (int ci = 0; ci < box1d.length; ci++) {
                    if (box1d[ci] == null) {
                        continue;
                    }
                    if (box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
                        continue;
                    }
                    Object cv = box1d[ci].getValue();
                    if (cv instanceof BaseChartCollection) {
                        BaseChartCollection cc = (BaseChartCollection) cv;
                        try {
                            cc = (BaseChartCollection) ((BaseChartCollection) cv).clone();
                        } catch (CloneNotSupportedException ce) {

                        }

                        int width = columnWidthList.getRangeValue(box1d[ci].getColumn(), box1d[ci].getColumn() + box1d[ci].getColumnSpan()).toPixI(96);
                        int height = rowHeightList.getRangeValue(box1d[ci].getRow(), box1d[ci].getRow() + box1d[ci].getRowSpan()).toPixI(96);

                        this.add2ChartList(box1d[ci], box1d[ci], width, height);
                    }
                }
            }
        }


        private String getECName() {
            // Empty name when there is no element-case executer.
            if (ecExecuter != null) {
                int index = ecExecuter.getCurrentSheetIndex();
                FormElementCaseProvider ec = (FormElementCaseProvider) ecExecuter.getTemplateByIndex(index);
                return ec.getName();
            }
            return "";
        }

        private void dealChartFloatElement(Object elem, int sheetIndex, String ecName, BoxCE box, int width, int height, List relatedWidget) {
            FloatElement chartFloatElement = (FloatElement) elem;
            if (chartFloatElement.getValue() instanceof BaseChartCollection) {
                // The current cell is cleared before the chart formulas are dealt with, so box
                // lookups through the current cell return null during this step.
                calculator.setAttribute(ColumnRow.class, null);
                BaseChartCollection chartCollection = (BaseChartCollection) chartFloatElement.getValue();
                chartCollection.setID("Float__"+chartFloatElement.getName());

                chartCollection.setSheetIndex(sheetIndex);
                chartCollection.dealFormula(calculator);

                chartFloatElement.setValue(dealWithChart(box, chartCollection, width, height));
                if (chartCollection.dependence(calculator) != null) {
                    relatedWidget.addAll(Arrays.asList(chartCollection.dependence(calculator)));
                }
            }
        }

        private void dealChartBoxce(Object elem, int sheetIndex, String ecName, BoxCE box, int width, int height, List relatedWidget) {
            BoxCE chartBox = (BoxCE) elem;
            if (chartBox.getValue() instanceof BaseChartCollection) {
                BaseChartCollection chartCollection = (BaseChartCollection) chartBox.getValue();
                // The ID joins the template cell with the result position, so each copy of a
                // repeated template cell gets its own ID.
                chartCollection.setID("Cells__"+chartBox.getColumnRowFrom().toString()+"__"+ColumnRow.valueOf(chartBox.getColumn(),chartBox.getRow()));

                chartCollection.setSheetIndex(sheetIndex);
                chartCollection.setECName(ecName);
                chartBox.setValue(dealWithChart(box, chartCollection, width, height));

                if (chartCollection.dependence(calculator) != null) {
                    relatedWidget.addAll(Arrays.asList(chartCollection.dependence(calculator)));
                }
            }
        }
    }

}
