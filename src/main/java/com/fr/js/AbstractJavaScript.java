package com.fr.js;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the scripts: the parameters, kept in the "Parameters" element, and a map of further
 * values that formula parameters and the script's template may read.
 */
public abstract class AbstractJavaScript implements JavaScript {

    protected ParameterProvider[] parameters;

    /**
     * Kept apart from the parameters. clone gives the copy a map of its own that holds the same
     * values.
     */
    protected Map paraMap = new HashMap();

    public ParameterProvider[] getParameters() {
        // Never null, as JavaScript requires; an empty array stands for no parameters.
        return parameters == null ? new ParameterProvider[0] : parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Whether the web client evaluates formula parameters again rather than take the values
     * calculated here; these scripts take them.
     */
    protected boolean shouldRecalculate() {
        return false;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            // A second Parameters element replaces the parameters read so far; it does not add to
            // them.
            parameters = BaseXMLUtils.readParameters(reader);
        }
    }

    /**
     * Writes the parameters, when there are any.
     */
    public void writeXML(XMLPrintWriter writer) {
        StableXMLUtils.writeParameters(writer, Parameter.providers2Parameter(parameters));
    }

    /**
     * Equal when the parameters are; no parameters and an empty list are the same.
     */
    public boolean equals(Object obj) {
        return obj instanceof AbstractJavaScript
                && ComparatorUtils.equals(getParameters(), ((AbstractJavaScript) obj).getParameters());
    }

    /**
     * The clone has its own parameters, and its own copies of values that can be cloned, such as
     * formulas and the results they keep, so that setting them does not change this script.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractJavaScript cloned = (AbstractJavaScript) super.clone();
        if (parameters != null) {
            // The parameters are converted, so each one can be cloned as a Parameter.
            Parameter[] ps = Parameter.providers2Parameter(parameters);
            ParameterProvider[] copies = new ParameterProvider[ps.length];
            for (int i = 0; i < ps.length; i++) {
                Parameter copy = (Parameter) ps[i].clone();
                // A cloned Parameter still shares its value, so values that can clone themselves
                // are cloned as well.
                if (copy.getValue() instanceof FCloneable) {
                    copy.setValue(((FCloneable) copy.getValue()).clone());
                }
                copies[i] = copy;
            }
            cloned.parameters = copies;
        }
        // A shallow copy: putting into one map does not change the other, but both hold the same
        // values.
        cloned.paraMap = new HashMap(paraMap);
        return cloned;
    }
}
