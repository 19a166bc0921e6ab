package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A control of a form or of a fill-in report: it has a name, by which other widgets and formulas
 * refer to its value, and a type by which the web client draws it.
 */
public abstract class Widget implements XMLable {

    protected String widgetName;
    private boolean chartRelated;

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    /**
     * Marks the widget as one that a chart's formulas depend on, so the web client refreshes the
     * chart when the widget's value changes.
     */
    public void setChartRelated(boolean chartRelated) {
        this.chartRelated = chartRelated;
    }

    /**
     * The type name by which the web client knows the widget, e.g. "combo".
     */
    public abstract String getXType();

    /**
     * The widget's configuration for the web client: its type and its name.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", getXType());
        // A null name is left out, not sent as null.
        if (widgetName != null) {
            jo.put("widgetName", widgetName);
        }
        // Sent only when true, so a missing key means false to the client.
        if (chartRelated) {
            jo.put("chartRelated", true);
        }
        return jo;
    }

    /**
     * Whether users type or choose a value in the widget, as in an editor, rather than click it.
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * The value as the web client gets it in the widget's configuration: null as an empty text,
     * numbers, booleans and texts as they are, any other value as its text.
     */
    public Object value2Config(Object value, CalculatorProvider cal) {
        if (value == null) {
            // Null becomes "", so the client never gets a JSON null here.
            return "";
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return GeneralUtils.objectToString(value);
    }

    /**
     * The widget as printed: a framed box of the size that shows the value in the style's font;
     * null when the size is empty.
     */
    public BufferedImage toImage(Object value, int width, int height, Style style) {
        // BufferedImage rejects a width or height of zero or less, so those sizes give null
        // instead.
        if (width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height);
        g2d.setColor(Color.GRAY);
        // One pixel less, so the right and bottom lines fall inside the image.
        g2d.drawRect(0, 0, width - 1, height - 1);
        if (value != null) {
            if (style != null && style.getFRFont() != null) {
                g2d.setFont(style.getFRFont());
            }
            g2d.setColor(Color.BLACK);
            // Centers the text vertically: height 20, ascent 12, descent 3 gives (20 + 12 - 3) / 2
            // = 14.
            int baseline = (height + g2d.getFontMetrics().getAscent() - g2d.getFontMetrics().getDescent()) / 2;
            // Two pixels in, so the text does not touch the frame.
            g2d.drawString(String.valueOf(value), 2, baseline);
        }
        // Frees the graphics context; the image stays usable.
        g2d.dispose();
        return image;
    }

    /**
     * Reads the name from the "WidgetName" child.
     */
    public void readXML(XMLableReader reader) {
        // Each call sees one node; only the "WidgetName" child sets the name.
        if (reader.isChildNode() && "WidgetName".equals(reader.getTagName())) {
            widgetName = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (widgetName != null) {
            writer.startTAG("WidgetName").attr("name", widgetName).end();
        }
    }

    public boolean equals(Object obj) {
        // Compares only the widget name; subclasses add their own fields.
        return obj instanceof Widget && ComparatorUtils.equals(widgetName, ((Widget) obj).widgetName);
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares every field, so a subclass with a mutable field must copy it
        // itself, as ToolBar does.
        return super.clone();
    }
}
