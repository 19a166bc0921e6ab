package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the table data that has parameters; they are kept in the "Parameters" element.
 */
public abstract class AbstractParameterTableData implements TableData {

    protected ParameterProvider[] parameters;

    public DataModel createDataModel(Calculator calculator, int rowCount) {
        return createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator, String name) {
        return createDataModel(calculator);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        return processParameters(calculator);
    }

    /**
     * The parameters with the values the calculator gives them.
     */
    protected ParameterProvider[] processParameters(Calculator calculator) {
        return Calculator.processParameters(calculator, parameters);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                        list.add(reader.readXMLObject(new Parameter()));
                    }
                }
            });
            parameters = (ParameterProvider[]) list.toArray(new Parameter[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (parameters == null || parameters.length == 0) {
            return;
        }
        Parameter[] ps = Parameter.providers2Parameter(parameters);
        writer.startTAG("Parameters");
        for (int i = 0; i < ps.length; i++) {
            writer.startTAG("Parameter");
            ps[i].writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractParameterTableData cloned = (AbstractParameterTableData) super.clone();
        if (parameters != null) {
            cloned.parameters = (ParameterProvider[]) parameters.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof AbstractParameterTableData
                && ComparatorUtils.equals(parameters, ((AbstractParameterTableData) obj).parameters);
    }
}
