/*
 * Implements a report whose content is one element-case block. Almost every cell, row, column,
 * float-element, privilege and page-attribute call is forwarded to that block. Headers, footers
 * and report settings live apart in a ReportAttrSet held by this class. The owning FineBook
 * doubles as the table data source. XML reading and writing and the three clone paths each handle
 * the block first and then the attribute set, which keeps the two parts in step.
 */
package com.fr.report.report;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.main.FineBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.mod.InsertColumnMOD;
import com.fr.report.elementcase.mod.InsertRowMOD;
import com.fr.report.elementcase.mod.RemoveColumnMOD;
import com.fr.report.elementcase.mod.RemoveRowMOD;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 带有ELC的Report. 封装一个ELC来提供细节表达方式.
 */
public abstract class AbstractECReport implements ECReport {
    /**
     * Holds the per-page-type headers and footers and the report settings. It is protected and may
     * be null, so readXML, writeXML, writeCommonXML and cloneWithBasicAttr all check it before
     * use.
     */
    protected ReportAttrSet reportAttrSet = new ReportAttrSet(); 	// 报表对应的一些属性
    /**
     * Set only through setBook(). It is shared by reference with clones, because clone() copies it
     * shallowly and never replaces it.
     */
    protected FineBook book; 						// Book
    /**
     * Built once in the constructor by the subclass factory method. The clone methods replace it
     * in the copy with a cloned block.
     */
    protected ElementCaseBlockImplement block;

    /**
     * 构造函数
     */
    protected AbstractECReport() {
        // This calls the abstract factory during construction, so a subclass's own field
        // initializers and constructor body have not yet run. The factory must not depend on them.
        block = createElementCaseBlockImplement();
    }

    public TableDataSource getTableDataSource() {
        // FineBook is itself a TableDataSource, so the report's data source is simply its book. It
        // is null until setBook() is called.
        return book;
    }

    public FineBook getBook() {
        return book;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return block.getRowHeightList_DEC();
    }

    public ElementCaseBlockImplement getBlock() {
        return block;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return block.getColumnWidthList_DEC();
    }

    /**
     * The privilege add, remove and get methods are pure forwards. Row and column privilege state
     * is stored in the block, not in this report.
     */
    public void addRowPrivilegeControl(int row, String selectedRole) {
        block.addRowPrivilegeControl(row, selectedRole);
    }

    public void addColumnPrivilegeControl(int column, String selectedRole) {
        block.addColumnPrivilegeControl(column, selectedRole);
    }

    public void removeColumnPrivilegeControl(int column, String selectedRole) {
        block.removeColumnPrivilegeControl(column, selectedRole);
    }

    public void removeRowPrivilegeControl(int row, String selectedRole) {
        block.removeRowPrivilegeControl(row, selectedRole);
    }

    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return block.getRowPrivilegeControl(row);
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return block.getColumnPrivilegeControl(column);
    }

    /**
     * 设置Book
     * @param _book FineBook
     */
    public void setBook(FineBook _book) {
        book = _book;
    }

    public boolean isElementCaseReport() {
        return true;
    }

    /**
     * 对应ELC, 返回迭代子. 因为不能返回单个值, 用此替代
     * @return 迭代子
     */
    public Iterator iteratorOfElementCase() {
        // A fresh iterator on every call yields the single block exactly once. The has flag starts
        // true and next() clears it, so a second next() throws NoSuchElementException, and
        // remove() is unsupported.
        return new Iterator() {
            private boolean has = true;

            public void remove() {
                throw new UnsupportedOperationException();
            }

            public boolean hasNext() {
                return has;
            }

            public Object next() {
                if (has) {
                    has = false;
                    return block;
                }
                throw new NoSuchElementException();
            }
        };
    }

    /**
     * Subclasses supply the concrete block type. The constructor stores the result, and every
     * delegating method in this class then works on it.
     */
    protected abstract ElementCaseBlockImplement createElementCaseBlockImplement();

    /* 得到报表头 */
    public ReportHFProvider getHeader(int reportPageType) {
        // Headers and footers are keyed by an int page type. readReportHF uses 0 when the XML has
        // no reportPageType attribute.
        return reportAttrSet.getHeader(reportPageType);

    }

    /**
     * 设置报表头
     * @param header ReportHF
     */
    public void setHeader(int reportPageType, ReportHF header) {
        reportAttrSet.setHeader(reportPageType, header);
    }

    /* 得到报表尾 */
    public ReportHFProvider getFooter(int reportPageType) {
        return reportAttrSet.getFooter(reportPageType);
    }

    /**
     * 设置报表尾
     * @param footer ReportHF
     */
    public void setFooter(int reportPageType, ReportHF footer) {
        reportAttrSet.setFooter(reportPageType, footer);
    }

    /* 得到报表的配置属性 */
    public ReportSettingsProvider getReportSettings() {
        return reportAttrSet.getReportSettings();
    }

    /**
     * 设置报表的配置属性
     * @param settings ReportSettings
     */
    public void setReportSettings(ReportSettingsProvider settings) {
        reportAttrSet.setReportSettings(settings);
    }

    public PaperSettingProvider getPaperSetting() {
        // Reads the paper setting through the settings held by reportAttrSet. The page attributes,
        // by contrast, come from the block.
        return getReportSettings().getPaperSetting();
    }

    public ReportPageAttrProvider getReportPageAttr() {
        // Page attributes are stored on the block, which is why copyReadOnlyAttr copies them
        // through setReportPageAttr rather than with reportAttrSet.
        return block.getReportPageAttr();
    }

    /**
     * 设置格子集合
     * @param cc 格子集合
     */
    public void setCellCase(CellCase cc) {
        block.setCellCase(cc);
    }

    public void setReportPageAttr(ReportPageAttrProvider attr) {
        block.setReportPageAttr(attr);
    }

    protected void addCellElement(CellElement ce) {
        block.addCellElement(ce);
    }

    protected boolean removeCellElement(CellElement ce) {
        return block.removeCellElement(ce);
    }

    public void recalculateCellCase() {
        block.recalculateCellCase();
    }

    public void cacheCellElement(int totalCount, int activeCount, boolean printOnly) {
        block.cacheCellElement(totalCount, activeCount, printOnly);
    }

    public void releaseCellElementCache() {
        block.releaseCellElementCache();
    }

    protected void addCellElement(CellElement ce, boolean repeatSequence) {
        block.addCellElement(ce, repeatSequence);
    }

    public CellElement getCellElement(int col, int row) {
        return block.getCellElement(col, row);
    }

    public Object getCellValue(int col, int row) {
        return block.getCellValue(col, row);
    }

    public Iterator getColumn(int col) {
        return block.getColumn(col);
    }

    protected Object __mod_column_row(MOD_COLUMN_ROW mod) {
        return block.__mod_column_row(mod);
    }

    /* 指定一种插入列的方法. */
    public void insertColumn(int col) {
        // The cell case's own insertColumn runs first. Then an InsertColumnMOD, built from the
        // same index and the current column width list, is applied through the block's
        // __mod_column_row. insertRow, removeColumn and removeRow follow the same two steps with
        // their matching MOD class and list.
        block.getCellCase().insertColumn(col);
        __mod_column_row(new InsertColumnMOD(col, getColumnWidthList_DEC()));
    }

    /* 指定一种插入行的方法. */
    public void insertRow(int row) {
        block.getCellCase().insertRow(row);
        __mod_column_row(new InsertRowMOD(row, getRowHeightList_DEC()));
    }

    /* 与矩形区域相交的cell. */
    public Iterator intersect(int col, int row, int width, int height) {
        return block.intersect(col, row, width, height);
    }

    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        block.merge(rowFrom, rowTo, colFrom, colTo);
    }

    public void removeAllCellElements() {
        block.removeAllCellElements();
    }

    public CellElement removeCellElement(int col, int row) {
        return block.removeCellElement(col, row);
    }

    /* 指定一种删除列的方法. */
    public void removeColumn(int col) {
        block.getCellCase().removeColumn(col);
        __mod_column_row(new RemoveColumnMOD(col, getColumnWidthList_DEC()));
    }

    /*
     * 指定一种删除行的方法.
     */
    public void removeRow(int row) {
        block.getCellCase().removeRow(row);
        __mod_column_row(new RemoveRowMOD(row, getRowHeightList_DEC()));
    }

    public void setCellValue(int col, int row, Object cellElement) {
        block.setCellValue(col, row, cellElement);
    }

    public void setColumnWidth(int col, UNIT columnWidth) {
        block.setColumnWidth(col, columnWidth);
    }

    public void setRowHeight(int row, UNIT rowHeight) {
        block.setRowHeight(row, rowHeight);
    }

    // iterate all cell element,
    // From top row to bottom row, from left column to right column
    public Iterator cellIterator() {
        return block.cellIterator();
    }

    public int getColumnCount() {
        return block.getColumnCount();
    }

    public FU getColumnWidth(int col) {
        return block.getColumnWidth(col);
    }

    public Iterator getRow(int row) {
        return block.getRow(row);
    }

    public int getRowCount() {
        return block.getRowCount();
    }

    public FU getRowHeight(int row) {
        return block.getRowHeight(row);
    }

    public void addFloatElement(FloatElement floatElement) {
        block.addFloatElement(floatElement);
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        block.bringFloatElementForward(floatElement);
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        block.bringFloatElementToFront(floatElement);
    }

    public FloatElement getFloatElement(String name) {
        return block.getFloatElement(name);
    }

    public void removeAllFloatElements() {
        block.removeAllFloatElements();
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        return block.removeFloatElement(floatElement);
    }

    public FloatElement removeFloatElement(String name) {
        return block.removeFloatElement(name);
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        block.sendFloatElementBackward(floatElement);
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        block.sendFloatElementToBack(floatElement);
    }

    public Iterator floatIterator() {
        return block.floatIterator();
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        block.shrinkTOFitRowHeightForCellElement(ce);
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        block.shrinkTOFitColumnWidthForCellElement(ce);
    }

    /**
     * 从xml文件中读数据
     * @param reader xml 读取流
     */
    public void readXML(XMLableReader reader) {
        // The block reads the node first. Then any of the five tags handled here is read into this
        // report. Unmatched tags get no further handling here, so the block and this method can
        // share one reader pass.
        block.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Header")) {
                readReportHF(reader, true);
            } else if (tagName.equals("Footer")) {
                readReportHF(reader, false);
            } else if ("ReportSettings".equals(tagName)) {
                // When no settings exist yet, a new ReportSettings is stored first and then filled
                // by readXMLObject. The filled object is therefore the one the attribute set
                // holds.
                ReportSettingsProvider settings = getReportSettings();
                if (settings == null) {
                    settings = new ReportSettings();
                    setReportSettings(settings);
                }
                reader.readXMLObject(settings);
            } else if ("StyleList".equals(tagName)) {
                // Style lists go into the process-wide SynchronizedStyleList, not into this
                // report.
                SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
            } else if ("ReportAttrSet".equals(tagName)) {
                if (reportAttrSet == null) {
                    reportAttrSet = new ReportAttrSet();
                }
                reader.readXMLObject(reportAttrSet);
            }
        }
    }

    protected void readReportHF(XMLableReader reader, boolean isHeader) {
        // The new ReportHF is registered as header or footer before it reads its content. Because
        // the same instance is stored, the stored entry ends up filled once rHF.readXML returns.
        ReportHF rHF = new ReportHF();
        if (isHeader) {
            setHeader(reader.getAttrAsInt("reportPageType",0), rHF);
        } else {
            setFooter(reader.getAttrAsInt("reportPageType",0), rHF);
        }
        rHF.readXML(reader);
    }

    /**
     * 生成文件
     * @param writer xml 存档处理流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes block content before the attribute set. This matches readXML, which handles the
        // "ReportAttrSet" tag after the block has read.
        block.writeXML(writer);
        if (reportAttrSet != null) {
            reportAttrSet.writeXML(writer);
        }

    }

    /**
     * 将AbstractECReport下的除cellCase以外的对象，即样式, 参数等数据写入xml文件中
     * @param writer xml 存档处理流
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        block.writeCommonXML(writer);
        if (reportAttrSet != null) {
            reportAttrSet.writeXML(writer);
        }
    }

    /**
     * 判断两个AbstractECReport是否相等
     * @param t 与另一个AbstractECReport判断
     * @return 若两个AbstractECReport的属性都相同则返回true
     */
    @Override
    public boolean equals(Object t) {
        // Equality compares only reportAttrSet and block through ComparatorUtils.equals. The book
        // is ignored, so reports in different books with equal content compare equal.
        return t instanceof AbstractECReport 
        		&& ComparatorUtils.equals(this.reportAttrSet, ((AbstractECReport) t).reportAttrSet)
                && ComparatorUtils.equals(this.block, ((AbstractECReport) t).block);
    }

    /**
     * Copy只读的属性. 
     * 报表属性集, 页面属性.
     * @param toReport 目标报表
     */
    public void copyReadOnlyAttr(AbstractECReport toReport){
        // The target gets this report's reportAttrSet instance itself, not a clone. Later changes
        // to headers, footers or settings on either report show up in both.
        toReport.reportAttrSet = this.reportAttrSet;
        toReport.setReportPageAttr(this.getReportPageAttr());
    }

    /**
     * 将报表除去Block以外的属性值都拷贝
     * @param abstractELCReport 目标报表
     */
    private void cloneWithBasicAttr(AbstractECReport abstractELCReport) throws CloneNotSupportedException {
        // When reportAttrSet is null, nothing is assigned. The target keeps whatever reference it
        // already had: the source's null after super.clone(), or its own set in the two-argument
        // cloneWithoutCellCase.
        if (reportAttrSet != null) {
            abstractELCReport.reportAttrSet = (ReportAttrSet) reportAttrSet.clone();
        }
    }

    /**
     * 克隆除cellCase以外的部分.
     * 
     * @return 克隆的值
     * @throws CloneNotSupportedException
     */
    protected Object cloneWithoutCellCase() throws CloneNotSupportedException {
        // super.clone() makes a shallow field copy. The block reference is then swapped for a
        // clone of the block without its cell case, and the attribute set for its own clone.
        AbstractECReport abstractELCReport = (AbstractECReport) super.clone();
        // 先把ELCBlock的部分clone了.
        abstractELCReport.block = (ElementCaseBlockImplement) block.cloneWithoutCellCase();
        // 再clone自己这一部分的属性.
        cloneWithBasicAttr(abstractELCReport);
        return abstractELCReport;
    }

    /**
     * 将除cellCase以外的部分拷贝到目标报表
     * 
     * @param abs 目标报表
     * @throws CloneNotSupportedException
     */
    protected void cloneWithoutCellCase(AbstractECReport abs) throws CloneNotSupportedException {
        // A null target is ignored. Otherwise the block fills the target's existing block, and the
        // target's attribute set is replaced by a clone of this one when this one is non-null.
        if (abs == null){
            return;
        }

        block.cloneWithoutCellCase(abs.block);
        cloneWithBasicAttr(abs);
    }

    /**
     * 克隆
     * 
     * @return 克隆的值
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Same steps as cloneWithoutCellCase(), except the block is cloned in full, cell case
        // included. The book stays shared with the original.
        AbstractECReport abstractELCReport = (AbstractECReport) super.clone();
        // 先把ELCBlock的部分clone了.
        abstractELCReport.block = (ElementCaseBlockImplement) block.clone();
        // 再clone自己这一部分的属性.
        cloneWithBasicAttr(abstractELCReport);
        return abstractELCReport;
    }

    public CellCase getCellCase() {
        return block.getCellCase();
    }
}
