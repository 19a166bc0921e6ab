package com.fr.form.ui;

import com.fr.base.BaseScriptUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONObject;

/**
 * The default value of a widget: a fixed value, a formula, or a column of table data that it is
 * bound to.
 */
public class WidgetValue implements XMLReadable {

    private Object value;

    public WidgetValue() {
    }

    /**
     * @param value a text, a {@link Formula} or a {@link DataBinding}
     */
    public WidgetValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The widget's value: the formula's result (null when it can't be evaluated), the bound
     * column's value, or the fixed value.
     *
     * @param attrSourceCache the columns already read, shared by the widgets of one request
     */
    public Object createAttrResult(WidgetValueInfo info, Calculator c, JSONObject attrSourceCache) {
        if (value instanceof Formula) {
            // An evaluation error is logged and gives null; other exceptions pass to the caller.
            try {
                return c.evalValue((Formula) value);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        if (value instanceof DataBinding) {
            // The cache is handed on, so widgets of one request reading one column share its
            // values.
            return ((DataBinding) value).getBindingValue(info, c, attrSourceCache);
        }
        // A text, or null when no value was set.
        return value;
    }

    /**
     * The names of the parameters and widgets that the value's formula uses.
     */
    public String[] dependence(CalculatorProvider ca) {
        if (value instanceof Formula) {
            String content = ((Formula) value).getContent();
            // A leading "=" is dropped before parsing, e.g. "=SUM(x)" becomes "SUM(x)".
            if (content != null && content.startsWith("=")) {
                content = content.substring(1);
            }
            return BaseScriptUtils.getDependenceByFormula(content);
        }
        // An empty array, never null, for a text, a binding or no value.
        return new String[0];
    }

    public void readXML(XMLableReader reader) {
        // The tag decides the value's kind; any other tag is ignored and keeps the value read so
        // far.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Text".equals(tagName)) {
                // A "Text" value stays a string; it is not turned into a number.
                value = reader.getElementValue();
            } else if ("Formula".equals(tagName)) {
                value = reader.readXMLObject(new Formula());
            } else if ("DataBinding".equals(tagName)) {
                value = reader.readXMLObject(new DataBinding());
            }
        }
    }

    /**
     * Writes the value as a "widgetValue" element.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("widgetValue");
        if (value instanceof Formula) {
            writer.startTAG("Formula");
            ((Formula) value).writeXML(writer);
            writer.end();
        } else if (value instanceof DataBinding) {
            writer.startTAG("DataBinding");
            ((DataBinding) value).writeXML(writer);
            writer.end();
        } else if (value != null) {
            writer.startTAG("Text").textNode(value.toString()).end();
        }
        // A null value writes an empty "widgetValue", which reads back as null.
        writer.end();
    }

    public boolean equals(Object obj) {
        // Equal when both hold equal values; two null values match.
        return obj instanceof WidgetValue && ComparatorUtils.equals(value, ((WidgetValue) obj).value);
    }

    /**
     * What a widget's value is worked out for: its name, whether it holds several values and
     * whether repeated values are kept once.
     */
    public static class WidgetValueInfo {
        private String widgetName;
        private boolean multiple;
        private boolean removeRepeat;

        public WidgetValueInfo(String widgetName, boolean multiple, boolean removeRepeat) {
            this.widgetName = widgetName;
            this.multiple = multiple;
            this.removeRepeat = removeRepeat;
        }

        public String getWidgetName() {
            return widgetName;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public boolean isRemoveRepeat() {
            return removeRepeat;
        }
    }
}
