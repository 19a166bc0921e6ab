package com.fr.stable.xml;

import com.fr.base.Parameter;
import com.fr.stable.ParameterProvider;

/**
 * XML helpers of the stable layer.
 */
public class StableXMLUtils {

    private StableXMLUtils() {
    }

    /**
     * The parameter of the current &lt;Parameter&gt; element.
     */
    public static ParameterProvider readParameter(XMLableReader reader) {
        // Each call reads into a new Parameter, taken from the reader's current element.
        return (ParameterProvider) reader.readXMLObject(new Parameter());
    }

    /**
     * Writes the parameters as &lt;Parameters&gt; with one &lt;Parameter&gt; each; nothing when
     * there are none.
     */
    public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
        // A null array and an empty one alike write no <Parameters> element at all.
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            writer.startTAG("Parameter");
            // A parameter that cannot write itself still leaves an empty <Parameter/>, so there is
            // one element per entry.
            if (parameters[i] instanceof XMLWriter) {
                ((XMLWriter) parameters[i]).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }
}
