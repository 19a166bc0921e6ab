/*
 * Holds a parameter's name and value and moves them to and from XML. The name is the "name"
 * attribute of an "Attributes" element, and the value is an "O" element whose "class" or "t" code
 * tells how to rebuild it. readXML handles one child element per call, so the two parts may arrive
 * in either order. Equality compares name and value, while the hash uses the name alone.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A parameter: its name and its value, which is the default until a calculation sets it.
 */
public class Parameter implements ParameterProvider, XMLable {

    private String name;
    private Object value;

    public Parameter() {
        this(null);
    }

    public Parameter(String name) {
        this(name, "");
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The providers as parameters; those that are parameters already are kept as they are.
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        if (providers == null) {
            return new Parameter[0];
        }
        // The result has one slot per provider, in the same positions; a null provider leaves its
        // slot null instead of shrinking the array.
        Parameter[] ps = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            if (providers[i] instanceof Parameter) {
                // The cast hands back the same object, not a copy, so later changes through the
                // result reach the caller's parameter.
                ps[i] = (Parameter) providers[i];
            } else if (providers[i] != null) {
                ps[i] = new Parameter(providers[i].getName(), providers[i].getValue());
            }
        }
        return ps;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Reads the name from "Attributes" and the value from "O".
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attributes".equals(tagName)) {
            name = reader.getAttrAsString("name", null);
        } else if ("O".equals(tagName)) {
            value = readValue(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", name).end();
        writeValue(writer, value);
    }

    /**
     * The value of the current "O" element: an object named by its "class", or a number, boolean
     * or text by its "t" code.
     */
    public static Object readValue(XMLableReader reader) {
        // An element naming a class is rebuilt as that object, and its "t" code is never read.
        if (reader.getAttrAsString("class", null) != null) {
            return GeneralXMLTools.readXMLable(reader);
        }
        String text = reader.getElementValue();
        String type = reader.getAttrAsString("t", "S");
        text = text == null ? "" : text;
        // Integer.valueOf and Double.valueOf throw NumberFormatException when the text is not a
        // number, such as an empty element marked "I".
        if ("I".equals(type)) {
            return Integer.valueOf(text);
        } else if ("D".equals(type)) {
            return Double.valueOf(text);
        } else if ("B".equals(type)) {
            // Boolean.valueOf gives true only for "true" in any letter case; every other text
            // gives false.
            return Boolean.valueOf(text);
        }
        // The default "S" and any unknown code keep the text unchanged.
        return text;
    }

    /**
     * Writes the value as an "O" element; null writes nothing.
     */
    public static void writeValue(XMLPrintWriter writer, Object value) {
        // Objects that write their own XML are tested first, so they are saved with their class
        // rather than a "t" code.
        if (value instanceof XMLWriter) {
            GeneralXMLTools.writeXMLable(writer, (XMLWriter) value, "O");
        } else if (value != null) {
            // For example, Integer 5 is written with t="I" and text 5, but a Long falls through to
            // "S" and reads back as a String.
            String type = value instanceof Integer ? "I"
                    : value instanceof Double ? "D"
                    : value instanceof Boolean ? "B" : "S";
            writer.startTAG("O").attr("t", type).textNode(value.toString()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof Parameter
                && ComparatorUtils.equals(name, ((Parameter) obj).name)
                && ComparatorUtils.equals(value, ((Parameter) obj).value);
    }

    public int hashCode() {
        // Hashing the name alone stays consistent with equals, because equal parameters must have
        // equal names.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // A null name or value prints as "null", as in "null=null".
        return name + "=" + value;
    }
}
