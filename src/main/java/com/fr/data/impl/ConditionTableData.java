/*
 * Builds one data model by joining several named table data sets, each included only when its
 * condition formula holds. Names live in the superclass's tableDataNameList, and
 * formulaContentList holds one condition per name at the same index, so the add and remove methods
 * must keep both lists aligned. createDataModel pushes the defined parameters as a namespace,
 * checks each condition and expands a nested ConditionTableData one level. It then wraps the
 * results in a UnionDataModel. readXML, readNode, writeXML and writeNode carry conditions in an FC
 * attribute and parameters in a Parameters element.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class ConditionTableData extends MultiTDTableData {
    /**
     * Conditions parallel to tableDataNameList; a null or empty entry means the data set is always
     * included. Stays null until the first successful add.
     */
    private List formulaContentList = null;
    /**
     * Parameters whose values are pushed as a namespace before conditions are evaluated; may be
     * null.
     */
    private Parameter[] defineParameters = null;

    /**
     * 添加不带条件的模版数据集
     *
     * @param t
     * @return
     */
    public boolean addTableData(String t) {
        return this.addTableData(t, null);
    }

    /**
     * 添加带条件的模版数据
     *
     * @param t
     * @param formulaContent
     * @return
     */
    public boolean addTableData(String t, String formulaContent) {
        // Append a condition only when the superclass accepted the name, so the two lists stay
        // index-aligned.
        if (super.addTableData(t)) {
            if (formulaContentList == null) {
                formulaContentList = new ArrayList();
            }
            formulaContentList.add(formulaContent);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Ignores the calculator and, unlike getDefineParameters, may return null.
     */
    public Parameter[] getParameters(Calculator c) {
        return this.defineParameters;
    }
    
    /**
     * 移除指定的数据集.当找到数据集并移除后返回true.
     *
     * @param tname
     * @return
     */
    public boolean removeTableData(String tname) {
        if (tableDataNameList != null) {
            // Finds the index before the superclass removes the name, because afterwards the
            // position of the matching condition would be lost.
            int index = tableDataNameList.indexOf(tname);
            if (index >= 0) {
                formulaContentList.remove(index);
            }
        }
        return super.removeTableData(tname);
    }

    /**
     * 得到第index个的条件公式内容.
     *
     * @param index
     * @return
     */
    public String getConditionContent(int index) {
        // Out-of-range indexes and an empty list give null instead of throwing.
        if (index < 0 || formulaContentList == null || index >= formulaContentList.size()) {
            return null;
        } else {
            return (String) formulaContentList.get(index);
        }
    }

    public void removeAllTableData() {
        // Dropping both lists makes createDataModel return the empty model until data is added
        // again.
        tableDataNameList = null;
        formulaContentList = null;
    }

    public Parameter[] getDefineParameters() {
        // Never returns null, so callers can loop over the result directly.
        return defineParameters == null ? new Parameter[0] : defineParameters;
    }

    public void setDefineParameters(Parameter defineParameters[]) {
        this.defineParameters = defineParameters;
    }

    /**
     * 创建DataModel
     *
     * @param calculator 环境信息
     * @return 返回DataModel对象，不能返回null
     */
    public synchronized DataModel createDataModel(Calculator calculator) {
        if (calculator == null) {
            return DataModel.EMPTY_DATAMODEL;
        }

        // Without names or conditions there is nothing to join; cleared or never-filled instances
        // end up here.
        if (formulaContentList == null || tableDataNameList == null) {
            return DataModel.EMPTY_DATAMODEL;
        }
        
        NameSpace ns = null;
        // Each parameter takes the value the calculator already resolves for its name and falls
        // back to its own default. For example, if the calculator knows area = "east", that value
        // is used; otherwise the default stored in the parameter is used.
        if (!ArrayUtils.isEmpty(defineParameters)) {
            ParameterProvider[] ps = new ParameterProvider[defineParameters.length];
            for (int i = 0; i < defineParameters.length; i++) {
                Parameter param = defineParameters[i];
                if (param != null) {
                    Object result = calculator.resolveVariable(param.getName());
                    ps[i] = new Parameter(param.getName());
                    if (result != null) {
                        ps[i].setValue(result);
                    } else {
                        ps[i].setValue(param.getValue());
                    }
                    
                }
            }
            ns = ParameterMapNameSpace.create(ps);
            // The namespace has to be pushed before any condition is evaluated so formulas can see
            // these parameters; the finally block pops it again.
            calculator.pushNameSpace(ns);
        }
        
        try {
            ArrayList unionList = new ArrayList();
            // Stops at the shorter of the two lists, so a name without a condition is never read
            // past the end.
            for (int i = 0; i < tableDataNameList.size() && i < formulaContentList.size(); i++) {
                String formulaContent = (String) formulaContentList.get(i);
                
                try {
                    // Only Boolean.TRUE includes a data set; any other result, including null or a
                    // string, skips it. For example, with names [A, B] and conditions [null, "x >
                    // 1"] and x = 0, only A is joined.
                    if (StringUtils.isEmpty(formulaContent) || Boolean.TRUE.equals(calculator.evalValue(formulaContent))) {
                        TableData data = super.createTableData((String) tableDataNameList.get(i));
                        if (data == null) {
                            data = TableData.EMPTY_TABLEDATA;
                        }
                        // A nested ConditionTableData is flattened one level: each of its named
                        // data sets is created and added directly, without evaluating its own
                        // conditions.
                        if (data instanceof ConditionTableData) {
                            ConditionTableData insideCondition = (ConditionTableData)data;
                            int len = insideCondition.getTableDataCount();
                            for (int j = 0; j < len; j++) {
                                TableData insideData = super.createTableData(insideCondition.getTableDataName(j));
                                if (insideData == null) {
                                    insideData = TableData.EMPTY_TABLEDATA;
                                }
                                unionList.add(insideData.createDataModel(calculator));
                            }
                        } else {
                            unionList.add(data.createDataModel(calculator));
                        }
                    } 
                } catch (UtilEvalError e1) {
                    FRLogger.getLogger().error(e1.getMessage(), e1);
                }
            }
            // Models are unioned in list order; when no condition holds, the union is built from
            // an empty list.
            DataModel dataModel = new UnionDataModel(unionList);
            return dataModel;
        } finally {
            if (ns != null) {
                calculator.removeNameSpace(ns);
            }
        }
    }

    /**
     * 判断两者是否相等
     *
     * @param obj
     * @return
     */
    public boolean equals(Object obj) {
        // Two instances are equal only when their names, conditions in the same order and defined
        // parameters all match.
        return obj instanceof ConditionTableData &&
                super.equals(obj) &&
                ComparatorUtils.equals(this.formulaContentList, ((ConditionTableData) obj).formulaContentList) &&
                ComparatorUtils.equals(this.defineParameters, ((ConditionTableData)obj).defineParameters);
    }

    /**
     * 读取XML
     *
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            // Parameters are read into a temporary list and stored only when at least one was
            // found, so an empty element leaves defineParameters as it was.
            if ("Parameters".equals(tmpName)) {
                final List tmpParameterList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("Parameter".equals(reader.getTagName())) {
                            tmpParameterList.add(StableXMLUtils.readParameter(reader));
                        }
                    }
                });
                if (tmpParameterList.size() > 0){
                    defineParameters = new Parameter[tmpParameterList.size()];
                    tmpParameterList.toArray(defineParameters);
                }
            }
        }
    }
    
    protected void readNode(XMLableReader reader) {
        // The FC attribute, if present, becomes the condition; addTableData keeps it aligned with
        // the name.
        String fc = reader.getAttrAsString("FC", null);
        String tmpVal;
        if ((tmpVal = reader.getElementValue()) != null) {
            addTableData(tmpVal, fc);               
        }
    }

    /**
     * 写XML
     *
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        StableXMLUtils.writeParameters(writer, defineParameters);
    }

    protected void writeNode(XMLPrintWriter writer, String tableDataName, int i) {
        writer.startTAG("TDName");
        
        String fc = (String) formulaContentList.get(i);
        // A blank condition is written without FC and reads back as null, which createDataModel
        // treats as always included.
        if (StringUtils.isNotBlank(fc)) {
            writer.attr("FC", fc);
        }
        writer.textNode(tableDataName).end();    	    	
    }

    /**
     * 克隆
     *
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        ConditionTableData new_data = (ConditionTableData) super.clone();
        // Copies the condition list into a new list so that adding or removing on the clone does
        // not change the original's list.
        if (formulaContentList != null) {
            new_data.formulaContentList = new ArrayList();
            for (int i = 0; i < formulaContentList.size(); i++) {
                new_data.formulaContentList.add(formulaContentList.get(i));
            }
        }
        if (defineParameters != null) {
            new_data.defineParameters = new Parameter[defineParameters.length];
            for (int i = 0; i < defineParameters.length; i++) {
                // Each parameter is cloned separately, so changing a value on the clone leaves the
                // original untouched.
                new_data.defineParameters[i] = (Parameter)defineParameters[i].clone();
            }
            
        }
        return new_data;
    }

	
}
