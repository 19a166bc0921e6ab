/*
 * Table data whose rows come from another TableData class, created by name through its no-argument
 * constructor and cached. Building a data model and listing parameters both delegate to that
 * instance. The class name is stored in XML as the className attribute of a ClassTableDataAttr
 * element.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Class表数据. 类名就是提供数据的来源.
 */

public class ClassTableData extends AbstractParameterTableData implements XMLable {

    private String className;

    //缓存创建出的表数据, 避免重复创建
    private TableData _tableData = null;

    public ClassTableData() {
        // Do Nothing
    }

    public ClassTableData(String className) {
        this.setClassName(className);
    }

    public String getClassName() {
        return this.className;
    }

    public void setClassName(String className) {
        this.className = className;
        // Drops the cached instance so the next use loads the new class.
        this._tableData = null;
    }

    /**
     * Creates the instance only while nothing is cached. On any Exception or Error, the name and
     * error are logged and TableData.EMPTY_TABLEDATA is cached in its place, so later calls do not
     * retry until setClassName is called.
     */
    private TableData createTableData() {
        if (_tableData == null) {
            try {
                _tableData = (TableData) GeneralUtils.classForName(this.getClassName()).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error("ClassName: " + this.getClassName());
                FRLogger.getLogger().error(e.getMessage(), e);
                _tableData = TableData.EMPTY_TABLEDATA;
            } catch (Error e) {
                FRLogger.getLogger().error("ClassName: " + this.getClassName());
                FRLogger.getLogger().error(e.getMessage(), e);
                _tableData = TableData.EMPTY_TABLEDATA;
            }
        }
        return _tableData;
    }
    

    public DataModel createDataModel(Calculator calculator) {

        return createTableData().createDataModel(calculator);
    }

    /**
     * Return all parameters.
     *
     * @param c the calculator
     * @return a collection stored all parameters.
     */
    @Override
    public ParameterProvider[] getParameters(Calculator c) {

        return createTableData().getParameters(c);
    }

    @Override
    public String toString() {
        return "ClassTableData[Class:" + this.getClassName() + "]";
    }

    /**
     * 比较是否相等
     *
     * @param obj 对象
     * @return 比较是否相等的
     */
    @Override
    public boolean equals(Object obj) {
        // Requires the other object to be a ClassTableData that also passes the superclass check
        // and has an equal class name.
        return obj instanceof ClassTableData && super.equals(obj) &&
                ComparatorUtils.equals(this.className, ((ClassTableData) obj).className);
    }

    /**
     * 克隆对象
     *
     * @return 对象
     * @throws CloneNotSupportedException 不支持错误
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets only the class name; its cached instance starts empty and is created again
        // on first use.
        return new ClassTableData(this.getClassName());
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only the className attribute of a ClassTableDataAttr child is read; a missing attribute
        // leaves the current name.
        if (reader.isChildNode() && reader.getTagName().equals("ClassTableDataAttr")) {
            String tmpVal;
            if ((tmpVal = reader.getAttrAsString("className", null)) != null) {
                this.setClassName(tmpVal);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClassTableDataAttr").attr("className", this.getClassName()).end();
    }
}
