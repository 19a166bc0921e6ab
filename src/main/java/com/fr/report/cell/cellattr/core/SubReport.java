package com.fr.report.cell.cellattr.core;

import com.fr.base.core.KV;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A cell value holding another workbook: calculating the cell calculates that workbook, with the
 * parameters given here (and those of the owner report when it extends them), into a
 * {@link ResultSubReport}.
 */
public class SubReport implements XMLable {

    public static final String XML_TAG = "SubReport";

    private TemplateWorkBook packee;
    // The parameters passed to the workbook; a value may be a formula evaluated in the owner report.
    private KV[] parameterKVS = new KV[0];
    private boolean extendOwnerParameters;

    public SubReport() {
    }

    public KV[] getParameterKVS() {
        return parameterKVS;
    }

    /**
     * Whether the workbook also gets the owner report's parameters that it doesn't set itself.
     */
    public boolean isExtendOwnerParameters() {
        return extendOwnerParameters;
    }

    /**
     * Calculates the workbook as a paged report with the parameters.
     */
    public Object execute(Map parameterMap) {
        // packee has to be set, as readXML does, before calling this; the page actor calculates it
        // as a paged report.
        return new ResultSubReport(packee.execute(parameterMap, ActorFactory.getActor("page")));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            extendOwnerParameters = reader.getAttrAsBoolean("extendOwnerParameters", false);
        } else if (reader.isChildNode()) {
            if ("packee".equals(reader.getTagName())) {
                packee = (TemplateWorkBook) GeneralXMLTools.readXMLable(reader);
            } else if ("Parameters".equals(reader.getTagName())) {
                // The anonymous reader collects the Parameter children here in document order.
                final List<KV> list = new ArrayList<KV>();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                            // Children other than Parameter are ignored.
                            list.add(readKV(r));
                        }
                    }
                });
                parameterKVS = list.toArray(new KV[list.size()]);
            }
        }
    }

    private static KV readKV(XMLableReader reader) {
        String key = reader.getAttrAsString("key", null);
        // The one-element array lets the anonymous reader hand out the value, which stays null
        // when there is no "O" child.
        final Object[] value = new Object[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "O".equals(r.getTagName())) {
                    value[0] = GeneralXMLTools.readObject(r);
                }
            }
        });
        return new KV(key, value[0]);
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute is written only when true, which matches the false default on reading.
        if (extendOwnerParameters) {
            writer.attr("extendOwnerParameters", true);
        }
        GeneralXMLTools.writeXMLable(writer, packee, "packee");
        // The Parameters tag is always written, even with no parameters.
        writer.startTAG("Parameters");
        for (KV kv : parameterKVS) {
            writer.startTAG("Parameter").attr("key", kv.getKey());
            GeneralXMLTools.writeObject(writer, kv.getValue());
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        SubReport cloned = (SubReport) super.clone();
        if (packee != null) {
            cloned.packee = (TemplateWorkBook) packee.clone();
        }
        // Each parameter is cloned into a new array, so the clone's parameters are its own.
        cloned.parameterKVS = new KV[parameterKVS.length];
        for (int i = 0; i < parameterKVS.length; i++) {
            cloned.parameterKVS[i] = (KV) parameterKVS[i].clone();
        }
        return cloned;
    }
}
