/*
 * Declares what BCE and BCE_Form both provide on top of CellElement and PE: access to the source
 * BE, result-index marking, the stored value, left son BEs, and the writable, extended and Present
 * queries.
 */
package com.fr.report.core.cal;

import com.fr.base.present.Present;
import com.fr.report.cell.CellElement;

import java.util.List;

/**
 * 格子单元格.或者说执行完BE的结果.
 */
public interface BoxCE extends CellElement, PE {

    /**
     * 标记结果索引
     * @param index 标记结果索引
     */
    public void mark_result_index(int index);

    public int get_result_index();

    /**
     * 回去生成此CE的原始BE
     * @return BE
     */
    public BE getBeFrom();

    /**
     * 指定生成此CE的原始BE
     * @param be 生成此CE的原始BE
     */
    public void setBeFrom(BE be);

    /**
     * 获得单元格中填充的实际内容
     * @return 内容
     */
    public Object getBoxValueFormula();


    public boolean isWrite();

    public void addLeftSonBe(BE be);

    public List getLeftSonBes();

    public void setLeftSonBe(List sons);

    public Present getPresent();

    public boolean isExtend();

}
