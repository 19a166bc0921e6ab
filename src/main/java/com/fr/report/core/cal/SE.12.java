package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TemplateUtils;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalObj;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ReportHFProvider;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ExTool;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 底层执行
 */
public class SE extends SheetExecuter {

    /**
     * 报表行数
     */
    private int rowCount;
    /**
     * 报表列数
     */
    private int columnCount;

    /**
     * 带浮动元素的行数
     */
    private int row_count_with_floatelem;
    /**
     * 带浮动元素的列数
     */
    private int col_count_with_floatelem;
    /**
     * 半成品二维数组
     */
    private BEB[][] be_beb_2D;

    /**
     * The executor is bound to this sheet and is passed to relation building and to hyperlink
     * analysis.
     */
    private ExTool ex_tool = new ExToolExecutor(this);

    /**
     * 二维数组实现Box的CellCase实现。
     */
    public final class Box2DCase implements CellCase {

        // ri
        int[] oi_rows;

        // ci
        int[] oi_columns;

        // boxs2D
        private BoxCE[][] boxs2D;

        /**
         * 释放大对象。
         */
        public void releaseCache() {
            // do nothing
        }

        /**
         * 如果对象是大对象，确保迭代过程中的对象不会丢失。
         *
         * @param maxCount 缓存容量上限（Count数）
         * @param activePoolCount 当前活动字节数
         * @param cacheFirst true，cache，或者false，unCache
         */
        public void toCache(int maxCount, int activePoolCount, boolean cacheFirst) {
            // do nothing
        }

        /**
         * 根据row，column填充box
         *
         * @param cell 单元格
         */
        private void __nailBox(BoxCE cell) {
            // The whole span has to fit inside boxs2D. A box that reaches past it throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < cell.getRowSpan(); i++) {
                for (int j = 0; j < cell.getColumnSpan(); j++) {
                    boxs2D[cell.getRow() + i][cell.getColumn() + j] = cell;
                }
            }
        }


        /**
         * 增加一个单元格。
         *
         * @param cell     单元格
         * @param override true表示增加过程中覆盖其他单元格，false表示左右上边方式的重叠。
         */
        @Override
		public void add(Cell cell, boolean override) {
            if (cell == null) {
                return;
            }
            if (!(cell instanceof BoxCE)) {
                throw new UnsupportedOperationException();
            }

            BoxCE ce = (BoxCE) cell;
            int row = ce.getRow();
            int rowSpan = ce.getRowSpan();
            int column = ce.getColumn();
            int columnSpan = ce.getColumnSpan();
            // A negative position or a span of zero or less is ignored without error.
            if (row < 0 || rowSpan <= 0 || column < 0 || columnSpan <= 0) {
                return;

            }
            // With override, every box touching the target area is removed first, across all of
            // its slots. Without it, only the covered slots are overwritten, and an older box can
            // keep the rest of its slots.
            if (override) {
                for (int ri = 0; ri < rowSpan; ri++) {
                    for (int ci = 0; ci < columnSpan; ci++) {
                        removeCell(column + ci, row + ri);
                    }
                }
            }
            __nailBox(ce);

        }

        /**
         * 删除某个位置单元格。
         *
         * @param column 列号
         * @param row    行号
         * @return 单元格。如没有则为null
         */
        public Cell removeCell(int column, int row) {
            // removeCell takes column first, while getBox is called with row first.
            BoxCE ce = getBox(row, column);
            if (ce == null) {
                return null;
            }
            __removeBoxCell(ce);
            return ce;
        }

        private void __removeBoxCell(BoxCE ce) {
            int rt = ce.getRow() + ce.getRowSpan();
            int ct = ce.getColumn() + ce.getColumnSpan();
            for (int i = ce.getRow(); i < rt; i++) {
                for (int j = ce.getColumn(); j < ct; j++) {
                    // Slots are cleared only if they still hold this very box, so slots that
                    // another box has since taken are kept.
                    if (boxs2D[i][j] == ce) {
                        boxs2D[i][j] = null;
                    }
                }
            }
        }


        /**
         * 清除数据
         */
        public void clear() {
            // The grid has a fixed size, so clearing it or inserting and removing rows and columns
            // is not supported.
            throw new UnsupportedOperationException();
        }

        /**
         * 插入一行
         *
         * @param rowIndex 行索引
         */
        public void insertRow(int rowIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * 删除一行
         *
         * @param rowIndex 行索引
         * @return 删除的单元格数目
         */
        public int removeRow(int rowIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * 插入一列
         *
         * @param columnIndex 列索引
         */
        public void insertColumn(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * 删除一列
         *
         * @param columnIndex 列索引
         * @return 删除的单元格数目
         */
        public int removeColumn(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        /**
         * 得到单元格
         *
         * @return 迭代器
         */
        public Iterator cellIterator() {
            return new CellIterator();
        }

        /**
         * 抽象类
         */
        private abstract class AbstractCaseIterator implements Iterator {

            /**
             * 当前行
             */
            int thisrow = -1;
            /**
             * 当前列
             */
            int thiscol = -1;

            /**
             * 下一行
             */
            int nextrow = 0;
            /**
             * 下一列
             */
            int nextcol = -1;
            /**
             * 下一个单元格（Cell Element）。
             */
            CellElement next = null;

            /**
             * 寻找下一个单元格
             */
            protected abstract void findNext();

            /**
             * 判断是否存在下一个单元格
             *
             * @return 有下一个单元格则返回true，否则返回false
             */
            public boolean hasNext() {
                return next != null;
            }

            /**
             * 返回下一个单元格
             *
             * @return 得到下一个单元格
             */
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement ce = next;
                // The position is recorded before findNext moves ahead, so remove() deletes the
                // element just returned.
                thiscol = nextcol;
                thisrow = nextrow;
                findNext();
                return ce;
            }

            /**
             * 删除单元格
             */
            public void remove() {
                removeCell(thiscol, thisrow);
            }
        }

        /**
         * 内部类
         */
        private class CellIterator extends AbstractCaseIterator {
            public CellIterator() {
                findNext();
            }

            /**
             * 处理下一个单元格
             */
            @Override
            protected void findNext() {
                // nextcol starts at -1, so the first scan begins at column 0. After a hit, the
                // scan resumes just past the slot that was found.
                int c = nextcol + 1;
                for (int r = nextrow; r < boxs2D.length; r++) {
                    for (; c < boxs2D[r].length; c++) {
                        BoxCE ce = boxs2D[r][c];
                        // Only a box's origin slot counts, so a box spanning several slots is
                        // returned once. The order is row by row, left to right.
                        if (ce != null && ce.getColumn() == c && ce.getRow() == r) {
                            nextrow = r;
                            nextcol = c;
                            next = ce;
                            return;
                        }
                    }
                    c = 0;
                }
                next = null;
            }
        }

        /**
         * 得到想要的区域内的单元格
         *
         * @param column 列索引
         * @param row    行索引
         * @param width  区域宽度
         * @param height 区域高度
         * @return 返回迭代器
         */
        public Iterator intersect(int column, int row, int width, int height) {
            return new IntersectIterator(column, row, width, height);
        }

        /**
         * 内部类
         */
        private class IntersectIterator extends AbstractCaseIterator {

            /**
             * 列索引起始值
             */
            private int columnFrom;
            /**
             * 列索引结束值
             */
            private int columnTo;
            /**
             * 行索引起始值
             */
            private int rowFrom;
            /**
             * 行索引结束值
             */
            private int rowTo;

            /**
             * 构造函数
             *
             * @param column 列索引
             * @param row    行索引
             * @param width  区域宽度
             * @param height 区域高度
             */

            private IntersectIterator(int column, int row, int width, int height) {
                // The region is clamped to the grid. A width or height of zero or less leaves the
                // end before the start, so the iterator is empty from the start.
                columnFrom = Math.max(column, 0);
                columnTo = Math.min(column + width - 1, oi_columns.length - 1);
                rowFrom = Math.max(row, 0);
                rowTo = Math.min(row + height - 1, oi_rows.length - 1);

                thisrow = -1;
                thiscol = -1;

                nextrow = rowFrom;
                nextcol = columnFrom - 1;
                findNext();
            }

            /**
             * 处理下一个单元格
             */
            @Override
            protected void findNext() {
                int c = nextcol + 1;
                for (int r = nextrow; r <= rowTo && boxs2D.length > r; r++) {
                    for (; c <= columnTo; c++) {
                        BoxCE ce = boxs2D[r][c];
                        // A box is returned at the top-left slot of its overlap with the region. A
                        // box that starts above or to the left of the region is therefore still
                        // returned exactly once, at the region edge. For example, a box at column
                        // 1 with span 3 and a region starting at column 2 gives tx1 = 2, so it is
                        // returned when c reaches 2.
                        if (ce != null) {
                            int tx1 = Math.max(ce.getColumn(), columnFrom);
                            int ty1 = Math.max(ce.getRow(), rowFrom);
                            int tx2 = Math.min(ce.getColumn() + ce.getColumnSpan(), columnTo + 1);
                            int ty2 = Math.min(ce.getRow() + ce.getRowSpan(), rowTo + 1);
                            if (tx2 > tx1 && ty2 > ty1 && tx1 == c && ty1 == r) {
                                nextrow = r;
                                nextcol = c;
                                next = ce;
                                return;
                            }
                        }
                    }
                    // Every row after the first restarts at the region's left edge, not at column
                    // 0.
                    c = columnFrom;
                }
                next = null;
            }
        }

        /**
         * 根据输入的指定索引，返回Column的迭代器。
         *
         * @param columnIndex 索引
         * @return 迭代器
         */

        public Iterator getColumn(int columnIndex) {
            return new ColumnIterator(columnIndex);
        }

        /**
         * 内部类
         */
        private class ColumnIterator implements Iterator {
            /**
             * 列索引
             */
            private int columnIndex;

            /**
             * 当前行
             */
            private int current_row = -1;
            /**
             * 下一行
             */
            private int next_row = 0;
            /**
             * 下一个单元格
             */
            private CellElement next;

            /**
             * 构造函数
             *
             * @param columnIndex 列索引
             */
            ColumnIterator(int columnIndex) {
                this.columnIndex = columnIndex;
                findNext();
            }

            /**
             * 是否存在下一个单元格
             *
             * @return 存在则返回true，否则返回false
             */
            public boolean hasNext() {
                return next != null;
            }

            /**
             * 得到下一个单元格
             *
             * @return 返回当前单元格
             */
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement ce = next;
                findNext();
                return ce;
            }

            /**
             * 删除单元格
             */
            public void remove() {
                removeCell(columnIndex, current_row);
            }

            /**
             * 遍历所有单元格判断

             */
            private void findNext() {
                while (next_row < boxs2D.length) {
                    // columnIndex is not bounds-checked, so a column outside the grid throws as
                    // soon as a row is read.
                    BoxCE ce = boxs2D[next_row][columnIndex];
                    current_row = next_row++;
                    if (ce != null && ce.getColumn() == columnIndex && ce.getRow() == current_row) {
                        next = ce;
                        return;
                    }
                }
                next = null;
            }
        }

        /**
         * 根据输入的指定索引，返回Row的迭代器。
         *
         * @param rowIndex 索引
         * @return 迭代器
         */
        @Override
		public Iterator getRow(int rowIndex) {
            return new RowIterator(rowIndex);
        }

        /**
         * 内部类
         */
        private class RowIterator implements Iterator {

            /**
             * 行索引
             */
            private int rowIndex;
            /**
             * 当前列
             */
            int current_column = -1;
            /**
             * 下一列
             */
            int next_column = 0;
            /**
             * 下一个
             */
            CellElement next;

            /**
             * 构造函数
             *
             * @param rowIndex 行索引
             */
            public RowIterator(int rowIndex) {

                this.rowIndex = rowIndex;
                findNext();
            }

            /**
             * 判断有没有下一个
             *
             * @return 有下一个返回true，否则返回false
             */
            public boolean hasNext() {
                return next != null;
            }

            /**
             * 得到下一个单元格
             *
             * @return 当前单元格
             */
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement ce = next;
                findNext();
                return ce;
            }

            /**
             * 删除单元格
             */
            public void remove() {
                removeCell(current_column, rowIndex);
            }

            /**
             * 遍历所有单元格判断
             */
            private void findNext() {
                // A row outside the grid gives an empty iterator instead of an exception.
                if (rowIndex < 0 || rowIndex >= boxs2D.length) {
                    next = null;
                    return;
                }
                while (next_column < boxs2D[rowIndex].length) {
                    BoxCE ce = boxs2D[rowIndex][next_column];
                    current_column = next_column++;
                    if (ce != null && ce.getColumn() == current_column && ce.getRow() == rowIndex) {
                        next = ce;
                        return;
                    }
                }
                next = null;
            }
        }


        /**
         * 得到列数
         *
         * @return 返回列数
         */
        public int getColumnCount() {
            // Counts come from the index maps, not from the length of boxs2D.
            return oi_columns.length;
        }

        /**
         * 得到行数
         *
         * @return 返回行数
         */
        public int getRowCount() {
            return oi_rows.length;
        }

        /**
         * 得到I_rows数组
         */
        public int[] get_oi_rows(){
            return oi_rows;
        }

        /**
         * 得到I_columns数组
         */
        public int[] get_oi_columns(){
            return oi_columns;
        }

        /**
         * 根据行索获得I_rows数组对应的值
         * @param row 行索引
         * @return 行索引对应I_rows数组的值
         */
        public int get_oi_row(int row) {
            // Positions outside the map return -1 rather than throwing.
            if (row >= oi_rows.length || row < 0) {
                return -1;
            }
            return oi_rows[row];
        }

        /**
         * 根据列索引获得I_column数组对应的值
         * @param col 列索引
         * @return 列索引对应I_columns数组的值
         */
        public int get_oi_column(int col) {
            if (col >= oi_columns.length || col < 0) {
                return -1;
            }
            return oi_columns[col];
        }

        /**
         * 重新计算
         */
        public void recalculate() {
        }

        /**
         * 拷贝
         * @throws java.lang.CloneNotSupportedException
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            Box2DCase new_case = (Box2DCase) super.clone();
            // The new grid is sized from oi_rows and oi_columns, so boxs2D must be at least that
            // large. Each non-null slot gets its own clone.
            new_case.boxs2D = new BoxCE[oi_rows.length][oi_columns.length];
            for (int row = 0; row < new_case.boxs2D.length; row++) {
                for (int col = 0; col < new_case.boxs2D[row].length; col++) {
                    if (boxs2D[row][col] != null) {
                        new_case.boxs2D[row][col] = (BoxCE) boxs2D[row][col].clone();
                    }
                }
            }
            return new_case;
        }

        /**
         * 处理页头页尾
         */
        private void dealWithHeaderFooter(Report res_report, boolean isPoly) {
            if (res_report == null) {
                return;
            }
            // Page types 0 through 4 are processed for both the header and the footer.
            for (int reportPageType = 0; reportPageType <= 4; reportPageType++) {
                dealWithReportHF(res_report.getHeader(reportPageType), isPoly);
                dealWithReportHF(res_report.getFooter(reportPageType), isPoly);
            }
        }

        /**
         * 处理ReportHF
         *
         * @param reportHF ReportHF对象
         */
        private void dealWithReportHF(ReportHFProvider reportHF, boolean isPoly) {
            if (reportHF == null) {
                return;
            }

            for (int i = 0; i < reportHF.getLeftList().size(); i++) {
                HFElement hfElement = (HFElement) reportHF.getLeftList().get(i);
                if (hfElement instanceof FormulaHFElement) {
                    // The element is replaced in place, so the list keeps its size and the loop
                    // index stays valid.
                    reportHF.getLeftList().set(i, dealWithFormulaHFElement((FormulaHFElement) hfElement, isPoly));
                }

            }

            for (int i = 0; i < reportHF.getCenterList().size(); i++) {
                HFElement hfElement = (HFElement) reportHF.getCenterList().get(i);
                if (hfElement instanceof FormulaHFElement) {
                    reportHF.getCenterList().set(i, dealWithFormulaHFElement((FormulaHFElement) hfElement, isPoly));
                }
            }

            for (int i = 0; i < reportHF.getRightList().size(); i++) {
                HFElement hfElement = (HFElement) reportHF.getRightList().get(i);
                if (hfElement instanceof FormulaHFElement) {
                    reportHF.getRightList().set(i, dealWithFormulaHFElement((FormulaHFElement) hfElement, isPoly));
                }
            }
        }

        /**
         * 处理FormulaHFElement
         *
         * @param formulaHFElement formulaHFElement对象
         */
        private HFElement dealWithFormulaHFElement(FormulaHFElement formulaHFElement, boolean isPoly) {
            if (formulaHFElement == null) {
                return null;
            }

            String content = formulaHFElement.getFormulaContent();
            content = Formula.getPureFormulaContent(content);
            Calculator cal;
            // In poly mode a new calculator is used that holds only the parameter map namespace.
            // Otherwise the sheet's shared calculator is used.
            if (isPoly) {
                cal = Calculator.createCalculator();
                cal.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
            } else {
                cal = calculator;
            }
            Object result;
            try {
                result = cal.evalValue(content);
            } catch (UtilEvalError e) {
                // A formula that fails to evaluate is logged and shows as empty text, so the
                // header is still produced.
                result = "";
                String message = "error happens at calculating Report Header\nformula expression is " + content + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(message, e);
            }
            // An image result replaces the element with an ImageHFElement. Any other result
            // becomes the text of the same element.
            if (result instanceof Image) {
                return new ImageHFElement((Image) result);
            } else {
                formulaHFElement.setText(result.toString());
                return formulaHFElement;
            }

        }

        /**
         * 通过分栏设置获取分行分列

         *
         * @param res_report     可分页分块的原始表
         * @param workSheetAttr 分栏设置
         * @return 切分行/列之后的可分页分块表
         */
        private PageRWorkSheet makeColumnBreak(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr) {
            // Direction 0 breaks the sheet by rows and direction 1 by columns. Any other value
            // returns the sheet unchanged.
            if (workSheetAttr.getDirection() == 0) {
                return ROW_HELPER.__break(res_report, workSheetAttr, this);
            } else if (workSheetAttr.getDirection() == 1) {
                return COL_HELPER.__break(res_report, workSheetAttr, this);
            }
            return res_report;
        }

        /**
         * Maps an index in the original template to its index in the expanded grid. oi_indices
         * holds, for each grid position, the template index it came from. The scan starts at
         * position index because expansion only inserts positions, so a template index never
         * appears before its own value. With duplicates, isFirst picks the first copy and
         * otherwise the last. For example, with oi_indices {0,1,1,1,2}, index 1 gives 1 when
         * isFirst is set and 3 otherwise. Negative indices come back unchanged, and an index with
         * no match comes back as itself.
         */
        private int __fresh_index(int index, boolean isFirst, int[] oi_indices, int unitCount, int unit_count_with_floatelem) {
            if (index < 0) {
                return index;
            }
            int new_index = index;
            /**移动过程中浮动元素的影响，有重复视isFirst决定行或列的起始行与结束行。*/
            int len = oi_indices.length;
            for (int i = index; i < len; i++) {
                if (oi_indices[i] == index) {
                    new_index = i;
                    if (isFirst) {
                        break;
                    }
                }
            }
            // Indices from unitCount up to unit_count_with_floatelem are held only by floating
            // elements and are not in oi_indices. They continue one by one after the last mapped
            // value and are placed after the array. With {0,1,1,1,2}, unitCount 3 and 5 with float
            // elements, index 4 is the second extra one (2+2) and maps to 5+1 = 6.
            if (oi_indices.length > 0 && index >= unitCount) {
                int last = oi_indices[oi_indices.length - 1];
                for (int j = 0; j < unit_count_with_floatelem - unitCount; j++) {
                    if ((++last) == index) {
                        new_index = oi_indices.length + j;
                        if (isFirst) {
                            return new_index;
                        }
                    }
                }
            }
            return new_index;
        }

        /**
         * 获取原始行索引对应的新行索引（考虑浮动元素所占的行）
         */
        int fresh_row_index(int rowIndex, boolean isFirst) {
            return __fresh_index(rowIndex, isFirst, oi_rows, rowCount, row_count_with_floatelem);
        }

        /**
         * 获取原始列索引对应的新列索引（考虑浮动元素所占的列）
         */
        int fresh_column_index(int columnIndex, boolean isFirst) {
            return __fresh_index(columnIndex, isFirst, oi_columns, columnCount, col_count_with_floatelem);
        }

        /**
         * 将box转化成CellElement。
         *
         * @param box_ce box单元格
         * @param actor  Actor对象
         */
        private void box2CellElement(BoxCE box_ce, Actor actor) {
            // Template rows and columns are found through oi_rows and oi_columns, so the box's
            // grid row and column must lie within those arrays. end_row and end_column are
            // inclusive.
            TemplateCellElement source = box_ce.getBeFrom().get_ce_from();

            int box_rowspan = source.getRowSpan();
            int box_columnspan = source.getColumnSpan();

            /*
             * 拷贝Row
             */

            int start_row = oi_rows[box_ce.getRow()];
            int end_row = start_row + box_rowspan - 1;

            /*
             * 拷贝Column
             */

            int start_column = oi_columns[box_ce.getColumn()];
            int end_column = start_column + box_columnspan - 1;

            byte extendable = source.getCellExpandAttr().getExtendable();

            /*
             * 这个地方值计算的是显示的行和列。
             */

            //长度
            if (CellExpandAttr.verticalExtendable(extendable)) {
                // The span is recomputed only in the directions the template cell expands in.
                // Otherwise the template's own span is kept.
                box_rowspan = ROW_HELPER.resizeSpanByExtendable(box_ce, this, start_row, end_row);
            }

            //宽度
            if (CellExpandAttr.horizontalExtendable(extendable)) {
                box_columnspan = COL_HELPER.resizeSpanByExtendable(box_ce, this, start_column, end_column);
            }

            box_ce.setColumnSpan(box_columnspan);
            box_ce.setRowSpan(box_rowspan);

            for (int row = 1; row < box_rowspan; row++) {
                for (int col = 1; col < box_columnspan; col++) {
                    boxs2D[row + box_ce.getRow()][col + box_ce.getColumn()] = box_ce;
                }
            }

            box_ce.setStyle(source.getStyle());

            // 处理超链等可选属性
            if (source instanceof AbstractCellElement) {
                dealWithOptionAttribute((AbstractCellElement) source, box_ce, actor);
            }

            /*
             * value的情况较为复杂。
             */
            Object cv = box_ce.getValue();
            if (cv instanceof Formula) {
                Object box_cv = box_ce.getBoxValueFormula();
                if (box_cv instanceof Formula) {
                    Formula ori_fa = (Formula) box_cv;
                    Formula cur_fa = null;

                    // A result equal to PageCalObj.MARK means the value can only be computed once
                    // pages are known. The cell's value is replaced with a PageCalObj built from
                    // the template formula.
                    if ((cur_fa = (Formula) cv).getResult() == PageCalObj.MARK) {
                        //不灵活的系统函数。已经变成缓存格式。直接改成PageCalObj
                        box_ce.setValue(getPageCalTransferContent(box_ce.getColumn(), box_ce.getRow(), ori_fa.getContent()));
                    } else if (ori_fa.isReserveInResult() || (actor.considerBuildRelation() && ori_fa.isReserveOnWriteOrAnaly())) {
                        //是否保留公式：是，将公式指向中ce关联的ce.
                        actor.buildRelation(ex_tool, calculator, cur_fa, ori_fa, box_ce);
                    } else {
                        //否则采用计算结果
                        box_ce.setValue(cur_fa.getResult());
                    }
                }
            }

        }

        /**
         * 处理超链等可选属性。
         *
         * @param source   模板单元格
         * @param box_ce   box对象
         * @param actor 执行对象
         */
        private void dealWithOptionAttribute(AbstractCellElement source, BoxCE box_ce, Actor actor) {

            OptionalAttribute em = source.getOptionalAttributes();

            // The shared empty instance is compared by identity, and a cell holding it keeps its
            // attributes untouched.
            if (em != SharedOptionalAttribute.EMPTY_ATTR) {
                try {
                    OptionalAttribute new_em = actor.cloneOptionalAttribute(em);

                    //超链
                    CellElementAttribute hyperAttr = actor.createHyperCellAttr();
                    //GUI属性（泡泡和图片）
                    CellElementAttribute cgAttr = actor.createCellGUIAttr();
                    // widget
                    CellElementAttribute widgetAttr = actor.createWidgetAttr();

                    // widget get out ，需要clone
                    if (widgetAttr != null) {
                        Widget widget = (Widget) new_em.get(widgetAttr);
                        if (widget != null) {
                            // A SharedOptionalAttribute is turned into its own copy before any
                            // put, so the put does not change the other cells that share it. Once
                            // copied, later calls to ensureNotShared return the same object.
                            new_em = ensureNotShared(new_em);
                            new_em.put(widgetAttr, widget.clone());
                        }
                    }

                    NameJavaScriptGroup nameHyperLinkGroup = (NameJavaScriptGroup) new_em.get(hyperAttr);
                    if (nameHyperLinkGroup != null) {
                        new_em = ensureNotShared(new_em);
                        // The group is cloned before analyzeCorrelative binds it to this box's
                        // column and row, so the template's own group is not changed.
                        NameJavaScriptGroup newNameJavaScriptGroup = (NameJavaScriptGroup) nameHyperLinkGroup.clone();
                        newNameJavaScriptGroup.analyzeCorrelative(calculator, ex_tool, ColumnRow.valueOf(box_ce.getColumn(), box_ce.getRow()));
                        new_em.put(hyperAttr, newNameJavaScriptGroup);
                    }
                    CellGUIAttr cellGUIAttr = (CellGUIAttr) new_em.get(cgAttr);
                    // The GUI attribute is cloned only when it has a tooltip or a file name. Only
                    // the tooltip text is rendered through the calculator.
                    if (cellGUIAttr != null
                            && (StringUtils.isNotEmpty(cellGUIAttr.getTooltipText()) || StringUtils.isNotEmpty(cellGUIAttr.getFileName()))) {//有泡泡或者图片

                        new_em = ensureNotShared(new_em);
                        cellGUIAttr = (CellGUIAttr) cellGUIAttr.clone();
                        if (StringUtils.isNotEmpty(cellGUIAttr.getTooltipText())) {
                            cellGUIAttr.setTooltipText(TemplateUtils.renderTpl(calculator, cellGUIAttr.getTooltipText()));
                        }
                        new_em.put(cgAttr, cellGUIAttr);
                    }

                    ((AbstractCellElement) box_ce).setOptionalAttributes(new_em);

                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        private OptionalAttribute ensureNotShared(OptionalAttribute new_em) {
            OptionalAttribute ret = new_em;
            if (new_em instanceof SharedOptionalAttribute) {
                ret = ((SharedOptionalAttribute) new_em).copyToNewOptionalAttribute();
            }
            return ret;
        }

        /**
         * 获取pageCAl
         *
         * @param col       列
         * @param row       行
         * @param statement 语句
         * @return 返回PageCal对象
         */
        private PageCalObj getPageCalTransferContent(int col, int row, String statement) {
            // 执行
            return new PageCalObj(calculator.exStatement(ColumnRow.valueOf(col, row),
                    statement.substring(1)));
        }

        /**
         * 后缀，执行单元格的条件属性
         *
         * @param ce 单元格元素
         */
        private void postfix(BoxCE ce) {
            HighlightGroup highlightGroup = ce.getBeFrom().get_ce_from().getHighlightGroup();
            if (highlightGroup != null) {
                ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                // The calculator's ColumnRow attribute is set to this box's position before the
                // highlight conditions run. It is not reset afterwards.
                calculator.setAttribute(ColumnRow.class, cr);
                highlightGroup.execute(ce, calculator);

            }

        }

        /**
         * 存储
         *
         */
        private void writeObject(ObjectOutputStream s) throws IOException {
            // The write order has to match readObject exactly: rows, then columns, then the grid.
            s.writeObject(oi_rows);
            s.writeObject(oi_columns);
            s.writeObject(boxs2D);
        }

        /**
         * 读取
         *
         */
        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            oi_rows = (int[]) s.readObject();
            oi_columns = (int[]) s.readObject();
            boxs2D = (BoxCE[][]) s.readObject();
        }

    }

    private class IntegerWrapper {
        /**
         * 值数组
         */
        int[] values;

        /**
         * 构造函数
         *
         * @param values 值数组
         */
        public IntegerWrapper(int[] values) {
            this.values = values;
        }
    }

    /**
     * 对父box的各个子家族成员中由该父box扩展出的box数组执行action
     *
     * @param parent_box_ce 父box
     * @param action        要执行的动作
     */
    public void iterateFamilyMembers(BoxCE parent_box_ce, FamilyMemberAction action) {

        FamilyMember parent_fm = getFamilyMember(parent_box_ce.getBeFrom());
        List son_fm_list = parent_fm.sons;

        // A parent with no sons does nothing.
        int len = (son_fm_list == null ? 0 : son_fm_list.size());
        for (int si = 0; si < len; si++) {
            FamilyMember son_fm = (FamilyMember) son_fm_list.get(si);
            // With returnNull false, a missing or out-of-range entry gives an empty BEB, so the
            // inner loop simply does not run.
            BEB beb = getBEB5BEB2D(son_fm.current.getColumn(), son_fm.current.getRow(), false);
            BE[] be_array = beb.get_be_array();
            for (int i = 0; i < be_array.length; i++) {
                BE be = be_array[i];
                // Only entries whose left or up box is this exact parent are used. They are
                // compared by identity.
                if (be.left == parent_box_ce || be.up == parent_box_ce) {
                    BoxCE[] ce_array = be.ce_array;
                    if (ce_array != null) {
                        action.runArray(ce_array);
                    }
                }
            }
        }
    }

    /**
     * 获取BEB
     *
     * @param columnrow columnrow对象
     * @param returnNull 为空时是否返回null
     * @return 返回下一个BEB对象
     */
    private BEB getBEB5BEB2D(ColumnRow columnrow, boolean returnNull) {
        return getBEB5BEB2D(columnrow.column, columnrow.row, returnNull);
    }

    /**
     * 根据BEB2D获取BEB
     *
     * @param column     列
     * @param row        行
     * @param returnNull 为空时是否返回null
     * @return 返回下一个BEB对象
     */
    private BEB getBEB5BEB2D(int column, int row, boolean returnNull) {
        BEB beb = null;
        //边界检查.
        if (row < this.rowCount && row >= 0 && column < this.columnCount && column >= 0) {
            beb = be_beb_2D[row][column];
        }
        if (beb == null) {
            // Each call creates a new empty BEB, so callers may not rely on getting the same
            // instance back.
            return (returnNull ? null : new BEB(new BE[0], null));
        }
        return beb;
    }

}
