/*
 * Keeps the parameter array for table data subclasses, reads it from and writes it to the
 * "Parameters" element, and resolves it against a calculator. Both extra createDataModel overloads
 * ignore the row count or name and call the one-argument createDataModel the subclass provides.
 * getParameters goes through processParameters, so a subclass overriding the latter changes what
 * callers get.
 */
package com.fr.data;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;


/**
 * Base of the table data that has parameters; they are kept in the "Parameters" element.
 */
public abstract class AbstractParameterTableData implements TableData {

    /**
     * Null until readXML meets a "Parameters" child or a subclass sets it; clone checks for null
     * before copying.
     */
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
        // Only a "Parameters" child changes the array, and it replaces the whole array rather than
        // adding to it.
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            parameters = BaseXMLUtils.readParameters(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // This runs on every write, whether or not parameters is null, converting the providers to
        // Parameter objects first.
        StableXMLUtils.writeParameters(writer, Parameter.providers2Parameter(parameters));
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractParameterTableData cloned = (AbstractParameterTableData) super.clone();
        if (parameters != null) {
            // Array clone is shallow: the clone can swap elements without touching the original,
            // but both share the same ParameterProvider objects.
            cloned.parameters = (ParameterProvider[]) parameters.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // Equality rests only on the two parameter arrays, compared through
        // ComparatorUtils.equals.
        return obj instanceof AbstractParameterTableData
                && ComparatorUtils.equals(parameters, ((AbstractParameterTableData) obj).parameters);
    }
}
