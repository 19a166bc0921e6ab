package com.fr.view.core.cal;

import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.core.cal.BC;
import com.fr.report.core.cal.BCE;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.PE;
import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * Analysis counterpart of BCE: the box cell of an analysis calculation, which keeps its present.
 */
public class BCE_ANALY extends AbstractAnalyCellElement implements BoxCE {
    private static final long serialVersionUID = 1L;

    /**
     * Holds all the position, span, origin and son data; the methods below only pass through to
     * it. lightClone gives each copy its own.
     */
    private BC bc;

    public BCE_ANALY(Object value, BE be) {
        // The value is stored as given, Blob included, with no byte copy.
        this.value = value;
        // The origin BE is kept in bc; getBeFrom and setBeFrom reach it there.
        bc = new BC(be);
    }

    /**
     * 回去生成此CE的原始BE
     * @return BE
     */
    public BE getBeFrom() {
        return bc.getBeFrom();
    }

    /**
     * 指定生成此CE的原始BE
     * @param be 生成此CE的原始BE
     */
    public void setBeFrom(BE be) {
        bc.setBeFrom(be);
    }

    /**
     * 获得左边的PE
     * @return 左边的PE
     */
    public PE getLeftPE() {
        return bc.getLeftPE();
    }

    /**
     * 获得上面的PE
     * @return 上面的PE
     */
    public PE getUpPE() {
        return bc.getUpPE();
    }

    /**
     * 获取原单元格位置
     *
     * @return 返回原对应的格子的位置
     */
    public ColumnRow getColumnRowFrom() {
        return bc.getColumnRowFrom();
    }

    /**
     * 返回结果格子的CE
     *
     * @return 结果格子的CE
     */
    public BoxCE[] getResultBoxCE() {
        // A plain cell is its own single result.
        return new BoxCE[]{this};
    }

    public void addLeftSonBe(BE be) {
        bc.addLeftSonBe(be);
    }

    public List getLeftSonBes() {
        return bc.getLeftSonBes();
    }

    /**
     * Replaces the whole list of left son BEs, despite the singular name.
     */
    public void setLeftSonBe(List sons) {
        bc.setLeftSonBes(sons);
    }

    public void addUpSonBe(BE be) {
        bc.addUpSonBe(be);
    }

    public List getUpSonBes() {
        return bc.getUpSonBes();
    }

    /**
     * 获得所在列
     *
     * @return 所在列
     */
    public int getColumn() {
        return bc.getColumn();

    }

    /**
     * 指定所在列
     *
     * @param col 所在列
     */
    public void setColumn(int col) {
        bc.setColumn(col);
    }

    /**
     * 获得所占列数
     *
     * @return 所占列数
     */
    public int getColumnSpan() {
        return bc.getColumnSpan();
    }

    /**
     * 指定所占列数
     *
     * @param colSpan 所占列数
     */
    public void setColumnSpan(int colSpan) {
        bc.setColumnSpan(colSpan);
    }

    /**
     * 获得所在行
     *
     * @return 所在行
     */
    public int getRow() {
        return bc.getRow();
    }

    /**
     * 指定所在行
     *
     * @param row 所在行
     */
    public void setRow(int row) {
        bc.setRow(row);
    }

    /**
     * 获得所占行数
     *
     * @return 所占行数
     */
    public int getRowSpan() {
        return bc.getRowSpan();
    }

    /**
     * 指定所占行数
     *
     * @param rowSpan 所占行数
     */
    public void setRowSpan(int rowSpan) {
        bc.setRowSpan(rowSpan);
    }


    /**
     * 标记结果索引
     * @param index 标记结果索引
     */
    public void mark_result_index(int index) {
        bc.mark_result_index(index);
    }

    public int get_result_index() {
        return bc.get_result_index();
    }

    /**
     * 获得单元格中填充的实际内容
     * @return 内容
     */
    public Object getBoxValueFormula() {
        return bc.getBoxValueFormula();
    }

    /**
     * An analysis cell is never a write cell.
     */
    public boolean isWrite() {
        return false;
    }

    public String toString() {
        // Unlike BCE there is no fallback when no origin BE is set. getColumnRowFrom() is always
        // printed.
        return "CE:" + getColumnRowFrom() + "<" + hashCode() + ">";
    }

    public Object lightClone() throws CloneNotSupportedException {
        BCE_ANALY ce = (BCE_ANALY) super.clone();
        // The copy gets its own bc from bc.clone() instead of sharing this cell's one.
        ce.bc = (BC)bc.clone();
        return ce;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        } else{
            // A distinct object counts as equal only if it is a BCE with the same hashCode.
            return obj instanceof BCE ? ((BCE) obj).hashCode() == this.hashCode() : false;
        }
    }


    /**
     * False because this is the plain cell; the factory makes BCE_Extend_ANALY for extended ones.
     */
    public boolean isExtend(){
        return false;
    }
}
