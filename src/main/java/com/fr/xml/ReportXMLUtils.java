package com.fr.xml;

import com.fr.base.ConfigManager;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.math.BigDecimal;
import java.util.List;

/**
 * XML helpers for the report model.
 */
public class ReportXMLUtils {

    private ReportXMLUtils() {
    }

    /**
     * Reads the highlight of the class that the current element names; null when it can't be
     * made or is no highlight.
     */
    public static Highlight readHighlight(XMLableReader reader) {
        XMLReadable readable = GeneralXMLTools.readXMLable(reader);
        // Any other readable class gives null rather than a ClassCastException, so a wrong class
        // named in the file is dropped.
        return readable instanceof Highlight ? (Highlight) readable : null;
    }

    /**
     * Reads the grouper of the class that the current element names; null when it can't be made
     * or is no grouper.
     */
    public static RecordGrouper readXMLRecordGrouper(XMLableReader reader) {
        // As with readHighlight, a readable of another class gives null.
        XMLReadable readable = GeneralXMLTools.readXMLable(reader);
        return readable instanceof RecordGrouper ? (RecordGrouper) readable : null;
    }

    /**
     * Reads the report objects that the configuration holds: the web attributes of the
     * &lt;ReportWebAttr&gt; element, kept as the global web attributes of the configuration
     * manager that the context holds.
     */
    public static class ReportObjectTokenizer implements ObjectTokenizer {

        public Object tokenizerObject(XMLableReader reader, boolean isChild, String tagName, ThreadLocal context) {
            if ("ReportWebAttr".equals(tagName)) {
                Object webAttr = reader.readXMLObject(new ReportWebAttr());
                // With a null context, or one holding no ConfigManager, the attributes are still
                // read and returned but not kept globally.
                Object target = context == null ? null : context.get();
                if (target instanceof ConfigManager) {
                    ((ConfigManager) target).putGlobalAttribute(ReportWebAttr.class, webAttr);
                }
                return webAttr;
            }
            return null;
        }
    }

    /**
     * The report module's finder of XML writers.
     */
    public static class ReportObjectXMLWriterFinder implements ObjectXMLWriterFinder {
    }

    /**
     * Writes a cell value: rich text as its RichText element, an XML object in an O element
     * naming its class, anything else as the text of an O element whose t attribute gives its
     * type (I, L, D, BigDecimal, B or S). Null writes nothing.
     */
    public static void writeValue(XMLPrintWriter writer, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof RichText) {
            ((RichText) value).writeXML(writer);
        } else if (value instanceof XMLWriter) {
            GeneralXMLTools.writeXMLable(writer, (XMLWriter) value, "O");
        } else {
            // toString must give text that valueOf parses back. For example, Integer 12 writes <O
            // t="I">12</O> and reads back as Integer 12. A Float or Short gets t="S" and comes
            // back as a String.
            writer.startTAG("O").attr("t", typeOf(value)).textNode(value.toString()).end();
        }
    }

    /**
     * Whether the element is one written by {@link #writeValue}.
     */
    public static boolean isValueTag(String tagName) {
        return "O".equals(tagName) || RichText.XML_TAG.equals(tagName);
    }

    /**
     * Reads the value of the current element written by {@link #writeValue}.
     */
    public static Object readValue(XMLableReader reader) {
        if (RichText.XML_TAG.equals(reader.getTagName())) {
            RichText richText = new RichText();
            reader.readXMLObject(richText);
            return richText;
        }
        // Only an XML object's element names a class; plain values carry t instead.
        if (reader.getAttrAsString("class", null) != null) {
            return GeneralXMLTools.readXMLable(reader);
        }
        String text = reader.getElementValue();
        // A missing t reads as a string, and an element with no text reads as "" rather than null.
        // Number text that doesn't parse throws NumberFormatException.
        return valueOf(reader.getAttrAsString("t", "S"), text == null ? "" : text);
    }

    private static String typeOf(Object value) {
        if (value instanceof Integer) {
            return "I";
        } else if (value instanceof Long) {
            return "L";
        } else if (value instanceof Double) {
            return "D";
        } else if (value instanceof BigDecimal) {
            return "BigDecimal";
        } else if (value instanceof Boolean) {
            return "B";
        }
        return "S";
    }

    /**
     * The type names must match those of typeOf; an unknown t gives the text as it is.
     */
    private static Object valueOf(String type, String text) {
        if ("I".equals(type)) {
            return Integer.valueOf(text);
        } else if ("L".equals(type)) {
            return Long.valueOf(text);
        } else if ("D".equals(type)) {
            return Double.valueOf(text);
        } else if ("BigDecimal".equals(type)) {
            return new BigDecimal(text);
        } else if ("B".equals(type)) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    /**
     * Writes the floating element as a FloatElement element.
     */
    public static void writeFloatElement(XMLPrintWriter writer, FloatElement floatElement) {
        floatElement.writeXML(writer);
    }

    /**
     * Writes the cell of a page as its C element.
     */
    public static void writeReportPageCellElement(XMLPrintWriter writer, PageExportCellElement cell) {
        cell.writeXML(writer);
    }

    /**
     * Reads the FloatElement children of the current element into the list; the floating
     * elements belong to the page.
     */
    public static void readFloatElementList(XMLableReader reader, final List list, ElementGetter page) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only direct FloatElement children are added, in document order; other children
                // are skipped.
                if (reader.isChildNode() && "FloatElement".equals(reader.getTagName())) {
                    FloatElement floatElement = new FloatElement();
                    reader.readXMLObject(floatElement);
                    list.add(floatElement);
                }
            }
        });
    }
}
